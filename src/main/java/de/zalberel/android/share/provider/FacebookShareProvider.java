/*
 * Posts a ShareModel as link content through the Facebook SDK's ShareDialog. The SDK is
 * initialized lazily on the first share of each provider instance. If the dialog cannot show link
 * content, share returns without any feedback.
 */
package de.zalberel.android.share.provider;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import de.zalberel.android.share.ShareModel;

public class FacebookShareProvider implements ShareProvider {

    /**
     * The flag is per instance, so a new provider instance initializes the SDK again.
     */
    private boolean mIsSdkInitialized;

    @Override
    public void share(Activity activity, ShareModel shareModel) {
        // Initialization comes first so that the ShareDialog calls below run against an
        // initialized SDK.
        confirmInitialization(activity);

        if (ShareDialog.canShow(ShareLinkContent.class)) {
            // The title, text and link map to the content title, description and URL.
            ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
                    .setContentTitle(shareModel.mTitle)
                    .setContentDescription(shareModel.mText)
                    .setContentUrl(Uri.parse(shareModel.mLink))
                    .build();

            ShareDialog shareDialog = new ShareDialog(activity);
            shareDialog.show(shareLinkContent);
        }
    }

    private void confirmInitialization(Context context) {
        if (!mIsSdkInitialized) {
            FacebookSdk.sdkInitialize(context);
            mIsSdkInitialized = true;
        }
    }

    @Override
    public boolean isInstalled(Context context) {
        // Always true; availability is decided only by ShareDialog.canShow at share time.
        return true;
    }
}
