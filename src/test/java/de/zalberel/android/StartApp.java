/*
 * Drives the app from a launcher start to its home screen and saves a picture of that screen.
 * start() resets and starts the app through TestUtil, launches SplashActivity with a launcher
 * intent and runs the service the splash queued, if there is one. It then waits for the splash to
 * start its next activity, follows it to HomeActivity, waits for the home list to fill and prints
 * its categories. After a fixed pause for images, save() renders the home window into a PNG file.
 * Each wait idles the main looper, so queued messages and background results get delivered while
 * the test polls.
 */
package de.zalberel.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import de.zalberel.android.models.Category;
import de.zalberel.android.models.Conf;
import de.zalberel.android.notification.RegisterIntentService;
import de.zalberel.android.screens.SplashActivity;
import de.zalberel.android.screens.home.HomeActivity;
import de.zalberel.android.views.recyclerview.BaseAdapter;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Robolectric is the host. It creates the app, launches the splash screen as a
 * launcher would, runs the service the splash starts and opens the screen it starts then.
 * Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(GuideTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // Must come before the launch: it clears the singletons of any earlier test, gives the
        // device an id and runs the app's onCreate again.
        TestUtil.startApp();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        final SplashActivity splash = TestUtil.launch(SplashActivity.class, launcher);
        System.out.println("opened: SplashActivity");

        // getNextStartedService takes the first queued service intent, or null when the splash
        // started none, in which case registration is skipped. Robolectric does not run a started
        // service by itself, so the test builds the IntentService and calls handleIntent on this
        // thread.
        Intent service = shadowOf(splash).getNextStartedService();
        if (service != null) {
            Robolectric.buildIntentService(RegisterIntentService.class, service).create().handleIntent();
            System.out.println("ran: RegisterIntentService (push token registered: "
                    + de.zalberel.android.data.SettingsStore.getInstance(splash).isTokenRegistered() + ")");
        }
        // peekNextStartedActivity only looks and does not consume, so follow() below can still
        // take the same intent.
        TestUtil.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(splash).peekNextStartedActivity() != null;
            }
        });
        // follow() fails unless the started component is HomeActivity, then launches it with the
        // splash's own intent and its extras.
        final HomeActivity home = TestUtil.follow(splash, HomeActivity.class);
        System.out.println("opened: HomeActivity");

        final RecyclerView list = (RecyclerView) home.findViewById(R.id.recycler_view);
        // Polls until the adapter holds more than two rows, which only happens once the home data
        // has arrived.
        TestUtil.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() > 2;
            }
        });
        BaseAdapter<?> adapter = (BaseAdapter<?>) list.getAdapter();
        // Rows that are Pairs hold two cells side by side. Each cell is printed when it is a
        // Category or a Conf.ExtraCat; any other cell, such as a null second half, and any row
        // that is not a Pair are skipped.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            Object item = adapter.getItemAt(i);
            if (item instanceof Pair) {
                for (Object cell : new Object[]{((Pair<?, ?>) item).first, ((Pair<?, ?>) item).second}) {
                    if (cell instanceof Category) {
                        System.out.println("category: " + ((Category) cell).name);
                    } else if (cell instanceof Conf.ExtraCat) {
                        System.out.println("extra category: " + ((Conf.ExtraCat) cell).name);
                    }
                }
            }
        }
        // the images arrive from the guide service in the background
        final long shown = System.currentTimeMillis() + 3000;
        // Used as a timed pause: the condition stays false for 3000 ms while waitFor idles the
        // main looper in 20 ms steps, so image callbacks keep landing. 3000 ms is under waitFor's
        // 20-second limit, so this wait does not fail.
        TestUtil.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return System.currentTimeMillis() > shown;
            }
        });
        save(home, new File("target/screens/home.png"));
    }

    /**
     * The 720 x 1280 pixels match the Config qualifiers: 360 x 640 dp at xhdpi, two pixels per dp.
     * With NATIVE graphics mode the draw produces real pixels in the ARGB bitmap.
     */
    private static void save(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Creates target/screens when it is missing; its result is ignored, since the stream
        // opened next would fail anyway.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the quality value of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("saved: " + file);
    }
}
