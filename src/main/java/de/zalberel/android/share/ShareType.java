/*
 * Enumerates the share targets, each pairing one provider instance with an icon and a label
 * resource. Each provider is built once when the enum initialises and is shared by every lookup.
 * The share dialog walks values() and keeps only the targets whose provider reports itself
 * installed.
 */
package de.zalberel.android.share;

import de.zalberel.android.R;
import de.zalberel.android.share.provider.EmailShareProvider;
import de.zalberel.android.share.provider.FacebookShareProvider;
import de.zalberel.android.share.provider.GooglePlusShareProvider;
import de.zalberel.android.share.provider.PinterestShareProvider;
import de.zalberel.android.share.provider.ShareProvider;
import de.zalberel.android.share.provider.TwitterShareProvider;
import de.zalberel.android.share.provider.WhatsappShareProvider;

public enum ShareType {
    /**
     * Declaration order is the order in which the share dialog lists the installed targets.
     */
    FACEBOOK(new FacebookShareProvider(), R.drawable.ic_facebook, R.string.facebook),
    TWITTER(new TwitterShareProvider(), R.drawable.ic_twitter, R.string.twitter),
    PINTEREST(new PinterestShareProvider(), R.drawable.ic_pinterest, R.string.pinterest),
    GOOGLE_PLUS(new GooglePlusShareProvider(), R.drawable.ic_google_plus, R.string.google_plus),
    WhATS_APP(new WhatsappShareProvider(), R.drawable.ic_whatsapp, R.string.whatsapp),
    EMAIL(new EmailShareProvider(), R.drawable.ic_gmail, R.string.email);

    private final ShareProvider mShareProvider;
    private final int mDrawableResId;
    private final int mStringResId;

    ShareType(final ShareProvider provider, int drawableResId, final int stringResId) {
        mShareProvider = provider;
        mDrawableResId = drawableResId;
        mStringResId = stringResId;
    }

    /**
     * Returns the single provider instance held by this constant, used both for the installed
     * check and for sharing.
     */
    public ShareProvider getShareProvider() {
        return mShareProvider;
    }

    public int getDrawableResId() {
        return mDrawableResId;
    }

    public int getStringResId() {
        return mStringResId;
    }
}
