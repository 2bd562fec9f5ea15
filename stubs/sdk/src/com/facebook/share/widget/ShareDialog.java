// Stand-in for the Facebook ShareDialog: starts a plain share intent with the link content.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {

    private final Activity mActivity;

    public ShareDialog(Activity activity) {
        mActivity = activity;
    }

    /**
     * Decided by content type alone here; the real check also weighs the share routes the device
     * offers.
     */
    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return ShareLinkContent.class.equals(contentType);
    }

    public void show(ShareContent content) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        String text = String.valueOf(content.getContentUrl());
        if (content instanceof ShareLinkContent) {
            ShareLinkContent link = (ShareLinkContent) content;
            intent.putExtra(Intent.EXTRA_SUBJECT, link.getContentTitle());
            if (link.getContentDescription() != null) {
                text = link.getContentDescription() + "\n" + text;
            }
        }
        intent.putExtra(Intent.EXTRA_TEXT, text);
        try {
            mActivity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No app can take the share; like a cancelled dialog.
        }
    }
}
