/*
 * Tests the parsing of journey JSON into a Trip, the polyline read from a directions response, and
 * how the active data provider pages and filters search results. leg() builds a single leg string
 * with unquoted keys; a null category leaves out both category and name. The trip parser takes the
 * start time from the first leg's origin and the end time from the last leg's destination, and the
 * test checks how leg types and categories map, including names that are unknown.
 */
package de.zalberel.android.data.online;

import com.google.android.gms.maps.model.LatLng;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

import de.zalberel.android.AppTest;
import de.zalberel.android.data.DataManager;
import de.zalberel.android.data.DataProvider;
import de.zalberel.android.models.PoiSearchResult;
import de.zalberel.android.models.bvg.LegCat;
import de.zalberel.android.models.bvg.LegType;
import de.zalberel.android.models.bvg.Trip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class TransportAndSearchRulesTest extends AppTest {

    /**
     * Every origin carries lat 52.5 and lon 13.3, while destinations have no coordinates, so a
     * parsed latDest is NaN.
     */
    private static String leg(String type, String cat, String from, String to) {
        return "{type:'" + type + "'," + (cat == null ? "" : "category:'" + cat + "',name:'" + cat + " 1',")
                + "Origin:{name:'A',lat:52.5,lon:13.3,date:'2016-03-01',time:'" + from + "'},"
                + "Destination:{name:'B',date:'2016-03-01',time:'" + to + "'}}";
    }

    @Test
    public void tripParser() throws Exception {
        Trip trip = ModelParser.parseTrip(new JSONObject("{ServiceDays:[],LegList:{Leg:["
                + leg("walk", null, "10:00:00", "10:05:00") + "," + leg("JNY", "Bus", "10:07:00", "10:20:00") + ","
                + leg("JNY", "S7", "10:25:00", "10:40:30") + "," + leg("jny", "str", "10:41:00", "10:50:00") + ","
                + leg("JNY", "U7", "10:51:00", "10:55:00") + "," + leg("TRSF", "s1", "10:56:00", "10:58:00") + "]}}"));
        // The start comes from the first origin at 10:00, and the end from the last destination at
        // 10:58.
        assertEquals(new DateTime(2016, 3, 1, 10, 0), trip.startDate);
        assertEquals(new DateTime(2016, 3, 1, 10, 58), trip.endDate);
        // Seconds are kept: 10:40:30 on the S7 leg.
        assertEquals(new DateTime(2016, 3, 1, 10, 40, 30), trip.legList.get(2).dateTimeDest);
        // Types match regardless of case ('jny') and 'TRSF' gives null. Categories "Bus", "S7" and
        // "str" map, while "U7" and "s1" give null.
        LegType[] types = {LegType.WALK, LegType.JNY, LegType.JNY, LegType.JNY, LegType.JNY, null};
        LegCat[] cats = {null, LegCat.BUS, LegCat.SBAHN, LegCat.TRAM, null, null};
        for (int i = 0; i < 6; i++) {
            assertEquals(types[i], trip.legList.get(i).type);
            assertEquals(cats[i], trip.legList.get(i).category);
        }
        assertEquals("Bus 1", trip.legList.get(1).name);
        assertEquals(52.5, trip.legList.get(0).latOrigin, 0);
        assertTrue(Double.isNaN(trip.legList.get(0).latDest));
        // A leg without Origin, a LegList without Leg, and a missing LegList each throw
        // JSONException.
        for (String bad : new String[]{"{LegList:{Leg:[{type:'WALK',Destination:{name:'B',date:'2016-03-01',time:'10:00:00'}}]}}",
                "{LegList:{}}", "{Leg:[]}"}) {
            try {
                ModelParser.parseTrip(new JSONObject(bad));
                fail(bad);
            } catch (JSONException e) {
            }
        }
    }

    @Test
    public void directionsParser() throws Exception {
        // only the first route is drawn
        List<LatLng> line = ModelParser.parsePolyline(new JSONObject(
                "{routes:[{overview_polyline:{points:'_p~iF~ps|U_ulLnnqC_mqNvxq`@'}},{overview_polyline:{points:'??'}}]}"));
        // Expected points of the first route only; the second route's points must not be added.
        double[] expected = {38.5, -120.2, 40.7, -120.95, 43.252, -126.453};
        assertEquals(3, line.size());
        for (int i = 0; i < 3; i++) {
            assertEquals(expected[2 * i], line.get(i).latitude, 1e-9);
            assertEquals(expected[2 * i + 1], line.get(i).longitude, 1e-9);
        }
        // No routes or an empty points string give an empty list, but a response with no routes
        // key throws.
        assertTrue(ModelParser.parsePolyline(new JSONObject("{routes:[]}")).isEmpty());
        assertTrue(ModelParser.parsePolyline(new JSONObject("{routes:[{overview_polyline:{points:''}}]}")).isEmpty());
        try {
            ModelParser.parsePolyline(new JSONObject("{status:'ZERO_RESULTS'}"));
            fail();
        } catch (JSONException e) {
        }
    }

    @Test
    public void searchPaging() throws Exception {
        // rows and start are clamped, and both filters go to the guide service together
        DataProvider provider = DataManager.getInstance(app).getDataProvider();
        // rows 0 and start -3 are raised to one row at start 0, out of eight places in category
        // 30.
        PoiSearchResult first = provider.searchPois(null, null, 30, -1, null, 0, 0, -3);
        assertEquals(8, first.totalCount);
        assertEquals(0, first.start);
        assertEquals(1, first.items.size());
        // start 5 with 5 rows out of 8 places returns the remaining 3.
        assertEquals(3, provider.searchPois(null, null, 30, -1, null, 0, 5, 5).items.size());
        // Category 30 together with quarter 6 narrows the results to 2, so both filters apply at
        // once.
        assertEquals(2, provider.searchPois(null, null, 30, 6, null, 0, 25, 0).totalCount);
    }
}
