/*
 * Runs the settings screen under Robolectric. It saves one favourite, taps both switches and
 * deletes all favourites through the confirmation dialog. It then picks German and checks that the
 * screen finishes, and that the screen which follows shows German text, unchecked switches and
 * German category names.
 */
package de.zalberel.android.screens.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import de.zalberel.android.AppTest;
import de.zalberel.android.R;
import de.zalberel.android.TestUtil;
import de.zalberel.android.core.Language;
import de.zalberel.android.data.DataManager;
import de.zalberel.android.data.DataProvider;
import de.zalberel.android.data.SettingsStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsJobTest extends AppTest {

    /**
     * Clicks one button of the newest AlertDialog, given as a DialogInterface.BUTTON_ constant,
     * then idles the main looper so that work the click posts there has run before the caller
     * asserts.
     */
    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(SettingsActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void settings() throws Exception {
        DataProvider data = DataManager.getInstance(app).getDataProvider();
        // A saved favourite gives the delete-all step something to remove, so the empty check
        // below shows that the deletion happened.
        data.addOrUpdateFavorite(data.getPoiForId(2001), "Trip");
        SettingsActivity screen = TestUtil.launch(SettingsActivity.class, new Intent(app, SettingsActivity.class));
        assertEquals("Load offline package", text(screen, R.id.txv_settings_load_packet));

        screen.findViewById(R.id.switch_ivw_measurement).performClick();
        screen.findViewById(R.id.switch_notifications).performClick();
        screen.findViewById(R.id.txv_all_fav_delete).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("All favourites have been deleted.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertTrue(data.getFavorites().isEmpty());

        screen.findViewById(R.id.txv_change_language).performClick();
        screen.findViewById(R.id.radio_btn_de).performClick();
        // Picking a language finishes this screen, so the German texts are read from the
        // SettingsActivity that TestUtil.follow returns.
        assertTrue(screen.isFinishing());
        assertEquals(Language.GERMAN, SettingsStore.getInstance(app).getLanguage());
        SettingsActivity german = TestUtil.follow(screen, SettingsActivity.class);
        assertEquals("Offline-Paket laden", text(german, R.id.txv_settings_load_packet));
        assertFalse(((Switch) german.findViewById(R.id.switch_ivw_measurement)).isChecked());
        assertFalse(((Switch) german.findViewById(R.id.switch_notifications)).isChecked());

        assertEquals("Essen & Trinken", DataManager.getInstance(app).getDataProvider().getCategoryForId(10).name);
    }
}
