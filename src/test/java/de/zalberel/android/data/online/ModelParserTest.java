/*
 * Checks ModelParser on hand-written JSON, using the single-quoted form that org.json accepts.
 * und() wraps values in the 'und' array that node fields use. quarters() and categories() build
 * the lookup maps that parsePoi and parsePoiSearchResult use to turn ids into names. The tests
 * cover a full place with a list and a sponsored link, a place whose optional fields are missing,
 * facet counting in a search result, and lists and config that throw JSONException when a required
 * key is missing.
 */
package de.zalberel.android.data.online;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import de.zalberel.android.AppTest;
import de.zalberel.android.core.Language;
import de.zalberel.android.models.Category;
import de.zalberel.android.models.Conf;
import de.zalberel.android.models.Poi;
import de.zalberel.android.models.PoiList;
import de.zalberel.android.models.PoiSearchResult;
import de.zalberel.android.models.Quarter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class ModelParserTest extends AppTest {

    /**
     * Joins the raw item strings with commas into {'und':[...]}. Nothing is quoted or escaped, so
     * each item must already be valid JSON.
     */
    private static String und(String... items) {
        return "{'und':[" + android.text.TextUtils.join(",", items) + "]}";
    }

    /**
     * A single known quarter, id 2. Any other quarter id in a node is unknown to the parser.
     */
    private static Map<Long, Quarter> quarters() {
        Quarter q = new Quarter();
        q.id = 2;
        q.name = "Kreuzberg";
        return Collections.singletonMap(2L, q);
    }

    private static Map<Long, Category> categories() {
        Category c = new Category();
        c.id = 10;
        c.name = "Food & Drink";
        return Collections.singletonMap(10L, c);
    }

    @Test
    public void poiWithListAndTwin() throws Exception {
        // The list object supplies listId, listName and the rating labels numbered 1 and 2.
        JSONObject list = new JSONObject("{'tid':102,'name':'Berlin cuisine','top10_rating_label_1':" + und("{'value':'Food'}")
                + ",'top10_rating_label_2':" + und("{'value':'Value'}") + "}");
        JSONObject node = new JSONObject("{'vid':2005,'tnid':1005,'title':'Markthalle','top10_rank':1"
                + ",'field_top10_location_rating_1':" + und("{'value':4.7}") + ",'field_top10_location_rating_2':" + und("{'value':4.4}")
                + ",'field_geoloc':" + und("{'lat':52.4886,'lon':13.3961}")
                + ",'field_top10_location_category':" + und("{'tid':10}") + ",'field_top10_location_quarter':" + und("{'tid':2}")
                + ",'field_top10_location_image':" + und("{'url':''}", "{'url':'http://i/1.jpg','title':'t','alt':'a'}")
                + ",'field_top10_location_op_hours_l':" + und("{'value':'Mon-Sat'}", "{'value':'Sun'}")
                + ",'field_top10_location_op_hours_v':" + und("{'value':'11:30-23:00'}", "{'value':''}")
                + ",'field_sponsored_link_integration':" + und("{'node':{'title':'Book a table','field_link':"
                + und("{'url':'http://b/1005'}") + "}}") + "}");
        // namedRatings keeps an order: the two labels come first, in their numbering, and then an
        // entry under the empty name. Rating 2 (4.4) lands under label 2, "Value".
        Poi poi = ModelParser.parsePoi(Language.ENGLISH, node, quarters(), categories(), list);
        assertEquals(2005, poi.id);
        assertEquals(1005, poi.tnid);
        assertEquals(102, poi.listId);
        assertEquals("Berlin cuisine", poi.listName);
        assertEquals(Arrays.asList("Food", "Value", ""), Arrays.asList(poi.namedRatings.keySet().toArray()).subList(0, 3));
        assertEquals(4.4f, poi.namedRatings.get("Value"), 0.001f);
        assertTrue(poi.hasLocation);
        assertEquals("Food & Drink", poi.categoryName);
        assertEquals("Kreuzberg", poi.quarterName);
        // The image entry with an empty URL is dropped, which leaves one image; that image also
        // becomes mainImage.
        assertEquals(1, poi.images.size());
        assertEquals("http://i/1.jpg", poi.mainImage.url);
        // Opening hours pair labels with values by position, and the pair whose value is empty
        // ("Sun") is left out.
        assertEquals(Collections.singletonMap("Mon-Sat", "11:30-23:00"), poi.openingHours);
        assertNull(poi.locationInfo);
        assertTrue(poi.hasBookingInfo);
        assertEquals("Book a table", poi.bookingTitle);
        assertEquals("http://b/1005", poi.bookingUrl);
    }

    @Test
    public void poiWithOptionalFieldsMissing() throws Exception {
        // With no list object passed in, the list id comes from field_top10_location_lists. The
        // geoloc here has a latitude but no longitude.
        JSONObject node = new JSONObject("{'vid':1010,'field_top10_location_lists':" + und("{'tid':201}")
                + ",'field_top10_location_quarter':" + und("{'tid':9}") + ",'field_geoloc':" + und("{'lat':52.1}")
                + ",'field_top10_location_image_main':" + und("{'url':'http://i/main.jpg'}") + "}");
        Poi poi = ModelParser.parsePoi(Language.GERMAN, node, quarters(), categories(), null);
        // A node without tnid gets -1, and without a list object the list name is empty.
        assertEquals(-1, poi.tnid);
        assertEquals(201, poi.listId);
        assertEquals("", poi.listName);
        assertTrue(poi.namedRatings.isEmpty());
        // A latitude without a longitude does not count as a location.
        assertFalse(poi.hasLocation);
        // Quarter 9 is not in the map, so the quarter name is empty rather than null.
        assertEquals("", poi.quarterName);
        assertTrue(poi.images.isEmpty());
        assertEquals("http://i/main.jpg", poi.mainImage.url);
        // Missing opening hours give null, not an empty map, and a missing booking gives an empty
        // URL.
        assertNull(poi.openingHours);
        assertFalse(poi.hasBookingInfo);
        assertEquals("", poi.bookingUrl);
        try {
            // vid is required, and a node without it throws JSONException.
            ModelParser.parsePoi(Language.GERMAN, new JSONObject("{'title':'x'}"), quarters(), categories(), null);
            fail("a node without vid");
        } catch (JSONException expected) {
        }
    }

    @Test
    public void searchResultCountsEveryKnownFacet() throws Exception {
        Map<Long, Quarter> quarters = new HashMap<>(quarters());
        Quarter mitte = new Quarter();
        mitte.id = 1;
        quarters.put(1L, mitte);
        // numFound 12 with start 10 and two docs: count is the number of docs parsed, 2.
        PoiSearchResult result = ModelParser.parsePoiSearchResult(new JSONObject("{'response':{'numFound':12,'start':10,'docs':["
                + "{'item_id':2001,'tm_title':['Café'],'locs_field_geoloc$latlon':'52.5,13.4'},{'item_id':2002}]},"
                + "'facet_counts':{'facet_fields':{'is_field_top10_location_quarter':{'2':3,'7':5},"
                + "'is_field_top10_location_category':{'10':4}}}}"), quarters, categories());
        assertEquals(2, result.count);
        // The latlon string "52.5,13.4" is split at the comma, with the longitude second. A doc
        // without it has no location.
        assertEquals(13.4, result.items.get(0).longitude, 0);
        assertTrue(result.items.get(0).hasLocation);
        assertFalse(result.items.get(1).hasLocation);
        // Quarter facets are counted only for known quarters. Unknown id 7 is dropped, while Mitte
        // is known but absent from the facets and gets 0, which leaves 2 entries.
        assertEquals(2, result.quarterIdHits.size());
        assertEquals(3, (int) result.quarterIdHits.get(quarters.get(2L)));
        assertEquals(0, (int) result.quarterIdHits.get(mitte));
        assertEquals(4, (int) result.categoryIdHits.values().iterator().next());
    }

    @Test
    public void listsAndConfigNeedTheirRequiredParts() throws Exception {
        // The parent category tid becomes categoryId, published value 1 becomes true, and a
        // missing promoted field gives false.
        PoiList list = ModelParser.parsePoiList(new JSONObject("{'tid':101,'top10_category_parent':" + und("{'tid':10}")
                + ",'field_top10_list_published':" + und("{'value':1}") + "}"));
        assertEquals(10, list.categoryId);
        assertTrue(list.published);
        assertFalse(list.promoted);
        Conf conf = ModelParser.parseConfig(new JSONObject("{'taxi_url':'http://taxi','additional_categories':"
                + "[{'id':'hotspots','icon':'http://i/h.png'}],'info_pages':{'1':{'title':'Imprint'}}}"));
        assertEquals("http://i/h.png", conf.extraCats.get(0).icon.url);
        assertEquals("Imprint", conf.mInfoPages.get(0).title);
        try {
            // top10_category_parent is required for a list.
            ModelParser.parsePoiList(new JSONObject("{'tid':101,'name':'Cafés'}"));
            fail("a list without parent category");
        } catch (JSONException expected) {
        }
        try {
            // info_pages is required for the config, even when additional_categories is present.
            ModelParser.parseConfig(new JSONObject("{'additional_categories':[]}"));
            fail("a config without info pages");
        } catch (JSONException expected) {
        }
    }
}
