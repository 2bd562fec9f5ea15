/*
 * Robolectric tests of the launcher path, where the splash screen starts the registration service
 * and then hands over to the home screen. The test runs that service itself, checks that a token
 * is recorded as registered, then follows the splash to home and waits for its list to fill. The
 * second test checks that the hand-over still happens when the splash was paused and stopped
 * before registration ended.
 */
package de.zalberel.android.screens;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import de.zalberel.android.AppTest;
import de.zalberel.android.R;
import de.zalberel.android.TestUtil;
import de.zalberel.android.data.SettingsStore;
import de.zalberel.android.notification.RegisterIntentService;
import de.zalberel.android.screens.home.HomeActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartJobTest extends AppTest {

    @Test
    public void start() throws Exception {
        final SplashActivity splash = TestUtil.launch(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // Robolectric records started services instead of running them, so the test takes the
        // intent here and runs it itself two lines below.
        Intent service = shadowOf(splash).getNextStartedService();
        assertEquals(RegisterIntentService.class.getName(), service.getComponent().getClassName());
        // Runs the registration on this thread, so the token flag can be checked right after.
        Robolectric.buildIntentService(RegisterIntentService.class, service).create().handleIntent();
        assertTrue(SettingsStore.getInstance(app).isTokenRegistered());
        // The splash starts home only after registration, so this polls until a started activity
        // is recorded; peek leaves the intent in place for follow to use.
        TestUtil.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(splash).peekNextStartedActivity() != null;
            }
        });
        // Five rows is the same count HomeJobsTest asserts for a fresh home screen.
        final RecyclerView home = (RecyclerView) TestUtil.follow(splash, HomeActivity.class).findViewById(R.id.recycler_view);
        TestUtil.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return home.getAdapter().getItemCount() == 5;
            }
        });
    }

    @Test
    public void homeOpensWhenRegistrationEndsInBackground() throws Exception {
        // The splash is moved to the background before the service runs, so any started activity
        // recorded below comes after the app left the foreground.
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().pause().stop().get();
        Robolectric.buildIntentService(RegisterIntentService.class, shadowOf(splash).getNextStartedService()).create().handleIntent();
        TestUtil.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(splash).peekNextStartedActivity() != null;
            }
        });
    }
}
