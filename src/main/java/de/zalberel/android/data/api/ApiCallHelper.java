/*
 * Builds request URLs for the guide API and two outside routing services, fetches JSON over HTTP
 * and, for most GET calls, serves and stores the raw responses through the shared ApiCache.
 * makeUrl normalises the path, appends the language as a lang parameter along with any query, and
 * prefixes BASE_URL; getDataJson and postDataJson then check the cache, fall back to IOUtil for
 * the request, save the result and parse it into a JSONObject. Each endpoint picks its cache
 * lifetime: one day for categories, quarters, config and directions, and one hour for single
 * items, lists, searches and the BVG data, while hotspots, likes and push registration skip the
 * cache.
 */
package de.zalberel.android.data.api;

import android.content.Context;
import android.location.Location;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Pair;

import de.zalberel.android.core.Language;
import de.zalberel.android.util.IOUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiCallHelper {
    private static final long CACHE_TTL_NORMAL = TimeUnit.HOURS.toMillis(1);
    private static final long CACHE_TTL_LONG = TimeUnit.DAYS.toMillis(1);
    /**
     * Passed only where useCache is false, so it never reaches ApiCache.
     */
    private static final long CACHE_TTL_FOREVER = Long.MAX_VALUE;

    private static final String BASE_URL = "http://guide-api.example/api/";
    /**
     * Not final: getBvgData replaces it with any non-empty URL it is given, and every later call
     * uses the replacement.
     */
    private static String BVG_URL = "http://demo.hafas.de/openapi/vbb-proxy/trip?accessId=YOUR_ACCESS_ID";

    public static final String DIRECTIONS_DRIVING = "driving";
    public static final String DIRECTIONS_WALK = "walking";
    public static final String DIRECTIONS_CYCLE = "bicycling";
    public static final String DIRECTIONS_TRANSIT = "transit";
    private static final String DIRECTIONS_URL = "http://maps.googleapis.com/maps/api/directions/json";
    private final static DateTimeFormatter FORMATTER_BVG_DAY = DateTimeFormat.forPattern("yyyy-MM-dd");
    private final static DateTimeFormatter FORMATTER_BVG_TIME = DateTimeFormat.forPattern("HH:mm");
    private static ApiCallHelper sInstance;
    private final ApiCache mApiCache;

    private ApiCallHelper(ApiCache apiCache) {
        this.mApiCache = apiCache;
    }

    public static ApiCallHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ApiCallHelper(ApiCache.getInstance(context));
        }

        return sInstance;
    }

    private String makeUrl(String path) {
        return makeUrl(path, null, null);
    }

    private String makeUrl(String path, Language language) {
        return makeUrl(path, language, null);
    }

    /**
     * Trims one leading and one trailing slash, then adds lang to the caller's URLQuery object
     * itself, after its existing pairs; e.g. "/category/5/" with a language becomes
     * "category/5?lang=" plus the locale's language code, prefixed by BASE_URL.
     */
    private String makeUrl(String path, @Nullable Language language, @Nullable URLQuery query) {
        if (path.startsWith("/")) {
            path = path.substring(1);
        }

        if (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }

        StringBuilder builder = new StringBuilder(path);

        if (query == null) {
            query = new URLQuery();
        }

        if (language != null) {
            query.add("lang", language.getLocale().getLanguage());
        }

        // A path already holding "?" gets "&"; otherwise "?" is added even when the built query is
        // empty, so makeUrl("info") yields BASE_URL + "info?".
        if (path.contains("?")) {
            builder.append("&").append(query.build());
        } else {
            builder.append("?").append(query.build());
        }

        return BASE_URL + builder.toString();
    }

    /**
     * The full URL, including lang and query, is the cache key, so each language and each
     * parameter set is cached separately; a cache hit skips the network entirely.
     */
    private JSONObject getDataJson(String url, boolean useCache, long ttl) throws JSONException, IOException {
        byte[] response;

        if (useCache) {
            response = mApiCache.getCached(url);

            if (response != null) {
                return new JSONObject(new String(response));
            }
        }

        // An IOException from the request propagates, and nothing is cached in that case.
        response = IOUtil.doGetRequest(url);

        if (useCache) {
            mApiCache.saveToCache(url, response, ttl);
        }

        // The response bytes are decoded with the platform default charset before parsing.
        return new JSONObject(new String(response));
    }

    /**
     * Same flow as getDataJson but POSTs the JSON text; the cache key is the URL alone, not the
     * body.
     */
    private JSONObject postDataJson(String url, JSONObject json, boolean useCache, long ttl) throws JSONException, IOException {
        byte[] response;

        if (useCache) {
            response = mApiCache.getCached(url);

            if (response != null) {
                return new JSONObject(new String(response));
            }
        }

        response = IOUtil.doPostRequest(url, json.toString().getBytes());

        if (useCache) {
            mApiCache.saveToCache(url, response, ttl);
        }

        return new JSONObject(new String(response));
    }

    public JSONObject getCategories(Language language) throws JSONException, IOException {
        return getDataJson(makeUrl("info", language), true, CACHE_TTL_LONG);
    }

    public JSONObject getQuarters(Language language) throws JSONException, IOException {
        return getDataJson(makeUrl("quarter", language), true, CACHE_TTL_LONG);
    }

    public JSONObject getCategory(Language language, long categoryId) throws JSONException, IOException {
        return getDataJson(makeUrl("category/" + categoryId, language), true, CACHE_TTL_NORMAL);
    }

    public JSONObject getPoiList(Language language, long listId) throws JSONException, IOException {
        return getDataJson(makeUrl("list/" + listId, language), true, CACHE_TTL_NORMAL);
    }

    public JSONObject getPoi(Language language, long poiId) throws JSONException, IOException {
        return getDataJson(makeUrl("node/" + poiId, language), true, CACHE_TTL_NORMAL);
    }

    public JSONObject searchPoi(Language language, URLQuery query) throws JSONException, IOException {
        return getDataJson(makeUrl("search", language, query), true, CACHE_TTL_NORMAL);
    }

    public JSONObject getInspirationPois(Language language, URLQuery query) throws JSONException, IOException {
        return getDataJson(makeUrl("inspirations", language, query), true, CACHE_TTL_NORMAL);
    }

    public JSONObject getAroundMePois(Language language, URLQuery query) throws JSONException, IOException {
        return getDataJson(makeUrl("around", language, query), true, CACHE_TTL_NORMAL);
    }

    public JSONObject getHotspotPois(Language language) throws JSONException, IOException {
        return getDataJson(makeUrl("hotspots", language), false, CACHE_TTL_FOREVER);
    }

    public JSONObject getConfig(Language language) throws JSONException, IOException {
        return getDataJson(makeUrl("config", language), true, CACHE_TTL_LONG);
    }

    public JSONObject fetchLikes(JSONObject jsonObject) throws JSONException, IOException {
        // The like endpoints always send Language.GERMAN as lang, whatever the app language is.
        return postDataJson(makeUrl("likes", Language.GERMAN), jsonObject, false, CACHE_TTL_FOREVER);
    }

    public JSONObject updateLikes(JSONObject jsonObject) throws IOException, JSONException {
        return postDataJson(makeUrl("like", Language.GERMAN), jsonObject, false, CACHE_TTL_FOREVER);
    }

    public JSONObject updateUnlikes(JSONObject jsonObject) throws IOException, JSONException {
        return postDataJson(makeUrl("unlike", Language.GERMAN), jsonObject, false, CACHE_TTL_FOREVER);
    }

    /**
     * Coordinates, date and time go in as query pairs, with date and time formatted in the
     * DateTime's own zone as yyyy-MM-dd and HH:mm.
     */
    public JSONObject getBvgData(String url, double destlat, double destlong, Location origin, DateTime dateTime) throws IOException, JSONException {
        URLQuery query = new URLQuery();
        query.add("originCoordLat", Double.toString(origin.getLatitude()))
                .add("originCoordLong", Double.toString(origin.getLongitude()))
                .add("destCoordLat", Double.toString(destlat))
                .add("destCoordLong", Double.toString(destlong))
                .add("date", dateTime.toString(FORMATTER_BVG_DAY))
                .add("time", dateTime.toString(FORMATTER_BVG_TIME))
                .add("format", "json")
                .add("numB", "0");

        if (!TextUtils.isEmpty(url)) {
            BVG_URL = url;
        }

        // BVG_URL already carries a query string, hence the "&" before the built pairs.
        return getDataJson(BVG_URL + "&" + query.build(), true, CACHE_TTL_NORMAL);
    }

    public JSONObject getDirections(double destlat,
                                    double destlong,
                                    Location origin,
                                    @Nullable String mode) throws IOException, JSONException {
        URLQuery query = new URLQuery();
        // Latitude and longitude are joined as "lat,lng" for both ends, and a null or empty mode
        // falls back to driving.
        query.add("origin", origin.getLatitude() + "," + origin.getLongitude())
                .add("destination", destlat + "," + destlong)
                .add("sensor", "false")
                .add("mode", TextUtils.isEmpty(mode) ? DIRECTIONS_DRIVING : mode)
                .add("alternatives", "true");

        return getDataJson(DIRECTIONS_URL + "?" + query.build(), true, CACHE_TTL_LONG);
    }

    public JSONObject registerDeviceForPush(String deviceUID, String token) throws IOException, JSONException {
        JSONObject registerData = new JSONObject();
        registerData.put("uid", deviceUID);
        registerData.put("token", token);
        registerData.put("platform", "android");

        // Posts to BASE_URL + "register" directly, without makeUrl, so no "?" or lang is appended.
        return postDataJson(BASE_URL + "register", registerData, false, CACHE_TTL_FOREVER);
    }

    public static class URLQuery {
        /**
         * Ordered key/value pairs; duplicates are kept and emitted in insertion order.
         */
        public final List<Pair<String, String>> pairs;

        public URLQuery() {
            pairs = new ArrayList<>();
        }

        public URLQuery add(String key, String value) {
            pairs.add(new Pair<>(key, value));
            return this;
        }

        /**
         * Skips pairs whose key or value is null or empty and writes "&" only between written
         * pairs, so a=1, b="", c=3 builds "a=1&c=3" and a query with no usable pairs builds "";
         * keys and values are joined as given, without encoding.
         */
        public String build() {
            StringBuilder builder = new StringBuilder();

            int count = 0;

            for (Pair<String, String> pair : pairs) {
                if (TextUtils.isEmpty(pair.first) || TextUtils.isEmpty(pair.second)) {
                    continue;
                }

                if (count > 0) {
                    builder.append("&");
                }

                builder.append(pair.first).append("=").append(pair.second);
                count++;
            }

            return builder.toString();
        }
    }
}
