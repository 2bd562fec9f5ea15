package de.zalberel.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import de.zalberel.android.core.App;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Does the host's part for the tests: idles the main looper while background tasks run, and
 * builds the activities that the app starts.
 */
public final class TestUtil {

    private TestUtil() {
    }

    /**
     * A phone has a device id before the app starts; Robolectric's has none, so the test gives it
     * one and lets the app's onCreate run again, as on a phone.
     */
    public static App startApp() {
        App app = (App) RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "robolectric-device");
        app.onCreate();
        return app;
    }

    /** Idles the main looper until the condition holds; fails after 20 seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        assertTrue("condition not met in time", false);
    }

    /** Creates, starts and resumes the activity for the intent. */
    public static <T extends Activity> T launch(Class<T> activityClass, Intent intent) {
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    /** Launches the activity that the given one started last, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started", intent != null);
        assertTrue("started " + intent.getComponent(), intent.getComponent() != null
                && expected.getName().equals(intent.getComponent().getClassName()));
        return launch(expected, intent);
    }
}
