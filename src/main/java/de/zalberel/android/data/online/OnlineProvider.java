/*
 * Loads categories, quarters, POI lists, single POIs, search pages and app config from the web API
 * for one language, and turns each JSON reply into model objects with ModelParser. Most replies
 * carry their payload under "data". The inspiration and around-me pages carry theirs under
 * "response". Every method that parses full POIs first requests the whole category and quarter
 * lists to build id lookup maps, so each such call makes extra requests. Like counts come from a
 * separate request and then get unsynced local likes laid over them, while favorites and liking
 * only touch the local store.
 */
package de.zalberel.android.data.online;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import de.zalberel.android.core.App;
import de.zalberel.android.core.Language;
import de.zalberel.android.data.DataProvider;
import de.zalberel.android.data.api.ApiCallHelper;
import de.zalberel.android.data.api.ApiCallHelper.URLQuery;
import de.zalberel.android.data.local.LocalDataStore;
import de.zalberel.android.data.local.LocalProvider;
import de.zalberel.android.data.local.SyncProvider;
import de.zalberel.android.data.local.models.Favorite;
import de.zalberel.android.data.offline.OfflineProvider;
import de.zalberel.android.models.Category;
import de.zalberel.android.models.Conf;
import de.zalberel.android.models.Poi;
import de.zalberel.android.models.PoiList;
import de.zalberel.android.models.PoiSearchItem;
import de.zalberel.android.models.PoiSearchResult;
import de.zalberel.android.models.Quarter;
import de.zalberel.android.models.ResultPage;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An online implementation of the "DataProvider" interface. That is, it fetches data from the web.
 * 
 * @see de.zalberel.android.data.DataProvider
 */
public class OnlineProvider implements DataProvider {
    /**
     * Cache of one provider per language, filled lazily by getInstance and never cleared, so every
     * caller asking for the same language shares one instance.
     */
    private static final Map<Language, OnlineProvider> sInstances =
            new HashMap<Language, OnlineProvider>();

    private final ApiCallHelper mApiCallHelper;
    private final SyncProvider mSyncProvider;
    /**
     * Declared as LocalProvider, but getInstance always passes the same LocalDataStore object that
     * also serves as mSyncProvider.
     */
    private final LocalProvider mLocalProvider;
    private final Context mContext;
    private final Language mLanguage;

    private OnlineProvider(Context context, Language language, ApiCallHelper apiCallHelper,
            LocalDataStore localProvider, SyncProvider syncProvider) {
        mApiCallHelper = apiCallHelper;
        mLocalProvider = localProvider;
        mSyncProvider = syncProvider;
        mContext = context;
        mLanguage = language;
    }

    /**
     * Stores the application context rather than the passed one, because the instance outlives the
     * caller in the static cache. Only the first call for a language decides the helpers the
     * instance uses.
     */
    public static OnlineProvider getInstance(Context context, Language language) {
        OnlineProvider provider = sInstances.get(language);
        if (provider == null) {
            provider = new OnlineProvider(context.getApplicationContext(), language,
                    ApiCallHelper.getInstance(context),
                    LocalDataStore.getInstance(context, language),// local provider should be there for
                                                                  // liking
                    LocalDataStore.getInstance(context, language));

            sInstances.put(language, provider);
        }

        return provider;
    }

    /**
     * Each value under "data" is parsed as a category and the keys themselves are ignored, so the
     * list order follows the JSON object's key iteration.
     */
    @Override
    public List<Category> getCategories() throws Exception {
        JSONObject response = mApiCallHelper.getCategories(mLanguage);

        List<Category> output = new ArrayList<Category>();

        JSONObject data = response.getJSONObject("data");
        Iterator<String> keys = data.keys();

        while (keys.hasNext()) {
            String key = keys.next();
            JSONObject json = data.getJSONObject(key);

            Category model = ModelParser.parseCategory(json);
            output.add(model);
        }

        return output;
    }

    /**
     * Same walk as getCategories. These quarters later back getQuarterIdMap, so every POI-parsing
     * method repeats this request.
     */
    @Override
    public List<Quarter> getQuarters() throws Exception {
        JSONObject response = mApiCallHelper.getQuarters(mLanguage);

        List<Quarter> output = new ArrayList<Quarter>();

        JSONObject data = response.getJSONObject("data");
        Iterator<String> keys = data.keys();

        while (keys.hasNext()) {
            String key = keys.next();
            JSONObject json = data.getJSONObject(key);

            Quarter model = ModelParser.parseQuarter(json);
            output.add(model);
        }

        return output;
    }

    /**
     * Shares the category request with getListsForCategory, but reads only data.category from it.
     */
    @Override
    public Category getCategoryForId(long catId) throws Exception {
        JSONObject data = mApiCallHelper.getCategory(mLanguage, catId)
            .getJSONObject("data")
            .getJSONObject("category");

        return ModelParser.parseCategory(data);
    }

    /**
     * Reads data.lists from the category reply, where each value is one list object keyed by an id
     * that is not used here.
     */
    @Override
    public List<PoiList> getListsForCategory(long catId) throws Exception {
        JSONObject lists = mApiCallHelper.getCategory(mLanguage, catId)
            .getJSONObject("data")
            .getJSONObject("lists");

        List<PoiList> output = new ArrayList<PoiList>();

        Iterator<String> keys = lists.keys();

        while (keys.hasNext()) {
            String key = keys.next();
            JSONObject json = lists.getJSONObject(key);

            PoiList poiList = ModelParser.parsePoiList(json);
            output.add(poiList);
        }

        return output;
    }

    @Override
    public PoiList getPoiListForId(long listId) throws Exception {
        JSONObject data = mApiCallHelper.getPoiList(mLanguage, listId)
            .getJSONObject("data")
            .getJSONObject("list");

        return ModelParser.parsePoiList(data);
    }

    /**
     * The list's own JSON (data.list) is handed to the parser along with each POI under data.node,
     * together with freshly fetched quarter and category maps. One call therefore makes three
     * requests.
     */
    @Override
    public List<Poi> getPoisForList(long listId) throws Exception {
        JSONObject data = mApiCallHelper.getPoiList(mLanguage, listId)
            .getJSONObject("data");

        JSONObject list = data.getJSONObject("list");

        JSONObject pois = data.getJSONObject("node");

        List<Poi> output = new ArrayList<Poi>();

        Map<Long, Quarter> quarterMap = getQuarterIdMap();
        Map<Long, Category> categoryMap = getCategoryIdMap();

        Iterator<String> keys = pois.keys();

        while (keys.hasNext()) {
            String key = keys.next();
            JSONObject json = pois.getJSONObject(key);

            Poi poi = ModelParser.parsePoi(mLanguage, json, quarterMap, categoryMap, list);
            output.add(poi);
        }

        return output;
    }

    /**
     * Here "data" is the POI object itself, with no list context. The parsed POI then goes through
     * fillLikesAndLiked, which makes a further likes request.
     */
    @Override
    public Poi getPoiForId(long poiId) throws Exception {
        JSONObject data = mApiCallHelper.getPoi(mLanguage, poiId)
            .getJSONObject("data");

        Map<Long, Quarter> quarterMap = getQuarterIdMap();
        Map<Long, Category> categoryMap = getCategoryIdMap();

        Poi poi = ModelParser.parsePoi(mLanguage, data, quarterMap, categoryMap, null);
        return fillLikesAndLiked(poi);
    }

    /**
     * Wraps the single POI in a list so it takes the same path as the bulk version.
     */
    @Override
    public Poi fillLikesAndLiked(Poi poi) throws Exception {
        List<Poi> pois = new ArrayList<Poi>();
        pois.add(poi);
        List<Poi> filledPois = fillLikesAndLiked(pois);
        // If the sync provider returns an empty list, the poi passed in is used instead. The list
        // call has already added the unsynced changes.
        return filledPois.isEmpty() ? poi : filledPois.get(0);
    }

    @Override
    public List<Poi> fillLikesAndLiked(List<Poi> pois) throws Exception {
        // German POIs are keyed by id and others by tnid, which the like service uses as the
        // shared id. POIs whose key is -1 are left out and get no counts from the server. If two
        // POIs share a key, the later one replaces the earlier, so only it is updated. For
        // example, two POIs with id 5 leave the first with its old counts.
        Map<Long, Poi> poiMap = new LinkedHashMap<Long, Poi>();
        for (Poi poi : pois) {
            long id;
            if (Language.GERMAN.equals(mLanguage)) {
                id = poi.id;
            } else{
                id = poi.tnid;
            }
            if (id != -1) {
                poiMap.put(id, poi);
            }
        }
        Set<Long> defLangPoiIds = poiMap.keySet();

        // The request body takes the form {"device": <device id>, "node": [ids]}, where the ids
        // are the map keys in their original order.
        JSONObject input = new JSONObject();
        input.put("device", App.getDeviceID());

        JSONArray nodesIds = new JSONArray();
        for (Long id : defLangPoiIds) {
            nodesIds.put(id);
        }
        input.put("node", nodesIds);

        JSONObject countsJson = mApiCallHelper.fetchLikes(input)
                .getJSONObject("data")
                .getJSONObject("likes_count");

        // Each key in likes_count is a decimal id string. A non-numeric key makes Long.parseLong
        // throw. Ids not present in the map are skipped.
        Iterator<String> keys = countsJson.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            long id = Long.parseLong(key);
            Poi p = poiMap.get(id);
            if (p != null) {
                JSONObject obj = countsJson.optJSONObject(key);
                // A value that is not a JSON object resets the POI to 0 likes and not liked,
                // rather than keeping its previous state.
                if (obj != null) {
                    p.likes = obj.optLong("likes", 0);
                    p.liked = obj.optBoolean("liked", false);
                } else {
                    p.likes = 0;
                    p.liked = false;
                }
            }
        }
        // Unsynced local like changes are applied last, so they override what the server reported.
        return mSyncProvider.fillUnSyncedLikesAndLiked(pois);
    }

    /**
     * No request is made here. The like is recorded locally, and offline copies of the POI are
     * updated to match.
     */
    @Override
    public void setPoiLiked(Poi poi, boolean liked) throws Exception {
        mLocalProvider.setPoiLiked(poi, liked);
        OfflineProvider.updateAllOffline(mContext, poi, liked);
    }

    @Override
    public PoiSearchResult searchPois(
            String what,
            String where,
            long categoryId,
            long quarterId,
            Location location,
            double maxRadius,
            int rows,
            int start) throws Exception {
        URLQuery urlQuery = new URLQuery();
        // Only "what" and "where" are URL-encoded here. Numbers and the filter strings are added
        // as they are.
        if (!TextUtils.isEmpty(what)) {
            urlQuery.add("q", URLEncoder.encode(what, "UTF-8"));
        }
        if (!TextUtils.isEmpty(where)) {
            urlQuery.add("loc_name", URLEncoder.encode(where, "UTF-8"));
        }
        // The radius is sent only together with coordinates and when positive, rounded to whole
        // units. For example, 1499.6 becomes "1500".
        if (location != null) {
            urlQuery.add("loc_lat", String.valueOf(location.getLatitude()));
            urlQuery.add("loc_lon", String.valueOf(location.getLongitude()));
            if (maxRadius > 0) {
                urlQuery.add("loc_distance", String.valueOf(Math.round(maxRadius)));
            }
        }
        // -1 means no filter. Category and quarter can each add an "fq[]" entry, so both filters
        // may be sent together.
        if (categoryId > -1) {
            urlQuery.add("fq[]", "is_field_top10_location_category:" + categoryId);
        }
        if (quarterId > -1) {
            urlQuery.add("fq[]", "is_field_top10_location_quarter:" + quarterId);
        }
        // Start is clamped to at least 0 and rows to at least 1. For example, start -5 and rows 0
        // are sent as 0 and 1.
        urlQuery.add("start", String.valueOf(Math.max(0, start)));
        urlQuery.add("rows", String.valueOf(Math.max(1, rows)));

        // The search reply is parsed with fresh quarter and category maps, which means two more
        // requests.
        JSONObject searchJson = mApiCallHelper.searchPoi(mLanguage, urlQuery);
        return ModelParser.parsePoiSearchResult(
                searchJson, getQuarterIdMap(), getCategoryIdMap());
    }

    /**
     * Rebuilt from the network on every call with no caching. If two quarters share an id, the
     * later one wins.
     */
    private Map<Long, Quarter> getQuarterIdMap() throws Exception {
        List<Quarter> quarters = getQuarters();
        Map<Long, Quarter> quarterMap = new HashMap<Long, Quarter>();
        for (Quarter q : quarters) {
            quarterMap.put(q.id, q);
        }
        return quarterMap;
    }

    /**
     * Works like getQuarterIdMap, but for categories.
     */
    private Map<Long, Category> getCategoryIdMap() throws Exception {
        List<Category> categories = getCategories();
        Map<Long, Category> categoryMap = new HashMap<Long, Category>();
        for (Category c : categories) {
            categoryMap.put(c.id, c);
        }
        return categoryMap;
    }

    /**
     * No radius here. Only the optional coordinates and the paging values are sent.
     */
    @Override
    public ResultPage<PoiSearchItem> getInspirationPois(
            Location location, int rows, int start) throws Exception {
        URLQuery urlQuery = new URLQuery();
        if (location != null) {
            urlQuery.add("loc_lat", String.valueOf(location.getLatitude()));
            urlQuery.add("loc_lon", String.valueOf(location.getLongitude()));
        }
        urlQuery.add("start", String.valueOf(Math.max(0, start)));
        urlQuery.add("rows", String.valueOf(Math.max(1, rows)));

        JSONObject responseJson = mApiCallHelper.getInspirationPois(mLanguage, urlQuery)
                .getJSONObject("response");

        ResultPage<PoiSearchItem> resultPage = new ResultPage<PoiSearchItem>();
        resultPage.items = new ArrayList<PoiSearchItem>();
        // totalCount is the server's full hit count. count is the number of docs actually returned
        // in this page, which can be lower than rows.
        resultPage.totalCount = responseJson.getInt("numFound");
        resultPage.start = responseJson.getInt("start");

        JSONArray docsArray = responseJson.getJSONArray("docs");
        resultPage.count = docsArray.length();
        for (int i = 0; i < docsArray.length(); i++) {
            PoiSearchItem item = ModelParser.parsePoiSearchItem(docsArray.getJSONObject(i));
            resultPage.items.add(item);
        }

        return resultPage;
    }

    /**
     * Same query rules as searchPois for coordinates, radius and paging, but without text or
     * filter parameters.
     */
    @Override
    public ResultPage<PoiSearchItem> getAroundMePois(
            Location location, double maxRadius, int rows, int start) throws Exception {
        URLQuery urlQuery = new URLQuery();
        if (location != null) {
            urlQuery.add("loc_lat", String.valueOf(location.getLatitude()));
            urlQuery.add("loc_lon", String.valueOf(location.getLongitude()));
            if (maxRadius > 0) {
                urlQuery.add("loc_distance", String.valueOf(Math.round(maxRadius)));
            }
        }
        urlQuery.add("start", String.valueOf(Math.max(0, start)));
        urlQuery.add("rows", String.valueOf(Math.max(1, rows)));

        JSONObject responseJson = mApiCallHelper.getAroundMePois(mLanguage, urlQuery)
                .getJSONObject("response");

        ResultPage<PoiSearchItem> resultPage = new ResultPage<PoiSearchItem>();
        resultPage.items = new ArrayList<PoiSearchItem>();
        resultPage.totalCount = responseJson.getInt("numFound");
        resultPage.start = responseJson.getInt("start");

        // Items come from docs in array order. A doc that fails to parse makes the whole call
        // throw.
        JSONArray docsArray = responseJson.getJSONArray("docs");
        resultPage.count = docsArray.length();
        for (int i = 0; i < docsArray.length(); i++) {
            PoiSearchItem item = ModelParser.parsePoiSearchItem(docsArray.getJSONObject(i));
            resultPage.items.add(item);
        }

        return resultPage;
    }

    @Override
    public List<Poi> getHotspotPois() throws Exception {
        List<Poi> output = new ArrayList<Poi>();

        // Nodes and their like counts arrive in one reply, so no separate likes request or
        // unsynced overlay is applied here.
        JSONObject data = mApiCallHelper.getHotspotPois(mLanguage)
                .getJSONObject("data");

        JSONArray poisArray = data.getJSONArray("nodes");
        JSONObject poiLikes = data.getJSONObject("likes");

        Map<Long, Quarter> quarterMap = getQuarterIdMap();
        Map<Long, Category> categoryMap = getCategoryIdMap();

        for (int i = 0; i < poisArray.length(); i++) {
            JSONObject poiJson = poisArray.getJSONObject(i);
            Poi poi = ModelParser.parsePoi(mLanguage, poiJson, quarterMap, categoryMap, null);
            output.add(poi);
        }

        // The key choice here is English → tnid and otherwise id, which differs from
        // fillLikesAndLiked (German → id, otherwise tnid). A language other than German or English
        // is therefore keyed differently by the two methods.
        Map<Long, Poi> poiMap = new LinkedHashMap<Long, Poi>();
        for (Poi p : output) {
            long id;
            if (Language.ENGLISH.equals(mLanguage)) {
                id = p.tnid;
            } else{
                id = p.id;
            }
            if (id != -1) {
                poiMap.put(id, p);
            }
        }

        // Only likes is set, and liked stays as parsed. A like value that is not a JSON object
        // makes getJSONObject throw.
        Iterator<String> iterator = poiLikes.keys();
        while(iterator.hasNext()) {
            String key = iterator.next();
            long id = Long.parseLong(key);
            Poi p = poiMap.get(id);
            if (p != null) {
                JSONObject likeObj = poiLikes.getJSONObject(key);
                p.likes = likeObj.optLong("likes", 0);
            }
        }

        return output;
    }

    /**
     * The config object sits at data.config, and ModelParser.parseConfig turns it into the Conf
     * model.
     */
    @Override
    public Conf getConfig() throws Exception {
        JSONObject data = mApiCallHelper.getConfig(mLanguage)
            .getJSONObject("data")
            .getJSONObject("config");
        return ModelParser.parseConfig(data);
    }

    /**
     * This and the favorite methods below make no network calls. They delegate to the local store
     * for this provider's language.
     */
    @Override
    public boolean isFavorite(long poiId) throws Exception {
        return mLocalProvider.isFavorite(poiId);
    }

    @Override
    public void removeFavorite(long poiId) throws Exception {
        mLocalProvider.removeFavorite(poiId);
    }

    @Override
    public void addOrUpdateFavorite(Favorite favorite) throws Exception {
        mLocalProvider.addOrUpdateFavorite(favorite);
    }

    /**
     * Favorites can be saved from a full Favorite or from a POI placed into a named group.
     */
    @Override
    public void addOrUpdateFavorite(Poi poi, String group) throws Exception {
        mLocalProvider.addOrUpdateFavorite(poi, group);
    }

    @Override
    public List<Favorite> getFavorites() throws Exception {
        return mLocalProvider.getFavorites();
    }

    @Override
    public void clearAllFavorites() throws Exception {
        mLocalProvider.clearAllFavorites();
    }

    /**
     * Group names are handled entirely by the local store, which applies the rename to its stored
     * favorites.
     */
    @Override
    public void renameGroup(String oldName, String newName) throws Exception {
        mLocalProvider.renameGroup(oldName, newName);
    }

    @Override
    public List<Favorite> getFavouritesForGroup(String groupName) throws Exception {
        return mLocalProvider.getFavouritesForGroup(groupName);
    }
}
