/*
 * Builds Android intents that hand work to other apps: showing a map location, Google Maps
 * navigation, sharing text, writing email, dialing a number and opening a web address. Each is an
 * independent static helper with no shared state, started from the given Context. Most wrap the
 * intent in a system chooser titled from a string resource. Only googleMapsNavigator and the
 * favorites sendEmail catch launch failures, logging through App and telling the user. The other
 * methods let any exception from startActivity reach the caller.
 */
package de.zalberel.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import de.zalberel.android.R;
import de.zalberel.android.core.App;
import de.zalberel.android.data.local.models.Favorite;

import java.util.List;
import java.util.Locale;

/**
 * Utility helper methods for creating external built-in app activities like
 * (Google Navigator, Dialer, Sharing).
 *
 */
public class ExternalIntentUtils {

    // Google Maps navigation modes:
    // c - cycling
    // d - driving
    // w - walking
    public static final String GMAP_NAV_MODE_CYCLE = "c";
    /**
     * These three letters are the only values googleMapsNavigator passes on as a mode; any other
     * string falls back to a URI without one.
     */
    public static final String GMAP_NAV_MODE_DRIVE = "d";
    public static final String GMAP_NAV_MODE_WALK = "w";

    /**
     * Let the user choose an application for viewing a location
     */
    public static void viewGeolocation(Context context, double latitude, double longitude) {
        // Locale.ENGLISH keeps the decimal point a dot so it cannot clash with the comma between
        // the coordinates; 52.52, 13.405 gives "geo:52.520000,13.405000?q=52.520000,13.405000".
        Uri geoIntentUri = Uri.parse(String.format(Locale.ENGLISH,
                "geo:%f,%f?q=%f,%f", latitude, longitude, latitude, longitude));
        Intent intent = new Intent(Intent.ACTION_VIEW, geoIntentUri);
        context.startActivity(Intent.createChooser(intent,
                context.getString(R.string.open_with)));
    }

    /**
     * A null, empty or unknown mode is dropped rather than sent, so the URI then has only the
     * destination.
     */
    public static void googleMapsNavigator(Context context, double latitude, double longitude, String mode) {
        boolean useCustomMode = !TextUtils.isEmpty(mode) &&
            (GMAP_NAV_MODE_CYCLE.equals(mode) || GMAP_NAV_MODE_DRIVE.equals(mode) ||
                    GMAP_NAV_MODE_WALK.equals(mode));

        // %s prints each Double through toString, which does not depend on locale: 52.52, 13.405
        // and "w" give "google.navigation:q=52.52,13.405&mode=w".
        Uri gmmIntentUri = useCustomMode ?
                Uri.parse(String.format("google.navigation:q=%s,%s&mode=%s", latitude, longitude, mode)) :
                Uri.parse(String.format("google.navigation:q=%s,%s", latitude, longitude));

        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        // Restricting the intent to the Google Maps package means that without that app
        // startActivity throws, which the catch below handles.
        mapIntent.setPackage("com.google.android.apps.maps");
        try {
            context.startActivity(mapIntent);
        } catch (Exception e) {
            App.logError("Unable to launch google maps navigator.", e);

            // Only notify the user when in UI context
            if (context instanceof Activity) {
                Toast.makeText(context, R.string.gmap_not_avail, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Open a dialog box to share plain text using another application.
     */
    public static void sharePlainText(String title, String text,
            Context context) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TITLE, title);
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        // The subject always comes from the resource; the title parameter goes only into
        // EXTRA_TITLE.
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.intent_share_subject));
        shareIntent.setType("text/plain");

        // Set client side chooser dialog for sharing
        context.startActivity(Intent.createChooser(shareIntent,
                context.getString(R.string.share_with)));
    }

    /**
     * Let the user choose an application for sending an email
     */
    public static void sendEmail(String emailId, Context context) {
        // No chooser and no catch here, so if no app accepts the intent the exception reaches the
        // caller; EXTRA_EMAIL expects a String array, hence the one-element array.
        Intent email = new Intent(Intent.ACTION_SEND);
        String[] recipients = { emailId };
        email.putExtra(Intent.EXTRA_EMAIL, recipients);
        email.setType("text/plain");

        context.startActivity(email);
    }

    public static void sendEmail(Context context, List<Favorite> favorites, String groupName) {
        // A mailto URI with an empty address limits SENDTO to email apps and leaves the recipient
        // to the user.
        Intent i = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto","", null));

        // Builds one "name: shareUrl" line per favorite; an empty list leaves this empty, so the
        // body holds only the template text and the footer.
        String favoritesUrlsStr = "";
        for (Favorite favorite : favorites) {
            favoritesUrlsStr += (favorite.name + ": " + favorite.shareUrl + "\n");
        }

        String mailTxt = context.getString(R.string.check_my_recommendations, favoritesUrlsStr);
        mailTxt += ("\n\n" + context.getString(R.string.share_mail_footer));

        i.putExtra(Intent.EXTRA_TEXT, mailTxt);
        i.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.my_top_10_recommendations));

        try {
            context.startActivity(i);
        } catch (Exception e) {
            App.logError("app not found", e);
            UiUtils.showAlertDialog(context, context.getString(R.string.email_app_not_found), null);
        }
    }

    public static void dialNumber(String number, Context context) {
        Intent phoneIntent = new Intent(Intent.ACTION_DIAL);
        // The number is appended unchanged, and ACTION_DIAL only fills it into a dialer without
        // placing the call.
        phoneIntent.setData(Uri.parse("tel:" + number));
        context.startActivity(Intent.createChooser(phoneIntent,
                context.getString(R.string.dial_with)));
    }

    /**
     * Let the user choose an application for opening a URL
     */
    public static void openUrl(String url, Context context) {
        // A null url is silently ignored.
        if (url != null) {
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                url = "http://" + url;
            }
            Intent urlIntent = Intent.createChooser(
                    new Intent(Intent.ACTION_VIEW, Uri.parse(url)),
                    context.getString(R.string.open_with));
            context.startActivity(urlIntent);
        }
    }
}
