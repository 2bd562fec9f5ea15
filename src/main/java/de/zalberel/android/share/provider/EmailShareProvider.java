/*
 * Builds a mailto intent from a ShareModel's subject, link and optional text, and hands it to
 * whatever mail app the system resolves. If launching fails, it shows an alert instead.
 */
package de.zalberel.android.share.provider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import de.zalberel.android.R;
import de.zalberel.android.core.App;
import de.zalberel.android.share.ShareModel;
import de.zalberel.android.util.UiUtils;

public class EmailShareProvider implements ShareProvider {

    @Override
    public void share(Activity activity, ShareModel shareModel) {
        // The address part is empty, so the user fills in the recipient; only apps that handle the
        // mailto scheme match ACTION_SENDTO.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "", null));
        intent.putExtra(Intent.EXTRA_SUBJECT, shareModel.mEmailSubject);

        // The body always starts with the link. The text and footer are appended only when mText
        // is non-null, so link "L" and text "T" give "L\n\nT\n\n" plus the footer string.
        String emailText = shareModel.mLink;
        if (shareModel.mText != null) {
            emailText += "\n\n" + shareModel.mText + "\n\n" + activity.getString(R.string.share_mail_footer);
        }
        intent.putExtra(Intent.EXTRA_TEXT, emailText);

        // Any exception, not only a missing app, ends in the email-app-not-found dialog.
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            App.logError("app not found", e);
            UiUtils.showAlertDialog(activity, activity.getString(R.string.email_app_not_found), null);
        }
    }

    /**
     * Always true, so email is offered on every device.
     */
    @Override
    public boolean isInstalled(Context context) {
        return true;
    }
}
