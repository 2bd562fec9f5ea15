/*
 * Shares the link and text through a PlusShare intent. If no activity can handle that intent, it
 * opens the Google+ web share page in a browser, with the link, title and text as query
 * parameters.
 */
package de.zalberel.android.share.provider;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.plus.PlusShare;

import de.zalberel.android.core.App;
import de.zalberel.android.share.ShareModel;
import de.zalberel.android.util.ExternalIntentUtils;

public class GooglePlusShareProvider implements ShareProvider {

    /**
     * Base of the fallback URL. Parameters are appended directly after the "?".
     */
    private static final String SHARE_URL = "https://plus.google.com/share?";

    @Override
    public void share(Activity activity, ShareModel shareModel) {
        Intent shareIntent = new PlusShare.Builder(activity)
                .setContentUrl(Uri.parse(shareModel.mLink))
                .setText(shareModel.mText)
                .setType("text/plain")
                .getIntent();
        // Only ActivityNotFoundException leads to the web fallback; any other exception propagates
        // to the caller.
        try {
            activity.startActivity(shareIntent);
        } catch (ActivityNotFoundException e) {
            App.logError("Google+ activity not found ", e);
            // Each value goes through Uri.encode so spaces or "&" cannot break the query. For
            // example, link "a b" becomes "url=a%20b".
            String url =
                    SHARE_URL +
                            "url=" + Uri.encode(shareModel.mLink) +
                            "&title=" + Uri.encode(shareModel.mTitle) +
                            "&text=" + Uri.encode(shareModel.mText);
            ExternalIntentUtils.openUrl(url, activity);
        }
    }

    @Override
    public boolean isInstalled(Context context) {
        // Always true, because the web fallback covers devices without the app.
        return true;
    }
}
