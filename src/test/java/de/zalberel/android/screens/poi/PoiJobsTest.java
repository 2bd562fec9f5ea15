/*
 * Tests place detail behaviour that depends on sensors, the likes service and the local
 * favourites. openPlace launches a place by id and waits until its name is shown. The compass test
 * registers an accelerometer and a magnetometer, feeds a location and one reading from each, and
 * checks the distance text and the arrow rotation against Location's own distanceTo and bearingTo.
 * likeAndUnlike toggles a like twice, each time waiting until the service reports the new state
 * and the local sync has stopped. favourite creates a group, reuses it, then removes the place and
 * saves it to the general group.
 */
package de.zalberel.android.screens.poi;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import de.zalberel.android.AppTest;
import de.zalberel.android.R;
import de.zalberel.android.TestUtil;
import de.zalberel.android.core.App;
import de.zalberel.android.core.Language;
import de.zalberel.android.data.DataManager;
import de.zalberel.android.data.api.ApiCallHelper;
import de.zalberel.android.data.local.LocalDataStore;
import de.zalberel.android.data.local.models.Favorite;
import de.zalberel.android.views.poi.PoiDetailHeaderView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class PoiJobsTest extends AppTest {

    private PoiDetailActivity openPlace(long id) throws Exception {
        final PoiDetailActivity activity = TestUtil.launch(PoiDetailActivity.class,
                new Intent(app, PoiDetailActivity.class).putExtra(PoiDetailActivity.KEY_POI_ID, id));
        TestUtil.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A non-empty name is taken as the sign that the place has been bound to the
                // screen.
                return ((TextView) activity.findViewById(R.id.txv_poi_name)).length() > 0;
            }
        });
        return activity;
    }

    @Test
    public void compass() throws Exception {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        // Both sensors are registered with the shadow manager before the place opens.
        shadowOf(sensors).addSensor(accelerometer);
        shadowOf(sensors).addSensor(magnetometer);
        PoiDetailActivity activity = openPlace(2001);

        // the device lies flat at Alexanderplatz, its top pointing east
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(52.5219);
        here.setLongitude(13.4132);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{0f, 0f, 9.81f}).build());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(magnetometer).setValues(new float[]{-20f, 0f, -40f}).build());
        // Two seconds of main-looper time run any delayed or posted compass updates before the
        // views are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        Location place = new Location("Poi");
        place.setLatitude(52.5188);
        place.setLongitude(13.4031);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_parent_compass).getVisibility());
        // The shown text is the distance view and the unit view joined together, compared with the
        // metres from distanceTo rounded and followed by " m".
        assertEquals(Math.round(here.distanceTo(place)) + " m",
                ((TextView) activity.findViewById(R.id.txv_compass_dist)).getText() + ""
                        + ((TextView) activity.findViewById(R.id.txv_compass_unit)).getText());
        // The arrow's rotation must equal the bearing to the place less 90 degrees, within 1
        // degree.
        assertEquals(here.bearingTo(place) - 90f,
                activity.findViewById(R.id.imv_compass_arrow).getRotation(), 1f);
    }

    private JSONObject serviceLikes(long germanId) throws Exception {
        // The request carries this device's id and a single node id; the reply is read at
        // data.likes_count keyed by that id, an object holding "likes" and "liked".
        JSONObject request = new JSONObject().put("device", App.getDeviceID()).put("node", new JSONArray().put(germanId));
        return ApiCallHelper.getInstance(app).fetchLikes(request).getJSONObject("data")
                .getJSONObject("likes_count").getJSONObject("" + germanId);
    }

    /** Waits until the service says liked and the app's like sync has ended. */
    private void waitForSync(final long germanId, final boolean liked) throws Exception {
        // The private flag is read by reflection; getDeclaredField throws if the field is renamed,
        // which fails the test.
        final Field running = LocalDataStore.class.getDeclaredField("mSyncRunning");
        running.setAccessible(true);
        TestUtil.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Both conditions are checked on each poll, so the wait ends only when the local
                // sync is idle and the service already reports the expected state.
                return !running.getBoolean(LocalDataStore.getInstance(app, Language.ENGLISH))
                        && serviceLikes(germanId).getBoolean("liked") == liked;
            }
        });
    }

    @Test
    public void likeAndUnlike() throws Exception {
        PoiDetailActivity activity = openPlace(2002);
        waitForSync(1002, false);
        long likes = serviceLikes(1002).getLong("likes");
        TextView shown = (TextView) activity.findViewById(R.id.txv_poi_likes);
        // Before any click, the count on screen must equal the service's count.
        assertEquals("" + likes, shown.getText().toString());

        activity.findViewById(R.id.layout_poi_like).performClick();
        waitForSync(1002, true);
        // Each click toggles the like, so the count goes up by one and then back to its start.
        assertEquals(likes + 1, serviceLikes(1002).getLong("likes"));
        assertEquals("" + (likes + 1), shown.getText().toString());

        activity.findViewById(R.id.layout_poi_like).performClick();
        waitForSync(1002, false);
        assertEquals(likes, serviceLikes(1002).getLong("likes"));
        assertEquals("" + likes, shown.getText().toString());
    }

    private Dialog clickFavourite(PoiDetailActivity activity) {
        activity.findViewById(R.id.layout_poi_favorite).performClick();
        // The dialog opened by the click is returned, so callers can chain a click on one of its
        // views.
        return ShadowDialog.getLatestDialog();
    }

    private String groupOf(long poiId) throws Exception {
        for (Favorite favorite : DataManager.getInstance(app).getDataProvider().getFavorites()) {
            if (favorite.poiId == poiId) {
                return favorite.group;
            }
        }
        return null;
    }

    @Test
    public void favourite() throws Exception {
        PoiDetailActivity first = openPlace(2001);
        // a new group
        clickFavourite(first).findViewById(R.id.txv_add_group).performClick();
        Dialog named = ShadowDialog.getLatestDialog();
        ((EditText) named.findViewById(R.id.edt_text_add_group)).setText(" my trip ");
        named.findViewById(R.id.btn_add_group_confirm).performClick();
        assertEquals("MY TRIP", groupOf(2001));

        // an existing group
        PoiDetailActivity second = openPlace(2003);
        Dialog dialog = clickFavourite(second);
        dialog.findViewById(R.id.txv_select_group).performClick();
        final RecyclerView groups = (RecyclerView) dialog.findViewById(R.id.recycler_view_groups);
        TestUtil.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return groups.getChildCount() > 0;
            }
        });
        // Only the first row is checked, since the group created above is expected there.
        assertEquals("MY TRIP", ((TextView) groups.getChildAt(0)).getText().toString());
        groups.getChildAt(0).performClick();
        assertEquals("MY TRIP", groupOf(2003));
        // Choosing a group also closes the dialog.
        assertFalse(dialog.isShowing());

        // remove, then the general group
        clickFavourite(second);
        // Clicking favourite on a place that is already saved removes it, so no group is found.
        assertEquals(null, groupOf(2003));
        // The next click opens the dialog again, and saving without a group stores the place under
        // the general favourite string.
        clickFavourite(second).findViewById(R.id.txv_save_favorite).performClick();
        assertEquals(app.getString(R.string.general_favorite), groupOf(2003));
    }

    @Test
    public void headerTapsBeforeItHasAPlace() {
        PoiDetailHeaderView header = new PoiDetailHeaderView(app);
        header.findViewById(R.id.layout_poi_like).performClick();
        header.findViewById(R.id.layout_poi_favorite).performClick();
        // A header that was never given a place must open no dialog when its like or favourite
        // area is tapped.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
