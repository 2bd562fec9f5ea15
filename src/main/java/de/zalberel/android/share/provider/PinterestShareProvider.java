/*
 * Creates a Pinterest pin for the ShareModel's image through the PinIt SDK, with the title as
 * description and the link as source URL. Success and failure are reported only to a listener that
 * logs them.
 */
package de.zalberel.android.share.provider;

import android.app.Activity;
import android.content.Context;

import com.pinterest.pinit.PinIt;
import com.pinterest.pinit.PinItListener;

import de.zalberel.android.R;
import de.zalberel.android.core.App;
import de.zalberel.android.share.ShareModel;

public class PinterestShareProvider implements ShareProvider {

    @Override
    public void share(Activity activity, ShareModel shareModel) {
        // The partner id is static SDK state, set from a string resource on every share before a
        // PinIt is created.
        PinIt.setPartnerId(activity.getString(R.string.api_pinterest_partner_id));

        PinIt pinIt = new PinIt();
        pinIt.setDescription(shareModel.mTitle);
        pinIt.setUrl(shareModel.mLink);
        pinIt.setImageUrl(shareModel.mImageUrl);
        // The callbacks only log. The caller of share gets no result, because share returns right
        // after doPinIt.
        pinIt.setListener(new PinItListener() {
            @Override
            public void onComplete(boolean completed) {
                super.onComplete(completed);
                // Printed to standard output, not through App.logError.
                System.out.println("success");
            }

            @Override
            public void onException(Exception e) {
                super.onException(e);
                App.logError("error in sharing ", e);
            }
        });
        pinIt.doPinIt(activity);
    }

    @Override
    public boolean isInstalled(Context context) {
        // Always true, so the Pinterest option is never hidden.
        return true;
    }
}
