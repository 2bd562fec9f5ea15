/*
 * Runs the hotspots screen end to end. It looks up the hotspots category in the loaded config and
 * launches that category's activity through the intent EntityResolver builds. Once the list has
 * filled, it checks the title, the size and that likes never rise from one row to the next. It
 * then switches to the map tab, waits for one marker per list item, and opens the first marker's
 * info window. Clicking that window leads into the place detail screen. Every wait polls a
 * condition through TestUtil.waitFor, because the list and the map fill in after launch.
 */
package de.zalberel.android.screens.hotspots;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;


import org.junit.Test;

import java.util.concurrent.Callable;

import de.zalberel.android.AppTest;
import de.zalberel.android.R;
import de.zalberel.android.TestUtil;
import de.zalberel.android.data.DataManager;
import de.zalberel.android.models.Conf;
import de.zalberel.android.models.Poi;
import de.zalberel.android.screens.map.RouteJobTest;
import de.zalberel.android.screens.poi.PoiDetailActivity;
import de.zalberel.android.util.EntityResolver;
import de.zalberel.android.views.recyclerview.BaseAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class HotspotsJobTest extends AppTest {

    @Test
    public void hotspots() throws Exception {
        Conf.ExtraCat extra = null;
        // The loop keeps the last category whose identifier matches; if none matches, extra stays
        // null and the launch and the title check fail.
        for (Conf.ExtraCat cat : DataManager.getInstance(app).getDataProvider().getConfig().extraCats) {
            extra = cat.identifier.equals(Conf.IDENTIFIER_HOTSPOTS) ? cat : extra;
        }
        final HotspotsActivity hotspots = TestUtil.launch(HotspotsActivity.class, EntityResolver.resolveIntent(app, extra));
        final RecyclerView list = (RecyclerView) hotspots.findViewById(R.id.recycler_view_hotspots);
        final BaseAdapter<?> items = (BaseAdapter<?>) list.getAdapter();
        TestUtil.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return items.getItemCount() > 0;
            }
        });
        assertEquals(extra.title, ((TextView) hotspots.findViewById(R.id.txv_hotspots_title)).getText().toString());
        // The exact count is checked only after the wait, which ends as soon as the first item
        // arrives.
        assertEquals(10, items.getItemCount());
        // Starting at 1 compares each neighbouring pair, so 10 items give nine comparisons, which
        // prove the list is ordered from most likes to fewest.
        for (int i = 1; i < items.getItemCount(); i++) {
            assertTrue(((Poi) items.getItemAt(i - 1)).likes >= ((Poi) items.getItemAt(i)).likes);
        }
        assertEquals(2009, ((Poi) items.getItemAt(0)).id);
        ((TabHost) hotspots.findViewById(R.id.tab_host_hotspots)).getTabWidget().getChildAt(1).performClick();
        // The markers are counted only after the map tab has been clicked, and the count is polled
        // until it equals the 10 list items.
        TestUtil.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return RouteJobTest.map(hotspots.findViewById(R.id.map_view_hotspot)).getMarkers().size() == 10;
            }
        });
        RouteJobTest.map(hotspots.findViewById(R.id.map_view_hotspot)).getMarkers().get(0).showInfoWindow();
        // The info window is taken as the last child of the map view's first child, which is where
        // the click is sent.
        ViewGroup mapView = (ViewGroup) ((ViewGroup) hotspots.findViewById(R.id.map_view_hotspot)).getChildAt(0);
        mapView.getChildAt(mapView.getChildCount() - 1).performClick();
        final PoiDetailActivity place = TestUtil.follow(hotspots, PoiDetailActivity.class);
        TestUtil.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Panoramadeck Alexanderplatz".equals(((TextView) place.findViewById(R.id.txv_poi_name)).getText().toString());
            }
        });
    }
}
