/*
 * Checks how DeepLinkActivity routes app-content links of the form type/language/id. Each open()
 * launches a fresh activity with a VIEW intent, and the test reads the component and id extra of
 * the intent it started. A link whose language differs from the app's shows a dialog, and answer()
 * clicks one of its buttons. The order of steps matters: accepting the German link stores German
 * as the language, so the later English link asks again, and declining it keeps German.
 */
package de.zalberel.android.core;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import de.zalberel.android.AppTest;
import de.zalberel.android.R;
import de.zalberel.android.TestUtil;
import de.zalberel.android.data.SettingsStore;
import de.zalberel.android.screens.category.CategoryDetailActivity;
import de.zalberel.android.screens.home.HomeActivity;
import de.zalberel.android.screens.poi.PoiDetailActivity;
import de.zalberel.android.screens.poi.Top10PoiListActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DeepLinkJobTest extends AppTest {

    private DeepLinkActivity open(String link) {
        // setup() runs create, start and resume, so the activity has already routed the link, or
        // shown its dialog, when this returns.
        return TestUtil.launch(DeepLinkActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }

    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Idling runs the work posted by the click before the test asserts on its result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void deepLinks() throws Exception {
        Intent category = shadowOf(open("app-content://cat/en/20")).getNextStartedActivity();
        assertEquals(CategoryDetailActivity.class.getName(), category.getComponent().getClassName());
        // The default of -1 makes a missing extra fail the check instead of matching by chance.
        assertEquals(20, category.getLongExtra(CategoryDetailActivity.KEY_CATEGORY_ID, -1));
        Intent list = shadowOf(open("app-content://list/en/201")).getNextStartedActivity();
        assertEquals(Top10PoiListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(201, list.getLongExtra(Top10PoiListActivity.KEY_POI_LIST_ID, -1));
        // no id, or no path at all: home
        assertEquals(HomeActivity.class.getName(),
                shadowOf(open("app-content://node/en")).getNextStartedActivity().getComponent().getClassName());
        assertEquals(HomeActivity.class.getName(),
                shadowOf(open("app-content://cat")).getNextStartedActivity().getComponent().getClassName());

        // a German link in the English app asks first
        DeepLinkActivity link = open("app-content://node/de/1009");
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString()
                .contains("German"));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Language.GERMAN, SettingsStore.getInstance(app).getLanguage());
        // follow() takes the PoiDetailActivity that the link activity started after the answer.
        // The wait lasts until the place's name, loaded from the guide service in German, is on
        // screen.
        final PoiDetailActivity place = TestUtil.follow(link, PoiDetailActivity.class);
        TestUtil.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Panoramadeck Alexanderplatz".equals(((TextView) place.findViewById(R.id.txv_poi_name)).getText().toString());
            }
        });

        // declined: nothing opens, the language stays
        link = open("app-content://cat/en/10");
        // Declining finishes the link activity without starting anything, and the language stored
        // by the earlier step is kept.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(link.isFinishing());
        assertNull(shadowOf(link).getNextStartedActivity());
        assertEquals(Language.GERMAN, SettingsStore.getInstance(app).getLanguage());
    }
}
