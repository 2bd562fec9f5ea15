package de.zalberel.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.concurrent.Callable;

import de.zalberel.android.core.App;
import de.zalberel.android.data.DataManager;
import de.zalberel.android.data.SettingsStore;
import de.zalberel.android.data.api.ApiCache;
import de.zalberel.android.data.api.ApiCallHelper;
import de.zalberel.android.data.local.LocalDataStore;
import de.zalberel.android.data.offline.OfflineDBHelper;
import de.zalberel.android.data.offline.OfflineProvider;
import de.zalberel.android.data.online.OnlineProvider;
import de.zalberel.android.tracker.EventTracker;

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
    public static App startApp() throws Exception {
        // Each test is a new process on the phone: the app's singletons of an earlier test go.
        for (Class<?> holder : new Class<?>[]{DataManager.class, SettingsStore.class, ApiCache.class,
                ApiCallHelper.class, OnlineProvider.class, OfflineProvider.class, OfflineDBHelper.class,
                Class.forName("de.zalberel.android.data.local.LocalDBHelper"), LocalDataStore.class, EventTracker.class}) {
            for (Field field : holder.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getName().startsWith("sInstance")) {
                    field.setAccessible(true);
                    if (field.getName().equals("sInstances")) {
                        ((Map<?, ?>) field.get(null)).clear();
                    } else {
                        field.set(null, null);
                    }
                }
            }
        }
        App app = (App) RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "robolectric-device");
        app.onCreate();
        return app;
    }

    /** Idles the main looper until the condition holds; fails after 20 seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // the main looper's clock moves on too, so delayed messages (Picasso's hand-over) run
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        assertTrue("condition not met in time", false);
    }

    /** The list's row at the position, scrolled into view and laid out. */
    public static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list.findViewHolderForAdapterPosition(position).itemView;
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
