/*
 * Opens the screen named by an incoming link. The first path segment picks the language; if it
 * differs from the stored one, the user must confirm the switch before anything opens, and
 * declining finishes the activity. The host then selects a category, top list or place detail
 * screen, with the numeric id taken from the second path segment. Any other host, or an id that is
 * missing or not a number, falls back to the home screen.
 */
package de.zalberel.android.core;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import de.zalberel.android.R;
import de.zalberel.android.data.SettingsStore;
import de.zalberel.android.screens.category.CategoryDetailActivity;
import de.zalberel.android.screens.home.HomeActivity;
import de.zalberel.android.screens.poi.PoiDetailActivity;
import de.zalberel.android.screens.poi.Top10PoiListActivity;
import de.zalberel.android.util.UiUtils;

import java.util.List;
import java.util.Locale;

public class DeepLinkActivity extends BaseActivity {

    private SettingsStore mSettingsStore;
    private Uri mData;
    private String mLang;

    public static final String KEY_CATEGORY_ID = "category_id";
    public static final String KEY_POI_LIST_ID = "poi_list_id";
    public static final String KEY_POI_ID = "poi_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSettingsStore = SettingsStore.getInstance(this);

        Intent intent = getIntent();
        mData = intent.getData();
        List<String> pathSegments = mData.getPathSegments();
        // Compared with the language code of the current setting, such as "de" or "en". A link
        // without a path keeps the current language.
        mLang = pathSegments.isEmpty() ? mSettingsStore.getLanguage().getLocale().getLanguage() : pathSegments.get(0);

        if (!mSettingsStore.getLanguage().getLocale().getLanguage().equals(mLang)) {

            // Used only for the dialog text, as the language's name shown in the device's current
            // locale.
            String langString = new Locale(mLang).getDisplayLanguage();

            UiUtils.showConfirmationDialog(
                    this,
                    getString(R.string.sure_to_change_language, langString),
                    new UiUtils.ConfirmCallback() {
                        @Override
                        public void onConfirmResult(boolean confirmed) {
                            if (confirmed) {
                                // Any code starting with de selects German and every other code
                                // selects English, so a link with fr still switches to English.
                                if (mLang.startsWith("de")) {
                                    mSettingsStore.setLanguage(Language.GERMAN);
                                } else {
                                    mSettingsStore.setLanguage(Language.ENGLISH);
                                }
                                launchDeepLinkIntent();
                            } else {
                                //user doesn't want language to change, just close activity
                                finish();
                            }

                        }
                    }
            );
        } else {
            launchDeepLinkIntent();
        }
    }

    private void launchDeepLinkIntent() {
        String host = mData.getHost();
        List<String> pathSegments = mData.getPathSegments();

        // Home is the default target and is kept when the host matches none of cat, list or node.
        // E.g. host node with path /en/42 gives segments en and 42 and opens PoiDetailActivity
        // with KEY_POI_ID 42.
        Intent intent = new Intent(this, HomeActivity.class);

        try {
            if (host.equals("cat")) {
                intent = new Intent(this, CategoryDetailActivity.class);
                intent.putExtra(KEY_CATEGORY_ID, Long.valueOf(pathSegments.get(1)));
            }
            else if (host.equals("list")) {
                intent = new Intent(this, Top10PoiListActivity.class);
                intent.putExtra(KEY_POI_LIST_ID, Long.valueOf(pathSegments.get(1)));
            }
            else if (host.equals("node")) {
                intent = new Intent(this, PoiDetailActivity.class);
                intent.putExtra(KEY_POI_ID, Long.valueOf(pathSegments.get(1)));
            }

        } catch (NumberFormatException | IndexOutOfBoundsException e) {
            //couldn't get the id, just launch the home activity
            intent = new Intent(this, HomeActivity.class);
        } finally {
            // The finally block starts whichever intent is set, and these flags clear the existing
            // task so the target becomes the root of a fresh one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    protected String getScreenName() {
        //not needed
        return null;
    }
}
