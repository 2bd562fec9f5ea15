/*
 * Robolectric tests of the public transport screens. One test opens the trip list from a place,
 * loads a second page, makes a third page fail by pointing the proxy at a closed port, then opens
 * a trip and shows the map for its first walking leg. The other tests build trips from
 * hand-written JSON through ModelParser: one checks how locate buttons open, move and close a
 * single map row among the legs, and one checks that a reused row clears its departure text.
 */
package de.zalberel.android.screens.bvg;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;
import org.junit.Test;

import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.Callable;

import de.zalberel.android.AppTest;
import de.zalberel.android.R;
import de.zalberel.android.TestUtil;
import de.zalberel.android.data.online.ModelParser;
import de.zalberel.android.models.bvg.LegRoute;
import de.zalberel.android.models.bvg.LegType;
import de.zalberel.android.models.bvg.Trip;
import de.zalberel.android.screens.map.RouteJobTest;
import de.zalberel.android.screens.poi.PoiDetailActivity;
import de.zalberel.android.views.bvg.BvgTripItemView;
import de.zalberel.android.views.recyclerview.BaseAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PublicTransportJobTest extends AppTest {

    @Test
    public void publicTransport() throws Exception {
        // Sets a position close to place 2009 so the trip search starts from it.
        RouteJobTest.setPosition(app, 52.492, 13.386);
        PoiDetailActivity place = RouteJobTest.openMapTab(2009);
        place.findViewById(R.id.txv_poi_bvg).performClick();
        final BvgActivity trips = TestUtil.follow(place, BvgActivity.class);
        final RecyclerView list = (RecyclerView) trips.findViewById(R.id.rcv_bvg_recycler);
        final BaseAdapter<?> adapter = (BaseAdapter<?>) list.getAdapter();
        TestUtil.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The last row is the "more" button, so more than one row means at least one trip
                // has arrived.
                return adapter.getItemCount() > 1;
            }
        });
        final int firstPage = adapter.getItemCount();
        // With the "more" row last, the last trip of the first page sits at count minus two.
        Trip last = (Trip) adapter.getItemAt(firstPage - 2);
        TestUtil.row(list, firstPage - 1).findViewById(R.id.txv_bvg_next).performClick();
        TestUtil.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return adapter.getItemCount() > firstPage;
            }
        });
        // The first trip of the new page takes the old "more" row's position and must leave after
        // the last trip of the first page.
        assertTrue(((Trip) adapter.getItemAt(firstPage - 1)).startDate.isAfter(last.startDate));
        // a later page that fails keeps the "more" row, ready for another try; the row shows its
        // own progress though the list has created a second "more" row meanwhile
        final int pages = adapter.getItemCount();
        View more = TestUtil.row(list, pages - 1).findViewById(R.id.txv_bvg_next);
        // Creates a second holder of the "more" view type, so a second "more" row view exists
        // while the first one is loading.
        adapter.createViewHolder(list, adapter.getItemViewType(pages - 1));
        String port = System.getProperty("http.proxyPort");
        ServerSocket closed = new ServerSocket(0);
        // Binding port 0 picks a free port, and closing the socket leaves nothing listening there,
        // so requests through that proxy fail.
        closed.close();
        System.setProperty("http.proxyPort", "" + closed.getLocalPort());
        try {
            more.performClick();
            // The button hides while its page is loading.
            assertFalse(more.isShown());
            TestUtil.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // Waits until either rows were added or the button shows again after the
                    // failure.
                    return adapter.getItemCount() != pages || TestUtil.row(list, pages - 1).findViewById(R.id.txv_bvg_next).isShown();
                }
            });
        } finally {
            System.setProperty("http.proxyPort", port);
        }
        // The failed load must add no rows.
        assertEquals(pages, adapter.getItemCount());

        TestUtil.row(list, 0).performClick();
        final BvgDetailActivity detail = TestUtil.follow(trips, BvgDetailActivity.class);
        RecyclerView legs = (RecyclerView) detail.findViewById(R.id.rcv_bvg_detail);
        Trip trip = (Trip) adapter.getItemAt(0);
        // Index 1 holds the leg between the walk and the ride, which is not checked here.
        assertEquals(LegType.WALK, trip.legList.get(0).type);
        assertEquals(LegType.JNY, trip.legList.get(2).type);
        // Row 0 is the first leg, the walk; its locate button opens a map row for it.
        TestUtil.row(legs, 0).findViewById(R.id.img_btn_locate_trip).performClick();
        TestUtil.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View map = detail.findViewById(R.id.map_view_bvg);
                return map != null && !RouteJobTest.map(map).getPolylines().isEmpty();
            }
        });
        List<LatLng> walk = RouteJobTest.map(detail.findViewById(R.id.map_view_bvg)).getPolylines().get(0).getPoints();
        // The drawn walk must start at the leg's origin and end at its destination, within 1e-5
        // degrees.
        assertEquals(trip.legList.get(0).latOrigin, walk.get(0).latitude, 1e-5);
        assertEquals(trip.legList.get(0).longDest, walk.get(walk.size() - 1).longitude, 1e-5);
        // the change between the two rides still shows below the map row
        assertEquals(View.VISIBLE, TestUtil.row(legs, 2).findViewById(R.id.txv_legs_interval).getVisibility());
    }

    @Test
    public void walkMapMovesAndCloses() throws Exception {
        // Builds five legs that take turns: even indexes are WALK, odd ones JNY named U1, because
        // the odd string closes the type and adds the name. For example, i = 1 gives a JNY leg
        // from lon 13.31 at 10:01 to lon 13.32 at 10:02.
        StringBuilder legs = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            legs.append(i == 0 ? "" : ",").append("{type:'").append(i % 2 == 0 ? "WALK" : "JNY',name:'U1")
                    .append("',Origin:{name:'A',lat:52.5,lon:13.3" + i + ",date:'2016-03-01',time:'10:0" + i + ":00'},")
                    .append("Destination:{name:'B',lat:52.5,lon:13.3" + (i + 1) + ",date:'2016-03-01',time:'10:0" + (i + 1) + ":00'}}");
        }
        // Wraps the legs in the LegList structure that parseTrip reads.
        Trip trip = ModelParser.parseTrip(new JSONObject("{LegList:{Leg:[" + legs + "]}}"));
        BvgDetailActivity detail = TestUtil.launch(BvgDetailActivity.class, new Intent().putExtra(BvgDetailActivity.KEY_TRIP, trip));
        RecyclerView list = (RecyclerView) detail.findViewById(R.id.rcv_bvg_detail);
        BaseAdapter<?> rows = (BaseAdapter<?>) list.getAdapter();
        TestUtil.row(list, 0).findViewById(R.id.img_btn_locate_trip).performClick();
        // The map row opens right after its leg, so six rows: five legs and one map.
        assertEquals(trip.legList.get(0), ((LegRoute) rows.getItemAt(1)).getLeg());
        TestUtil.row(list, 3).findViewById(R.id.img_btn_locate_trip).performClick();
        // Row 3 is leg 2; its locate button moves the map row rather than adding one, so the count
        // stays six.
        assertEquals(6, rows.getItemCount());
        assertEquals(trip.legList.get(2), ((LegRoute) rows.getItemAt(3)).getLeg());
        // With the map row moved, leg 1 is back at index 1.
        assertEquals(trip.legList.get(1), rows.getItemAt(1));
        // Leg 2 is now at row 2; pressing its locate button again closes the map, leaving the five
        // legs.
        TestUtil.row(list, 2).findViewById(R.id.img_btn_locate_trip).performClick();
        assertEquals(5, rows.getItemCount());
        assertEquals(trip.legList.get(3), rows.getItemAt(3));
    }

    @Test
    public void walkOnlyTripShowsNoDeparture() throws Exception {
        // Origin and destination shared by both trips; it also closes the JSON opened by each leg
        // prefix.
        String places = ",Origin:{name:'Alexanderplatz',lat:52.52,lon:13.41,date:'2016-03-01',time:'10:00:00'},"
                + "Destination:{name:'Hallesches Tor',lat:52.5,lon:13.39,date:'2016-03-01',time:'10:12:00'}}]}}";
        BvgTripItemView row = new BvgTripItemView(app);
        TextView start = (TextView) row.findViewById(R.id.txv_bvg_item_start_desc);
        row.setData(ModelParser.parseTrip(new JSONObject("{LegList:{Leg:[{type:'JNY',name:'U8'" + places)));
        // A trip with a ride shows the departure label followed by the origin name.
        assertEquals(app.getString(R.string.departure) + " Alexanderplatz", start.getText().toString());
        // the row is reused for a trip on foot
        row.setData(ModelParser.parseTrip(new JSONObject("{LegList:{Leg:[{type:'WALK'" + places)));
        // For a walk-only trip, the text set for the earlier trip must be cleared.
        assertEquals("", start.getText().toString());
    }
}
