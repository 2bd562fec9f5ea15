/*
 * Tests the top-10 list screen and the place detail screen against the loaded data, and binds a
 * few views directly without an activity. Three helpers read a text view's text, pull the real
 * intent out of a chooser that an activity started, and poll until a list has at least a given
 * number of rows. top10List walks the pictures tab, the list tab, and the map tab with its info
 * window. place checks the header, images, ratings, the info tab's contact actions and the related
 * rows. The last two tests bind views in sequence or with empty fields and check what they show.
 */
package de.zalberel.android.screens.poi;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.androidmapsextensions.MapView;
import com.androidmapsextensions.Marker;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.Callable;

import de.zalberel.android.AppTest;
import de.zalberel.android.R;
import de.zalberel.android.TestUtil;
import de.zalberel.android.data.DataManager;
import de.zalberel.android.data.DataProvider;
import de.zalberel.android.models.Poi;
import de.zalberel.android.screens.home.HomeActivity;
import de.zalberel.android.views.maps.MapDisplayView;
import de.zalberel.android.views.poi.PoiBookingView;
import de.zalberel.android.views.poi.PoiDetailInfoTabView;
import de.zalberel.android.views.poi.PoiDetailItemView;
import de.zalberel.android.views.poi.PoiItemView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ListAndPlaceJobsTest extends AppTest {



    private static String text(View parent, int id) {
        // A missing id or a view that is not a TextView throws, which fails the calling test.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static Intent chosen(android.app.Activity activity) {
        // getNextStartedActivity consumes the recorded start, so successive calls read successive
        // starts; the assert makes sure the click went through a chooser.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static void waitFor(final RecyclerView list, final int count) throws Exception {
        TestUtil.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The test is at least count, not exactly count, so callers that need the exact
                // number assert it afterwards.
                return list.getAdapter().getItemCount() >= count;
            }
        });
    }

    @Test
    public void top10List() throws Exception {
        Top10PoiListActivity activity = TestUtil.launch(Top10PoiListActivity.class,
                new Intent(app, Top10PoiListActivity.class).putExtra(Top10PoiListActivity.KEY_POI_LIST_ID, 101L));
        // Both tabs use the same inner id recycler_view, so each list is looked up under its own
        // tab view.
        RecyclerView pictures = (RecyclerView) activity.findViewById(R.id.poi_image_tab_view).findViewById(R.id.recycler_view);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.poi_list_tab_view).findViewById(R.id.recycler_view);
        waitFor(pictures, 5);
        assertEquals(5, list.getAdapter().getItemCount());
        // The row at adapter position 1 is the one checked here; position 0 is not asserted.
        View first = TestUtil.row(pictures, 1);
        assertEquals("Café Spreeblick", text(first, R.id.txv_poi_name));
        assertEquals(View.VISIBLE, first.findViewById(R.id.layout_poi_image).getVisibility());
        assertEquals(2, ((ViewPager) first.findViewById(R.id.poi_view_pager)).getAdapter().getCount());
        TabHost tabs = (TabHost) activity.findViewById(R.id.tab_host_poi);
        // Tab 1 holds the plain list, and its rows are read once that tab is current.
        tabs.setCurrentTab(1);
        View second = TestUtil.row(list, 2);
        assertEquals("Kaffeerösterei Kastanie", text(second, R.id.txv_poi_name));
        // The image layout is GONE on this list tab, while the same kind of row on the pictures
        // tab shows it VISIBLE.
        assertEquals(View.GONE, second.findViewById(R.id.layout_poi_image).getVisibility());
        second.findViewById(R.id.layout_poi_item_view).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // A list click passes the whole Poi as a serializable extra under KEY_POI, not just its
        // id.
        assertEquals(2002, ((Poi) intent.getSerializableExtra(PoiDetailActivity.KEY_POI)).id);

        tabs.setCurrentTab(2);
        // Idling runs the posted work that sets up the map tab, so its markers can be counted
        // next.
        shadowOf(Looper.getMainLooper()).idle();
        MapDisplayView mapView = (MapDisplayView) activity.findViewById(R.id.map_display_view_poi);
        MapView map = (MapView) mapView.getChildAt(0);
        List<Marker> markers = map.getExtendedMap().getMarkers();
        assertEquals(4, markers.size());
        markers.get(3).showInfoWindow();
        // The shown info window is read as the map view's last child.
        View window = map.getChildAt(map.getChildCount() - 1);
        assertEquals("Milchbar Wühlischkiez", text(window, R.id.txv_poi_name));
        window.performClick();
        PoiDetailActivity place = TestUtil.follow(activity, PoiDetailActivity.class);
        assertEquals(2004, ((Poi) place.getIntent().getSerializableExtra(PoiDetailActivity.KEY_POI)).id);
    }

    private PoiDetailActivity openPlace(long id) throws Exception {
        PoiDetailActivity activity = TestUtil.launch(PoiDetailActivity.class,
                new Intent(app, PoiDetailActivity.class).putExtra(PoiDetailActivity.KEY_POI_ID, id));
        // Seven rows is the full detail list asserted in place(), so every row can be fetched once
        // this wait ends.
        waitFor((RecyclerView) activity.findViewById(R.id.recycler_view_poi_detail), 7);
        return activity;
    }

    @Test
    public void place() throws Exception {
        PoiDetailActivity activity = openPlace(2005);
        View header = activity.findViewById(R.id.poi_detail_header_view);
        assertEquals("Place 1:", text(header, R.id.txv_poi_place));
        assertEquals("Zur Alten Markthalle", text(header, R.id.txv_poi_name));
        // Likes are checked only as a lower bound, not as an exact count.
        assertTrue(Integer.parseInt(text(header, R.id.txv_poi_likes)) >= 17);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view_poi_detail);
        assertEquals(7, list.getAdapter().getItemCount());
        View images = TestUtil.row(list, 0);
        assertEquals(3, ((ViewPager) images.findViewById(R.id.poi_detail_view_pager)).getAdapter().getCount());
        assertEquals("Food", text(images, R.id.txv_poi_rating_1_title));
        assertEquals("4.70", text(images, R.id.txv_poi_rating_1));
        View tabs = TestUtil.row(list, 1);
        assertTrue(text(tabs, R.id.txv_poi_detail_about).startsWith("Meatballs in caper sauce"));
        ((TabHost) tabs.findViewById(R.id.tab_host_poi_detail)).setCurrentTab(1);
        View info = tabs.findViewById(R.id.poi_detail_info_view);
        // The address is three lines joined by newlines: the name, the street, then the postcode
        // and city.
        assertEquals("Zur Alten Markthalle\nMarheinekeplatz 2\n10961 Berlin", text(info, R.id.txv_poi_address));
        assertEquals(1, ((ViewGroup) info.findViewById(R.id.layout_poi_timings)).getChildCount());
        info.findViewById(R.id.txv_poi_phone).performClick();
        // Phone, web and booking go out through a chooser, while email is read straight from the
        // started activity; each read consumes one start, so the click order matters.
        assertEquals("tel:+49 30 5550105", chosen(activity).getData().toString());
        info.findViewById(R.id.txv_poi_email).performClick();
        assertEquals("tisch@alte-markthalle.example",
                shadowOf(activity).getNextStartedActivity().getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        info.findViewById(R.id.txv_poi_web).performClick();
        assertEquals("http://www.alte-markthalle.example", chosen(activity).getData().toString());
        View booking = info.findViewById(R.id.poi_info_booking_view);
        assertEquals("Book a table", text(booking, R.id.txv_online_booking_title));
        booking.performClick();
        assertEquals("http://www.city-guide.example/booking/1005", chosen(activity).getData().toString());
        // Clicking the address makes the map item and the map inside the tabs row visible.
        info.findViewById(R.id.txv_poi_address).performClick();
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.poi_detail_map_item_view).getVisibility());
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.map_view_poi_detail).getVisibility());
        assertTrue(text(TestUtil.row(list, 2), R.id.txv_results_top_10).endsWith(" Berlin cuisine"));
        View other = TestUtil.row(list, 4);
        assertEquals("Gasthaus Spreewaldstube", text(other, R.id.txv_poi_name));
        other.findViewById(R.id.layout_poi_item_view).performClick();
        assertEquals(2006, ((Poi) TestUtil.follow(activity, PoiDetailActivity.class).getIntent()
                .getSerializableExtra(PoiDetailActivity.KEY_POI)).id);
    }

    @Test
    public void taxi() throws Exception {
        HomeActivity home = TestUtil.launch(HomeActivity.class, new Intent(app, HomeActivity.class));
        waitFor((RecyclerView) home.findViewById(R.id.recycler_view), 5);
        // The home screen is opened and its list is filled before the place is launched.
        PoiDetailActivity activity = openPlace(2001);
        View tabs = TestUtil.row((RecyclerView) activity.findViewById(R.id.recycler_view_poi_detail), 1);
        ((TabHost) tabs.findViewById(R.id.tab_host_poi_detail)).setCurrentTab(1);
        tabs.findViewById(R.id.poi_detail_info_view).findViewById(R.id.txv_poi_taxi).performClick();
        assertEquals("http://www.city-guide.example/taxi", chosen(activity).getData().toString());
    }

    @Test
    public void viewsBoundAgainShowTheLaterPlace() throws Exception {
        DataProvider provider = DataManager.getInstance(app).getDataProvider();
        Poi single = provider.getPoiForId(2003); // one image, no booking
        Poi booked = provider.getPoiForId(2005); // three images, booking
        booked.rank = 0; // as the parser leaves a place without a top-10 rank
        PoiItemView row = new PoiItemView(app);
        PoiBookingView booking = new PoiBookingView(app);
        PoiDetailItemView images = new PoiDetailItemView(app);
        // single is bound first and booked second, so each assertion checks that the later binding
        // replaced what the earlier one set: page indicator, booking view and subtitle must all
        // follow booked.
        for (Poi poi : new Poi[]{single, booked}) {
            row.setData(poi, null, 0, 0);
            booking.setData(poi);
            images.setData(poi, 0);
        }
        assertEquals(View.VISIBLE, row.findViewById(R.id.page_indicator_images).getVisibility());
        assertEquals(View.VISIBLE, booking.getVisibility());
        assertEquals("Zur Alten Markthalle", text(images, R.id.txv_poi_subtitle));
    }

    @Test
    public void infoTabOfAPlaceWithoutHoursOrInfos() throws Exception {
        Poi poi = DataManager.getInstance(app).getDataProvider().getPoiForId(2001);
        poi.openingHours = null; // as the parser leaves a place without them
        poi.locationInfo = null;
        PoiDetailInfoTabView info = new PoiDetailInfoTabView(app);
        // The view is bound with a null second argument, as in the other direct bindings in this
        // file.
        info.setData(poi, null);
        // With both fields null, the business hours label is hidden rather than shown empty.
        assertEquals(View.GONE, info.findViewById(R.id.txv_business_hours).getVisibility());
    }
}
