/*
 * Checks sharing from four screens. For each screen, shareThroughEach launches it, waits until a
 * share control is visible and taps it, then taps every option in the share dialog. After each tap
 * it asserts that the extras of the started intent contain that screen's link. A com.whatsapp
 * package is installed in Robolectric's package manager before the first screen is launched.
 */
package de.zalberel.android.share;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;

import java.util.concurrent.Callable;

import de.zalberel.android.AppTest;
import de.zalberel.android.R;
import de.zalberel.android.TestUtil;
import de.zalberel.android.screens.category.CategoryDetailActivity;
import de.zalberel.android.screens.home.HomeActivity;
import de.zalberel.android.screens.poi.PoiDetailActivity;
import de.zalberel.android.screens.poi.Top10PoiListActivity;
import de.zalberel.android.views.common.ShareButton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShareJobsTest extends AppTest {


    /**
     * Searches the view tree depth first for the first ShareButton that is shown. Because isShown
     * also needs every ancestor to be visible, a button inside a hidden container is skipped and
     * the search goes on with the next child. Returns null when none is found.
     */
    private static View shownShareButton(View view) {
        if (view instanceof ShareButton && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shownShareButton(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the screen's share control, then each provider in the share dialog. */
    private void shareThroughEach(Class<? extends FragmentActivity> screen, Intent intent, String link) throws Exception {
        final FragmentActivity activity = TestUtil.launch(screen, intent);
        // A screen with the layout_poi_share area counts as ready once the name text is shown; any
        // other screen is ready once a visible ShareButton exists. The same choice picks the
        // control that is clicked below.
        TestUtil.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View place = activity.findViewById(R.id.layout_poi_share);
                return place != null ? activity.findViewById(R.id.txv_poi_name).isShown()
                        : shownShareButton(activity.getWindow().getDecorView()) != null;
            }
        });
        View control = activity.findViewById(R.id.layout_poi_share);
        (control != null ? control : shownShareButton(activity.getWindow().getDecorView())).performClick();
        // Idling the main looper lets the share dialog fragment be added before it is looked up by
        // its "Share" tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Share");
        ListView options = (ListView) dialog.getDialog().findViewById(R.id.list_view_share_options);
        // One row per ShareType is expected, and the failure message below names row i after
        // ShareType.values()[i].
        assertEquals(ShareType.values().length, options.getCount());
        for (int i = 0; i < options.getCount(); i++) {
            options.performItemClick(options.getAdapter().getView(i, null, options), i, i);
            Intent sent = shadowOf(activity).getNextStartedActivity();
            Bundle extras = sent.getExtras();
            String text = "";
            // All extras are joined with spaces whatever their keys, so the link passes wherever
            // the provider's intent puts it.
            for (String key : extras.keySet()) {
                text += extras.get(key) + " ";
            }
            assertTrue(ShareType.values()[i] + ": " + text, text.contains(link));
        }
        dialog.getDialog().findViewById(R.id.txv_share_ok).performClick();
    }

    @Test
    public void share() throws Exception {
        // Installing a package named com.whatsapp means any package manager lookup of it during
        // the test finds it installed.
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        whatsApp.applicationInfo = new ApplicationInfo();
        whatsApp.applicationInfo.packageName = whatsApp.packageName;
        shadowOf(app.getPackageManager()).installPackage(whatsApp);

        shareThroughEach(HomeActivity.class, new Intent(app, HomeActivity.class), "http://www.city-guide.example");
        shareThroughEach(CategoryDetailActivity.class, new Intent(app, CategoryDetailActivity.class)
                .putExtra(CategoryDetailActivity.KEY_CATEGORY_ID, 10L), "http://www.city-guide.example/en/category/10");
        shareThroughEach(Top10PoiListActivity.class, new Intent(app, Top10PoiListActivity.class)
                .putExtra(Top10PoiListActivity.KEY_POI_LIST_ID, 101L), "http://www.city-guide.example/en/list/101");
        shareThroughEach(PoiDetailActivity.class, new Intent(app, PoiDetailActivity.class)
                .putExtra(PoiDetailActivity.KEY_POI_ID, 2001L), "http://www.city-guide.example/en/node/2001");
    }
}
