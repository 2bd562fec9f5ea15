/*
 * Sends the text "subject: link" straight to WhatsApp through an ACTION_SEND intent bound to its
 * package. Unlike the other providers, isInstalled checks the package manager to see whether
 * WhatsApp is present.
 */
package de.zalberel.android.share.provider;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import de.zalberel.android.R;
import de.zalberel.android.core.App;
import de.zalberel.android.share.ShareModel;
import de.zalberel.android.util.UiUtils;

public class WhatsappShareProvider implements ShareProvider {

    private static final String WHATS_APP_PACKAGE = "com.whatsapp";

    @Override
    public void share(Activity activity, ShareModel shareModel) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // Subject "Concert" and link "L" give "Concert: L". A null subject becomes "null: L"
        // through string concatenation.
        intent.putExtra(Intent.EXTRA_TEXT, shareModel.mEmailSubject + ": " + shareModel.mLink);
        // Binding the package stops the system from offering other apps that accept text/plain
        // sends.
        intent.setPackage(WHATS_APP_PACKAGE);

        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            App.logError("app not found", e);
            UiUtils.showAlertDialog(activity, activity.getString(R.string.whats_app_not_found), null);
        }
    }

    private boolean isWhatsAppInstalled(Context context) {
        boolean installed;
        try {
            // Flags 0 ask for no extra package details. The call is only a presence probe that
            // throws NameNotFoundException when the package is missing.
            context.getPackageManager().getPackageInfo(WHATS_APP_PACKAGE, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    @Override
    public boolean isInstalled(Context context) {
        return isWhatsAppInstalled(context);
    }
}
