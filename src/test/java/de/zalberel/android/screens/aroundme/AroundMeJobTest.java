/*
 * Robolectric tests of the around-me screen: its list sorted by distance from a fixed position,
 * favourites coloured orange in the list and on the map, and paging. The paging test routes HTTP
 * through a local paging server by swapping the proxy port system property and restoring it in a
 * finally block. The last test drives the list tab view directly and records each load-more
 * request to check that a refresh asks again for the second page.
 */
package de.zalberel.android.screens.aroundme;

import android.content.Intent;
import android.location.Location;
import android.support.v7.widget.RecyclerView;
import android.widget.TabHost;
import android.widget.TextView;

import com.androidmapsextensions.Marker;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import de.zalberel.android.AppTest;
import de.zalberel.android.R;
import de.zalberel.android.TestUtil;
import de.zalberel.android.data.DataManager;
import de.zalberel.android.data.DataProvider;
import de.zalberel.android.models.PoiSearchItem;
import de.zalberel.android.screens.home.HomeActivity;
import de.zalberel.android.screens.map.RouteJobTest;
import de.zalberel.android.screens.search.SearchJobsTest;
import de.zalberel.android.stubs.GuideServer;
import de.zalberel.android.views.aroundme.AroundMeListTabView;
import de.zalberel.android.views.recyclerview.BaseAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AroundMeJobTest extends AppTest {

    @Test
    public void aroundMe() throws Exception {
        DataProvider provider = DataManager.getInstance(app).getDataProvider();
        // Saves place 2013 as a favourite so the colour checks below can tell it apart from place
        // 2001.
        provider.addOrUpdateFavorite(provider.getPoiForId(2013), "Berlin");
        // Shared fixed position used by both list tests; the distance check in the paging test is
        // measured from this same point.
        RouteJobTest.setPosition(app, 52.5175, 13.3995);
        HomeActivity home = TestUtil.launch(HomeActivity.class, new Intent());
        home.findViewById(R.id.imb_top_bar_around_me).performClick();
        final AroundMeActivity around = TestUtil.follow(home, AroundMeActivity.class);
        RecyclerView list = (RecyclerView) around.findViewById(R.id.around_me_list_view).findViewById(R.id.recycler_view);
        final BaseAdapter<?> items = (BaseAdapter<?>) list.getAdapter();
        TestUtil.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return items.getItemCount() > 0;
            }
        });
        // Place 2013 comes before place 2001 here, which is the order the list shows for this
        // position.
        assertEquals(2013, ((PoiSearchItem) items.getItemAt(0)).id);
        assertEquals(2001, ((PoiSearchItem) items.getItemAt(1)).id);
        // the favourite is marked orange in the list and on the map
        assertEquals(app.getResources().getColor(R.color.app_orange), ((TextView) TestUtil.row(list, 0).findViewById(R.id.txv_around_me_poi_name)).getCurrentTextColor());
        // A place that is not a favourite keeps the default blue name.
        assertEquals(app.getResources().getColor(R.color.app_blue),
                ((TextView) TestUtil.row(list, 1).findViewById(R.id.txv_around_me_poi_name)).getCurrentTextColor());
        ((TabHost) around.findViewById(R.id.tab_host_around_me)).getTabWidget().getChildAt(1).performClick();
        TestUtil.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return RouteJobTest.map(around.findViewById(R.id.map_view_around_me)).getMarkers().size() == items.getItemCount();
            }
        });
        Marker marker = RouteJobTest.map(around.findViewById(R.id.map_view_around_me)).getMarkers().get(0);
        assertEquals(2013, ((PoiSearchItem) marker.getData()).id);
        // Opening the info window of the favourite's marker must pick the orange pop-up
        // background.
        marker.showInfoWindow();
        assertEquals(R.drawable.ic_map_pop_up_orange, shadowOf(around.findViewById(R.id.ll_info_window).getBackground()).getCreatedFromResId());
    }

    @Test
    public void aroundMeMorePages() throws Exception {
        GuideServer server = SearchJobsTest.pagingServer();
        // Saves the old proxy port so the finally block can put it back for later tests.
        String port = System.getProperty("http.proxyPort");
        // Sends HTTP requests from this test to the local paging server.
        System.setProperty("http.proxyPort", "" + server.getPort());
        try {
            RouteJobTest.setPosition(app, 52.5175, 13.3995);
            AroundMeActivity around = TestUtil.launch(AroundMeActivity.class, new Intent());
            final RecyclerView list = (RecyclerView) around.findViewById(R.id.around_me_list_view).findViewById(R.id.recycler_view);
            TestUtil.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return list.getAdapter().getItemCount() > 0;
                }
            });
            // all 24 places and the 40 added bars lie within 10 km: 50 on the first page, 14 on the next
            List<PoiSearchItem> items = SearchJobsTest.nextPage(list, 50, 64);
            float[] meters = new float[1];
            float last = 0;
            for (PoiSearchItem item : items) {
                Location.distanceBetween(52.5175, 13.3995, item.latitude, item.longitude, meters);
                // Allows each place to be up to 50 meters nearer than the one before; for example,
                // after 1000 m a place at 960 m passes and one at 940 m fails.
                assertTrue(item.name + " nearer than the one before", meters[0] > last - 50);
                last = meters[0];
            }
        } finally {
            System.setProperty("http.proxyPort", port);
            server.stop();
        }
    }

    @Test
    public void aroundMePagesAfterRefresh() throws Exception {
        // Takes the first 24 local places as a full first page.
        List<PoiSearchItem> items = DataManager.getInstance(app).getDataProvider().getInspirationPois(null, 24, 0).items;
        AroundMeListTabView view = new AroundMeListTabView(app);
        final List<Integer> asked = new ArrayList<>();
        view.setOnLoadMoreListener(new AroundMeListTabView.OnLoadMoreListener() {
            @Override
            public void onLoadMore(int startPosition) {
                asked.add(startPosition);
            }
        });
        RecyclerView list = (RecyclerView) view.findViewById(R.id.recycler_view);
        // Fills the view with the 24 places; the listener below then reports 24 as the next start
        // position.
        view.setData(items, null, 100, new ArrayList<Long>());
        TestUtil.row(list, 0);
        // Scrolls far past the end so the list reaches its last row, which asks for more.
        list.scrollBy(0, 100000);
        // a new position loads the first page again while the second is still on its way
        view.clearData();
        view.setData(items, null, 100, new ArrayList<Long>());
        TestUtil.row(list, 0);
        list.scrollBy(0, 100000);
        // Each fill must ask for the second page again from position 24, even though the first
        // request never got an answer.
        assertEquals(Arrays.asList(24, 24), asked);
    }
}
