/*
 * Tests the route from the current position to a place, and provides three helpers that other
 * screen tests reuse. setPosition feeds a GPS fix into the Robolectric location manager.
 * openMapTab opens a place and picks its map tab. map finds the extended map inside a view tree.
 * The route test sets a position, opens place 2009's map tab and waits for a polyline. It then
 * clicks the map to open the route screen and checks both ends of the route.
 */
package de.zalberel.android.screens.map;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.MapView;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.Callable;

import de.zalberel.android.AppTest;
import de.zalberel.android.R;
import de.zalberel.android.TestUtil;
import de.zalberel.android.screens.poi.PoiDetailActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class RouteJobTest extends AppTest {

    @Test
    public void route() throws Exception {
        // The position is fed in before the place opens, so it is already known when the place's
        // map tab shows.
        setPosition(app, 52.5, 13.35);
        final PoiDetailActivity place = openMapTab(2009);
        TestUtil.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !map(place.findViewById(R.id.map_view_poi_detail)).getPolylines().isEmpty();
            }
        });
        place.findViewById(R.id.map_view_poi_detail).performClick();
        MapRouteActivity route = TestUtil.follow(place, MapRouteActivity.class);
        // Idling the main looper runs the work posted so far, so the route screen's polyline can
        // be read straight away.
        shadowOf(Looper.getMainLooper()).idle();
        List<LatLng> points = map(route.findViewById(android.R.id.content)).getPolylines().get(0).getPoints();
        // Both ends are compared within 1e-5 degrees: the first point against the latitude set
        // above, the last point's longitude against the place.
        assertEquals(52.5, points.get(0).latitude, 1e-5);
        assertEquals(13.4118, points.get(points.size() - 1).longitude, 1e-5);
    }

    public static void setPosition(Application app, double lat, double lng) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        // Location's time starts at 0, so the fix is given the current time.
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
    }

    /** Opens the place and its map tab, as a user scrolls to the tabs and picks the map. */
    public static PoiDetailActivity openMapTab(long poiId) throws Exception {
        final PoiDetailActivity place = TestUtil.launch(PoiDetailActivity.class,
                new Intent().putExtra(PoiDetailActivity.KEY_POI_ID, poiId));
        // The scroll runs on every poll, so it is repeated until the detail list has a row 1 to
        // bind; the wait ends once the tab host inside that row exists.
        TestUtil.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ((RecyclerView) place.findViewById(R.id.recycler_view_poi_detail)).scrollToPosition(1);
                return place.findViewById(R.id.tab_host_poi_detail) != null;
            }
        });
        ((TabHost) place.findViewById(R.id.tab_host_poi_detail)).getTabWidget().getChildAt(2).performClick();
        return place;
    }


    /** The stand-in map inside the view. */
    public static GoogleMap map(View view) {
        // A MapView is returned at once; any other view is searched through its children.
        if (view instanceof MapView) {
            return ((MapView) view).getExtendedMap();
        }
        // The loop condition also tests for ViewGroup, so a leaf skips the loop and returns null;
        // children are tried in order and the first match found depth first wins.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            GoogleMap found = map(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
