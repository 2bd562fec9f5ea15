package de.zalberel.android.data.online;

import com.google.android.gms.maps.model.LatLng;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.zalberel.android.AppTest;
import de.zalberel.android.data.DataManager;
import de.zalberel.android.models.Category;
import de.zalberel.android.models.PoiSearchItem;
import de.zalberel.android.models.PoiSearchResult;
import de.zalberel.android.models.Quarter;
import de.zalberel.android.models.bvg.LegCat;
import de.zalberel.android.models.bvg.LegType;
import de.zalberel.android.models.bvg.Trip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class TransportAndSearchRulesTest extends AppTest {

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
        assertEquals(6, trip.legList.size());
        assertEquals(new DateTime(2016, 3, 1, 10, 0), trip.startDate);
        assertEquals(new DateTime(2016, 3, 1, 10, 58), trip.endDate);
        assertEquals(new DateTime(2016, 3, 1, 10, 40, 30), trip.legList.get(2).dateTimeDest);
        assertEquals(LegType.WALK, trip.legList.get(0).type);
        assertNull(trip.legList.get(0).category);
        assertEquals(LegCat.BUS, trip.legList.get(1).category);
        assertEquals("Bus 1", trip.legList.get(1).name);
        assertEquals(LegCat.SBAHN, trip.legList.get(2).category);
        assertEquals(LegType.JNY, trip.legList.get(3).type);
        assertEquals(LegCat.TRAM, trip.legList.get(3).category);
        assertNull(trip.legList.get(4).category);
        assertNull(trip.legList.get(5).type);
        assertNull(trip.legList.get(5).category);
        assertEquals(52.5, trip.legList.get(0).latOrigin, 0);
        assertTrue(Double.isNaN(trip.legList.get(0).latDest));
        for (String bad : new String[]{"{LegList:{Leg:[{type:'WALK',Destination:{name:'B',date:'2016-03-01',time:'10:00:00'}}]}}",
                "{LegList:{}}", "{Leg:[]}"}) {
            try {
                ModelParser.parseTrip(new JSONObject(bad));
                fail(bad);
            } catch (JSONException expected) {
            }
        }
    }

    @Test
    public void directionsParser() throws Exception {
        List<LatLng> line = ModelParser.parsePolyline(new JSONObject(
                "{routes:[{overview_polyline:{points:'_p~iF~ps|U_ulLnnqC_mqNvxq`@'}},{overview_polyline:{points:'??'}}]}"));
        assertEquals(3, line.size());
        assertEquals(38.5, line.get(0).latitude, 1e-9);
        assertEquals(-120.2, line.get(0).longitude, 1e-9);
        assertEquals(40.7, line.get(1).latitude, 1e-9);
        assertEquals(-120.95, line.get(1).longitude, 1e-9);
        assertEquals(43.252, line.get(2).latitude, 1e-9);
        assertEquals(-126.453, line.get(2).longitude, 1e-9);
        assertTrue(ModelParser.parsePolyline(new JSONObject("{routes:[]}")).isEmpty());
        assertTrue(ModelParser.parsePolyline(new JSONObject("{routes:[{overview_polyline:{points:''}}]}")).isEmpty());
        try {
            ModelParser.parsePolyline(new JSONObject("{status:'ZERO_RESULTS'}"));
            fail();
        } catch (JSONException expected) {
        }
    }

    @Test
    public void searchPagingAndHits() throws Exception {
        Quarter mitte = new Quarter();
        Quarter kreuzberg = new Quarter();
        Category food = new Category();
        Category sights = new Category();
        Map<Long, Quarter> quarters = new HashMap<>();
        quarters.put(1L, mitte);
        quarters.put(2L, kreuzberg);
        Map<Long, Category> categories = new HashMap<>();
        categories.put(10L, food);
        categories.put(20L, sights);
        PoiSearchResult result = ModelParser.parsePoiSearchResult(new JSONObject("{response:{numFound:30,start:25,docs:["
                + "{item_id:7,tm_title:['A'],is_field_top10_location_category:10,'locs_field_geoloc$latlon':'52.5,13.4'}]},"
                + "facet_counts:{facet_fields:{is_field_top10_location_quarter:{'1':4,'99':2},"
                + "is_field_top10_location_category:{'10':5}}}}"), quarters, categories);
        assertEquals(30, result.totalCount);
        assertEquals(25, result.start);
        assertEquals(1, result.count);
        PoiSearchItem item = result.items.get(0);
        assertEquals(7, item.id);
        assertEquals(10, item.categoryId);
        assertEquals(13.4, item.longitude, 0);
        assertEquals(2, result.quarterIdHits.size());
        assertEquals(4, (int) result.quarterIdHits.get(mitte));
        assertEquals(0, (int) result.quarterIdHits.get(kreuzberg));
        assertEquals(5, (int) result.categoryIdHits.get(food));
        assertEquals(0, (int) result.categoryIdHits.get(sights));

        // against the guide service: rows and start are clamped, both filters apply together
        OnlineProvider provider = (OnlineProvider) DataManager.getInstance(app).getDataProvider();
        PoiSearchResult first = provider.searchPois(null, null, 30, -1, null, 0, 0, -3);
        assertEquals(8, first.totalCount);
        assertEquals(0, first.start);
        assertEquals(1, first.items.size());
        PoiSearchResult last = provider.searchPois(null, null, 30, -1, null, 0, 5, 5);
        assertEquals(3, last.items.size());
        assertEquals(2, provider.searchPois(null, null, 30, 6, null, 0, 25, 0).totalCount);
    }
}
