/*
 * Checks the defaults of a fresh SettingsStore and how getLanguage picks and stores a language in
 * the "settings" preferences.
 */
package de.zalberel.android.data;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;

import java.util.Locale;

import de.zalberel.android.AppTest;
import de.zalberel.android.core.Language;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SettingsStoreTest extends AppTest {

    @Test
    public void defaults() {
        SettingsStore settings = SettingsStore.getInstance(app);
        assertFalse(settings.isOnlineEnabled());
        assertFalse(settings.isPurchaseVerified());
        assertFalse(settings.isOfflineDataInstalled());
        assertTrue(settings.isAnalyticsEnabled());
        assertTrue(settings.isPushEnabled());

        // the language follows the device until one is stored; an unknown stored name falls back
        SharedPreferences prefs = app.getSharedPreferences("settings", Context.MODE_PRIVATE);
        Locale device = Locale.getDefault();
        try {
            // With the stored values cleared, the language is taken from the device locale; once
            // read, it no longer follows a later locale change.
            prefs.edit().clear().commit();
            Locale.setDefault(Locale.GERMANY);
            assertEquals(Language.GERMAN, settings.getLanguage());
            Locale.setDefault(Locale.US);
            assertEquals(Language.GERMAN, settings.getLanguage());
            // An unknown stored name falls back to English, and that fallback is written back over
            // the stored value.
            prefs.edit().putString("language", "KLINGON").commit();
            assertEquals(Language.ENGLISH, settings.getLanguage());
            assertEquals("ENGLISH", prefs.getString("language", null));
        } finally {
            // Restores the device locale, so later tests do not run with Germany or US as their
            // default.
            Locale.setDefault(device);
        }
    }
}
