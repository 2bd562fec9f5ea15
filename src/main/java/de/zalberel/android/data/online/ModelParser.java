/*
 * Static functions that turn org.json objects into the app's model types: categories, poi lists,
 * pois, quarters, search results, config, trips with their legs, polylines and install packages.
 * Most nested fields sit in an object whose "und" array holds the entries. optUndArrayFirstItem
 * and optUndArrayKeyAndValues read these, so missing data becomes empty strings, zeros, empty
 * objects or null maps instead of exceptions. Ids and structural fields are read with get* and
 * throw JSONException when absent. parsePoi and parsePoiSearchResult look names and hit counts up
 * in quarter and category maps, so those maps must be parsed and filled first.
 */
package de.zalberel.android.data.online;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;

import de.zalberel.android.core.Language;
import de.zalberel.android.data.offline.models.InstallPackage;
import de.zalberel.android.models.Category;
import de.zalberel.android.models.Conf;
import de.zalberel.android.models.Image;
import de.zalberel.android.models.Poi;
import de.zalberel.android.models.PoiList;
import de.zalberel.android.models.PoiSearchItem;
import de.zalberel.android.models.PoiSearchResult;
import de.zalberel.android.models.Quarter;
import de.zalberel.android.models.bvg.Leg;
import de.zalberel.android.models.bvg.LegCat;
import de.zalberel.android.models.bvg.LegType;
import de.zalberel.android.models.bvg.Trip;
import de.zalberel.android.util.IOUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModelParser {

    private static final DateTimeFormatter BVG_DATE_FORMATTER = DateTimeFormat.forPattern("YYYY-MM-dd");
    /**
     * Parses the string parseLeg builds by joining a date and a time with one space, so the two
     * source fields must be year-month-day and hour:minute:second.
     */
    private static final DateTimeFormatter BVG_DATETIME_FORMATTER = DateTimeFormat.forPattern("YYYY-MM-dd HH:mm:ss");

    /**
     * Extracts the first item from an array represented by
     * {@code jsonObject.get(nameOfArray).get("und")}.
     */
    private static JSONObject optUndArrayFirstItem(JSONObject jsonObject, String nameOfArray) {
        // Never returns null. A null object, an empty name, an absent field, a missing or empty
        // und array, or a non-object first element each yields a fresh empty JSONObject, so
        // callers can chain optString or optLong and get their defaults. For example,
        // {"body":{"und":[]}} gives {} for "body".
        JSONObject item = null;
        if (jsonObject != null && !TextUtils.isEmpty(nameOfArray)) {
            JSONObject arrayObject = jsonObject.optJSONObject(nameOfArray);
            if (arrayObject == null) {
                item = new JSONObject();
            } else {
                JSONArray und = arrayObject.optJSONArray("und");
                if (und == null || und.length() < 1) {
                    item = new JSONObject();
                } else {
                    item = und.optJSONObject(0);
                    if (item == null) {
                        item = new JSONObject();
                    }
                }
            }
        } else {
            item = new JSONObject();
        }
        return item;
    }

    /**
     * Extracts keys and values from two arrays and packs them into a {@link HashMap}.
     */
    private static HashMap optUndArrayKeyAndValues(JSONObject jsonObject,
            String keyArrayName,
            String valueArrayName) throws JSONException {
        // An insertion-ordered map, so entries keep the order of the key array; the cast to
        // HashMap on return holds because LinkedHashMap extends HashMap.
        Map res = new LinkedHashMap();
        if (jsonObject == null
                || TextUtils.isEmpty(keyArrayName)
                || TextUtils.isEmpty(valueArrayName)) {
            // Unlike optUndArrayFirstItem, this reports missing input as null rather than an empty
            // container, so poi.locationInfo and poi.openingHours can be null.
            res = null;
        } else {
            JSONObject keyArrayObject = jsonObject.optJSONObject(keyArrayName);
            if (keyArrayObject == null) {
                res = null;
            } else {
                JSONArray keyArray = keyArrayObject.optJSONArray("und");
                if (keyArray == null || keyArray.length() < 1) {
                    res = null;
                } else {
                    JSONObject valueArrayObject = jsonObject.optJSONObject(valueArrayName);
                    if (valueArrayObject == null) {
                        res = null;
                    } else {
                        JSONArray valueArray = valueArrayObject.optJSONArray("und");
                        if (valueArray == null || valueArray.length() < 1) {
                            res = null;
                        } else {
                            // -------------------------------------
                            // all fast checks passed, start parsing
                            // -------------------------------------
                            for (int i = 0; i < keyArray.length(); i++) {
                                JSONObject key = keyArray.optJSONObject(i);
                                JSONObject value = valueArray.optJSONObject(i);
                                if (key == null || value == null) {
                                    continue;
                                }
                                String keyStr = key.optString("value", "");
                                String valueStr = value.optString("value", "");
                                if (!TextUtils.isEmpty(keyStr) && !TextUtils.isEmpty(valueStr)) {
                                    res.put(keyStr, valueStr);
                                }
                            }
                        }
                    }
                }
            }
        }
        return (HashMap)res;
    }

    public static Category parseCategory(JSONObject json) throws JSONException {
        Category cat = new Category();
        // tid is the only required field, and without it getLong throws JSONException. Every other
        // field falls back to an empty string or 0.
        cat.id = json.getLong("tid");
        cat.name = json.optString("name", "");
        cat.description = json.optString("description", "");
        cat.weight = json.optInt("weight");
        cat.shareUrl = json.optString("top10_category_share_url", "");

        // image and icon are always non-null Image objects; when their field is missing, url,
        // title and alt are empty strings.
        JSONObject imgJSON = optUndArrayFirstItem(json, "field_top10_category_image");

        cat.image = new Image();
        cat.image.url = imgJSON.optString("url", "");
        cat.image.title = imgJSON.optString("title", "");
        cat.image.alt = imgJSON.optString("alt", "");

        JSONObject iconJSON = optUndArrayFirstItem(json, "field_app_icon");
        cat.icon = new Image();
        cat.icon.url = iconJSON.optString("url", "");
        cat.icon.title = iconJSON.optString("title", "");
        cat.icon.alt = iconJSON.optString("alt", "");
        return cat;
    }

    public static PoiList parsePoiList(JSONObject json) throws JSONException {
        PoiList poiList = new PoiList();
        poiList.id = json.getLong("tid");
        poiList.name = json.optString("name", "");
        poiList.description = json.optString("description", "");
        poiList.weight = json.optInt("weight", 0);
        // This field is required. When the parent is missing, optUndArrayFirstItem returns an
        // empty object and getLong on it throws JSONException.
        poiList.categoryId =
                optUndArrayFirstItem(json, "top10_category_parent")
                        .getLong("tid");
        JSONObject imgJSON = optUndArrayFirstItem(json, "field_top10_list_image");
        poiList.image = new Image();
        poiList.image.url = imgJSON.optString("url", "");
        poiList.image.title = imgJSON.optString("title", "");
        poiList.image.alt = imgJSON.optString("alt", "");
        // The flags are stored as numbers, and any value above 0 counts as true. A missing or
        // non-numeric value reads as 0, which gives false.
        int pubVal = optUndArrayFirstItem(json, "field_top10_list_published").optInt("value", 0);
        poiList.published = pubVal > 0;
        int promoVal = optUndArrayFirstItem(json, "field_top10_list_promoted").optInt("value", 0);
        poiList.promoted = promoVal > 0;
        poiList.shareUrl = json.optString("top10_list_share_url", "");
        return poiList;
    }

    public static Poi parsePoi(
            Language language,
            JSONObject json,
            Map<Long, Quarter> quarterMap,
            Map<Long, Category> categorieMap,
            @Nullable JSONObject listJSON)
            throws JSONException {
        Poi poi = new Poi();
        poi.language = language;

        // The poi id comes from vid and is required; tnid falls back to -1 when absent.
        poi.id = json.getLong("vid");
        poi.tnid = json.optLong("tnid", -1);
        poi.name = json.optString("title", "");

        JSONObject temp = optUndArrayFirstItem(json, "body");
        poi.description = temp.optString("value", "");

        temp = optUndArrayFirstItem(json, "field_top10_location_address");
        poi.address = temp.optString("value", "");

        temp = optUndArrayFirstItem(json, "field_top10_location_phone");
        poi.phone = temp.optString("value", "");

        temp = optUndArrayFirstItem(json, "field_top10_location_email");
        poi.email = temp.optString("value", "");

        temp = optUndArrayFirstItem(json, "field_top10_location_www");
        poi.website = temp.optString("value", "");

        poi.rank = json.optInt("top10_rank", 0);

        temp = optUndArrayFirstItem(json, "field_top10_location_rating");
        // Read as a double, 0 when missing, then narrowed to float.
        poi.poiRating = (float)temp.optDouble("value", 0);

        temp = optUndArrayFirstItem(json, "field_top10_seo_page_description");
        poi.shortDescription = temp.optString("value", "");

        // ---------------------------------------
        // extract rating descriptions and values
        // ---------------------------------------
        // use the "list_related" object if present, otherwise the given list JSON
        JSONObject listRelated = json.optJSONObject("list_related");
        if (listRelated == null) {
            listRelated = listJSON;
        }

        // Always created, so namedRatings is empty rather than null when no list data is
        // available.
        poi.namedRatings = new LinkedHashMap<>();
        if (listRelated != null) {
            poi.listName = listRelated.optString("name");
            poi.listId = listRelated.optLong("tid");

            // Each label comes from the list object and its value from the poi itself, paired by
            // number. Labels are map keys, so missing labels all map to the empty string and each
            // later rating replaces the earlier one. For example, with only label 1 present the
            // result is {label1=r1, ""=r4}.
            temp = optUndArrayFirstItem(listRelated, "top10_rating_label_1");
            JSONObject rating_1 = optUndArrayFirstItem(json, "field_top10_location_rating_1");
            poi.namedRatings.put(temp.optString("value", ""), (float)rating_1.optDouble(
                    "value", 0));

            temp = optUndArrayFirstItem(listRelated, "top10_rating_label_2");
            JSONObject rating_2 = optUndArrayFirstItem(json, "field_top10_location_rating_2");
            poi.namedRatings.put(temp.optString("value", ""), (float)rating_2.optDouble(
                    "value", 0));

            temp = optUndArrayFirstItem(listRelated, "top10_rating_label_3");
            JSONObject rating_3 = optUndArrayFirstItem(json, "field_top10_location_rating_3");
            poi.namedRatings.put(temp.optString("value", ""), (float)rating_3.optDouble(
                    "value", 0));

            temp = optUndArrayFirstItem(listRelated, "top10_rating_label_4");
            JSONObject rating_4 = optUndArrayFirstItem(json, "field_top10_location_rating_4");
            poi.namedRatings.put(temp.optString("value", ""), (float)rating_4.optDouble(
                    "value", 0));
        } else {
            // Without list data, the list id is taken from the poi's own list field (0 if missing,
            // the optLong default) and the list name is left empty.
            temp = optUndArrayFirstItem(json, "field_top10_location_lists");
            poi.listId = temp.optLong("tid");
            poi.listName = "";
        }

        // ---------------------------------------
        // extract location info
        // ---------------------------------------
        temp = optUndArrayFirstItem(json, "field_geoloc");
        // Coordinates default to 0. hasLocation is set only when both the lat and lon keys exist,
        // which is what tells a real 0,0 position from a missing one.
        poi.latitude = temp.optDouble("lat", 0);
        poi.longitude = temp.optDouble("lon", 0);
        poi.hasLocation = temp.has("lat") && temp.has("lon");

        temp = optUndArrayFirstItem(json, "field_top10_location_category");
        poi.categoryId = temp.optLong("tid");
        // categorieMap must be filled before parsing. An id it does not contain, including the
        // default 0, leaves categoryName empty while categoryId keeps the parsed value.
        if (categorieMap.containsKey(poi.categoryId)) {
            poi.categoryName = categorieMap.get(poi.categoryId).name;
        } else {
            poi.categoryName = "";
        }

        // ---------------------------------------
        // extract poi images
        // ---------------------------------------
        poi.images = new ArrayList<>();
        JSONObject imgs = json.optJSONObject("field_top10_location_image");
        if (imgs != null) {
            JSONArray undArray = imgs.optJSONArray("und");
            if (undArray != null && undArray.length() > 0) {
                // Entries that are not objects or have an empty url are skipped, so images holds
                // only entries with a url, in source order.
                for (int i = 0; i < undArray.length(); i++) {
                    JSONObject img = undArray.optJSONObject(i);
                    if (img == null) {
                        continue;
                    }
                    if (TextUtils.isEmpty(img.optString("url"))) {
                        continue;
                    }
                    Image image = new Image();
                    image.url = img.optString("url", "");
                    image.title = img.optString("title", "");
                    image.alt = img.optString("alt", "");
                    poi.images.add(image);
                }
            }
        }
        if (poi.images.size() > 0) {
            // use the first image as the main image
            poi.mainImage = poi.images.get(0);
        } else {
            // load the main image in case the others have been not filled
            JSONObject imgMainObj = optUndArrayFirstItem(json, "field_top10_location_image_main");
            // The fallback main image is always a non-null Image, with empty strings when this
            // field is missing too.
            poi.mainImage = new Image();
            poi.mainImage.url = imgMainObj.optString("url", "");
            poi.mainImage.title = imgMainObj.optString("title", "");
            poi.mainImage.alt = imgMainObj.optString("alt", "");
        }

        // Labels and values come from two parallel fields, paired as optUndArrayKeyAndValues
        // describes. The map is null when either field is missing or empty.
        poi.locationInfo =
                optUndArrayKeyAndValues(
                        json,
                        "field_top10_location_infos_l",
                        "field_top10_location_infos_v");

        poi.openingHours =
                optUndArrayKeyAndValues(
                        json,
                        "field_top10_location_op_hours_l",
                        "field_top10_location_op_hours_v");

        poi.shareUrl = json.optString("top10_location_share_url", "");

        JSONObject quarterObject = optUndArrayFirstItem(json, "field_top10_location_quarter");
        // -1 marks a missing quarter. When the id is absent or unknown to quarterMap, quarterId is
        // not assigned and only quarterName is reset to empty.
        long quarterId = quarterObject.optLong("tid", -1);
        if (quarterId > -1 && quarterMap.containsKey(quarterId)) {
            poi.quarterId = quarterId;
            poi.quarterName = quarterMap.get(quarterId).name;
        } else {
            poi.quarterName = "";
        }

        JSONObject bookingRoot = optUndArrayFirstItem(json, "field_sponsored_link_integration");
        // Booking data exists only when the first entry carries a node object. Otherwise every
        // booking field is given an empty value, so callers never see null there.
        JSONObject bookingNode = bookingRoot.optJSONObject("node");
        if (bookingNode == null) {
            poi.hasBookingInfo = false;
            poi.bookingImg = new Image();
            poi.bookingTitle = "";
            poi.bookingSubtitle = "";
            poi.bookingUrl = "";
        } else {
            poi.hasBookingInfo = true;
            poi.bookingTitle = bookingNode.optString("title");

            temp = optUndArrayFirstItem(bookingNode, "field_beschreibung");
            poi.bookingSubtitle = temp.optString("value", "");

            temp = optUndArrayFirstItem(bookingNode, "field_logo");
            poi.bookingImg = new Image();
            poi.bookingImg.url = temp.optString("url", "");
            poi.bookingImg.alt = temp.optString("alt", "");
            poi.bookingImg.title = temp.optString("title", "");

            // The booking link is the url of the first field_link entry, and it is empty when
            // absent.
            temp = optUndArrayFirstItem(bookingNode, "field_link");
            poi.bookingUrl = temp.optString("url", "");
        }
        return poi;
    }

    public static Quarter parseQuarter(JSONObject json) throws JSONException {
        Quarter q = new Quarter();
        // tid is required; name and weight default to an empty string and 0.
        q.id = json.getLong("tid");
        q.name = json.optString("name", "");
        q.weight = json.optInt("weight", 0);
        return q;
    }

    public static PoiSearchItem parsePoiSearchItem(JSONObject json)
            throws JSONException {
        PoiSearchItem item = new PoiSearchItem();

        // item_id is required. The text fields arrive as arrays, and only index 0 is read, so a
        // missing array or element gives an empty string.
        item.id = json.getLong("item_id");

        JSONArray temp;
        temp = json.optJSONArray("tm_title");
        item.name = (temp == null) ? "" : temp.optString(0, "");

        item.rating = (float)json.optDouble("fs_field_top10_location_rating", 0);

        temp = json.optJSONArray("tm_field_top10_location_category$name");
        item.categoryName = (temp == null) ? "" : temp.optString(0, "");
        item.categoryId = json.optLong("is_field_top10_location_category");

        temp = json.optJSONArray("tm_field_top10_location_quarter$name");
        item.quarterName = (temp == null) ? "" : temp.optString(0, "");

        temp = json.optJSONArray("tm_field_top10_location_lists$name");
        item.listName = (temp == null) ? "" : temp.optString(0, "");

        temp = json.optJSONArray("tm_field_top10_location_image_main$file$url");
        if (temp != null) {
            item.imageUrl = temp.optString(0, "");
        } else {
            item.imageUrl = "";
        }

        // The location is one "lat,lon" string. When the field is absent, the "0,0" default yields
        // 0 and 0. A value that does not split into exactly two parts leaves the coordinates
        // untouched. Non-numeric parts throw NumberFormatException, not JSONException. For
        // example, "52.5,13.4" gives 52.5 and 13.4.
        String[] coords = json.optString("locs_field_geoloc$latlon", "0,0").split(",");
        if (coords.length == 2) {
            item.latitude = Double.parseDouble(coords[0]);
            item.longitude = Double.parseDouble(coords[1]);
        }
        item.hasLocation = json.has("locs_field_geoloc$latlon");
        return item;
    }

    public static PoiSearchResult parsePoiSearchResult(
            JSONObject json,
            Map<Long, Quarter> quarterMap,
            Map<Long, Category> categoryMap)
            throws JSONException {
        PoiSearchResult result = new PoiSearchResult();
        result.items = new ArrayList<>();
        result.categoryIdHits = new HashMap<>();
        result.quarterIdHits = new HashMap<>();

        // response, numFound, start and docs are required, and a missing one throws JSONException.
        // count is the number of docs returned here, while totalCount is copied from numFound.
        JSONObject jsonResponse = json.getJSONObject("response");
        result.totalCount = jsonResponse.getInt("numFound");
        result.start = jsonResponse.getInt("start");

        JSONArray jsonDocs = jsonResponse.getJSONArray("docs");
        result.count = jsonDocs.length();
        for (int i = 0; i < jsonDocs.length(); i++) {
            // A doc without item_id throws and aborts the whole result.
            result.items.add(parsePoiSearchItem(jsonDocs.getJSONObject(i)));
        }

        // Facet data is optional. Each missing level yields null, and then every hit map is filled
        // with zeros taken from the given maps alone.
        JSONObject jsonFacetCounts = json.optJSONObject("facet_counts");
        JSONObject jsonFacetFields = (jsonFacetCounts == null)
                ? null
                : jsonFacetCounts.optJSONObject("facet_fields");

        JSONObject jsonIsTidQuarters = (jsonFacetFields == null)
                ? null
                : jsonFacetFields.optJSONObject("is_field_top10_location_quarter");

        JSONObject jsonIsTidCategories = (jsonFacetFields == null)
                ? null
                : jsonFacetFields.optJSONObject("is_field_top10_location_category");

        // for each quarter we have read in, fill the id hits list (which basically tells
        // us how many hits there are for this quarter). But we must be sure to fill each
        // quarter we have read in, even if there is no entry on search side.

        Set<Long> quarterIds = new HashSet<>(quarterMap.keySet());

        if (jsonIsTidQuarters != null) {
            Iterator<String> keys = jsonIsTidQuarters.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Facet keys are ids written as strings, and a non-numeric key throws
                // NumberFormatException. Ids not in quarterMap are ignored. For example, quarters
                // {1,2,3} with facets {"1":5,"9":2} give {Q1=5, Q2=0, Q3=0}.
                long qId = Long.parseLong(key);
                // if no entry (quarter by id) before, we just add the quarter with
                // count 0 at the end of the loop. so try to find the entry in the
                // "quarter-to-query" dict
                if (quarterIds.contains(qId)) {
                    // Hits are keyed by the Quarter object taken from the map, not by its id.
                    result.quarterIdHits.put(quarterMap.get(qId),
                            jsonIsTidQuarters.optInt(key, 0));
                    quarterIds.remove(qId);
                }
            }
        }

        // fill the rest, if there is no hit available from the json search result
        for (Long qId : quarterIds) {
            result.quarterIdHits.put(quarterMap.get(qId), 0);
        }

        Set<Long> categoryIds = new HashSet<>(categoryMap.keySet());
        if (jsonIsTidCategories != null) {
            Iterator<String> keys = jsonIsTidCategories.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Same scheme as for quarters: known ids take their facet count, unknown ids are
                // dropped, and every category in categoryMap ends up with an entry.
                long catgId = Long.parseLong(key);

                // add the category hit for this key if an entry can be found in
                // the already present category map
                if (categoryIds.contains(catgId)) {
                     result.categoryIdHits.put(
                                     categoryMap.get(catgId),
                                     jsonIsTidCategories.optInt(key, 0));
                    categoryIds.remove(catgId);
                }
            }
        }

        // fill the rest, if there is no hit available from the json search result
        for (Long catgId : categoryIds) {
            result.categoryIdHits.put(categoryMap.get(catgId), 0);
        }

        return result;
    }

    public static Conf parseConfig(JSONObject json) throws JSONException {
        Conf conf = new Conf();
        // app_version defaults to 0, and the two URLs default to empty strings.
        conf.appVersion = json.optInt("app_version", 0);
        conf.bvgUrl = json.optString("vbb_base_url");
        conf.taxiUrl = json.optString("taxi_url");

        conf.extraCats = new ArrayList<>();
        // additional_categories and info_pages are required and throw when missing, as does any
        // element in them that is not an object.
        JSONArray catsJSON = json.getJSONArray("additional_categories");
        for (int i = 0; i < catsJSON.length(); i++) {
            JSONObject catJSON = catsJSON.getJSONObject(i);
            Conf.ExtraCat cat = new Conf.ExtraCat();
            cat.identifier = catJSON.optString("id", "");
            cat.name = catJSON.optString("name", "");
            cat.title = catJSON.optString("title", "");
            cat.description = catJSON.optString("description", "");

            cat.icon = new Image();
            // icon and image arrive as plain URL strings, so alt and title are set to empty.
            cat.icon.url = catJSON.optString("icon", "");
            cat.icon.alt = "";
            cat.icon.title = "";

            cat.image = new Image();
            cat.image.url = catJSON.optString("image", "");
            cat.image.alt = "";
            cat.image.title = "";
            conf.extraCats.add(cat);
        }

        conf.mInfoPages = new ArrayList<>();
        JSONObject infosJSON = json.getJSONObject("info_pages");
        // The page keys are not stored; pages are added in the order the object's key iterator
        // returns them.
        Iterator<String> iterator = infosJSON.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            JSONObject infoJSON = infosJSON.getJSONObject(key);
            Conf.InfoPage info = new Conf.InfoPage();
            info.title = infoJSON.optString("title", "");
            info.body = infoJSON.optString("body", "");
            conf.mInfoPages.add(info);
        }
        return conf;
    }

    public static Trip parseTrip(JSONObject json) throws JSONException {
        Trip trip = new Trip();
        // service days are read but not used
        json.optJSONArray("ServiceDays");
        trip.legList = new ArrayList<>();

        // LegList must hold a Leg array or parsing throws; elements that are not objects are
        // skipped.
        JSONArray jsonLegList = json.getJSONObject("LegList").getJSONArray("Leg");
        for (int i = 0; i < jsonLegList.length(); i++) {
            JSONObject jsonLeg = jsonLegList.optJSONObject(i);
            if (jsonLeg == null) {
                continue;
            }

            Leg leg = parseLeg(jsonLeg);
            // Start and end dates are taken by array position, so if the first or last element is
            // not an object the matching date stays unset. A single leg supplies both the start
            // and the end.
            if (i == 0) {
                trip.startDate = leg.dateTimeOrigin;
            }
            if (i == jsonLegList.length() - 1) {
                trip.endDate = leg.dateTimeDest;
            }
            trip.legList.add(leg);
        }
        return trip;
    }

    private static Leg parseLeg(JSONObject jsonLeg) throws JSONException {
        Leg leg = new Leg();
        // LegType and LegCat map type and category from strings; a missing value is passed on as
        // an empty string.
        leg.type = LegType.getLegType(jsonLeg.optString("type"));
        leg.category = LegCat.getLegCategory(jsonLeg.optString("category"));
        leg.name = jsonLeg.optString("name", "");

        JSONObject jsonOrigin = jsonLeg.getJSONObject("Origin");
        JSONObject jsonDest = jsonLeg.getJSONObject("Destination");

        // Station names, dates and times are required and throw when missing. Coordinates use
        // optDouble without a fallback, so a missing one becomes NaN.
        leg.nameOrigin = jsonOrigin.getString("name");
        leg.nameDest = jsonDest.getString("name");
        leg.latOrigin = jsonOrigin.optDouble("lat");
        leg.latDest = jsonDest.optDouble("lat");
        leg.longOrigin = jsonOrigin.optDouble("lon");
        leg.longDest = jsonDest.optDouble("lon");

        // create date objects and parse the dates
        String origStr = jsonOrigin.getString("date") + " " + jsonOrigin.getString("time");
        // The date and time are joined with one space to match BVG_DATETIME_FORMATTER. A string
        // that does not fit makes DateTime.parse throw IllegalArgumentException rather than
        // JSONException.
        leg.dateTimeOrigin = DateTime.parse(origStr, BVG_DATETIME_FORMATTER);

        String destStr = jsonDest.getString("date") + " " + jsonDest.getString("time");
        leg.dateTimeDest = DateTime.parse(destStr, BVG_DATETIME_FORMATTER);

        return leg;
    }

    public static List<LatLng> parsePolyline(JSONObject directionsJson) throws JSONException {
        // routes is required, and only the first route's overview_polyline is decoded. The result
        // is an empty list, not null, when there are no routes or no points.
        JSONArray routes = directionsJson.getJSONArray("routes");
        List<LatLng> latLngList = new ArrayList<>();
        if (routes.length() > 0) {
            JSONObject overviewPolyJson = routes.getJSONObject(0).optJSONObject("overview_polyline");
            if (overviewPolyJson != null) {
                String enc = overviewPolyJson.optString("points");
                if (!TextUtils.isEmpty(enc)) {
                    // contains encoded polyline data, decode
                    latLngList.addAll(IOUtil.decodePolyline(enc));
                }
            }
        }
        return latLngList;
    }

    public static InstallPackage parseInstallPackage(JSONObject jsonObject) throws JSONException {
        InstallPackage installPackage = new InstallPackage();
        // All four fields are required. The timestamp goes through DateTime.parse without a
        // formatter, so it must be in ISO 8601 form.
        installPackage.id = jsonObject.getString("id");
        installPackage.timestamp = DateTime.parse(jsonObject.getString("timestamp"));
        installPackage.url = jsonObject.getString("url");
        installPackage.size = jsonObject.getLong("size");
        return installPackage;
    }

}
