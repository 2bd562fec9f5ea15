/*
 * Serves the app's data interface from a per-language offline SQLite database. Data is read
 * through ORMLite DAOs, and through raw SQLite cursors for the distance scan and the grouped hit
 * counts. Instances are cached one per language. Favorites are handed to the local store, while a
 * like is written both to the local store and to the offline like tables of the German and English
 * databases. Searches build a raw WHERE string. When a location and radius are given, geoSearchIds
 * first picks the page of ids in range ordered by distance, and the item query is then restricted
 * to those ids.
 */
package de.zalberel.android.data.offline;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.text.TextUtils;
import android.util.Pair;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTableConfig;

import de.zalberel.android.core.Language;
import de.zalberel.android.data.DataProvider;
import de.zalberel.android.data.local.LocalDataStore;
import de.zalberel.android.data.local.models.Favorite;
import de.zalberel.android.data.offline.models.ImageFile;
import de.zalberel.android.data.offline.models.Like;
import de.zalberel.android.models.Category;
import de.zalberel.android.models.Conf;
import de.zalberel.android.models.Poi;
import de.zalberel.android.models.PoiList;
import de.zalberel.android.models.PoiSearchItem;
import de.zalberel.android.models.PoiSearchResult;
import de.zalberel.android.models.Quarter;
import de.zalberel.android.models.ResultPage;
import de.zalberel.android.util.PoiSearchItemDistComparator;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Each instance is bound to one language's offline database and local store, chosen once in
 * getInstance.
 */
public class OfflineProvider implements DataProvider {


    /**
     * Source of every DAO below and of the readable database used for the raw cursor queries.
     */
    private final OfflineDBHelper mOfflineDBHelper;

    /**
     * Receives all favorite calls and the local half of setPoiLiked.
     */
    private final LocalDataStore mLocalStore;

    private final Context mContext;

    private final Dao<Conf, Long> mConfDao;

    private final Dao<Category, Long> mCategoryDao;

    private final Dao<PoiList, Long> mPoiListDao;

    private final Dao<Poi, Long> mPoiDao;

    private final Dao<PoiSearchItem, Long> mPoiSearchItemDao;

    private final Dao<Quarter, Long> mQuarterDao;

    private final Dao<ImageFile, Long> mImageFileDao;

    /**
     * Like rows are looked up by poi id with queryForId, so a Like's id is the poi id it counts
     * for.
     */
    private final Dao<Like, Long> mLikeDao;

    /**
     * One provider per language, filled lazily under the class lock held by getInstance; entries
     * are never removed.
     */
    private final static Map<Language, OfflineProvider> sInstances = new HashMap<Language, OfflineProvider>();

    /**
     * The application context is kept because the instance lives on in the static cache; keeping a
     * caller's activity context would hold it past its lifetime.
     */
    private OfflineProvider(OfflineDBHelper offlineDBHelper, LocalDataStore localStore, Context context) {
        mOfflineDBHelper = offlineDBHelper;
        mLocalStore = localStore;
        mContext = context.getApplicationContext();

        try {
            mConfDao = mOfflineDBHelper.getDao(Conf.class);

            mCategoryDao = mOfflineDBHelper.getDao(Category.class);

            mPoiListDao = mOfflineDBHelper.getDao(PoiList.class);

            mPoiDao = mOfflineDBHelper.getDao(Poi.class);

            mPoiSearchItemDao = mOfflineDBHelper.getDao(PoiSearchItem.class);

            mQuarterDao = mOfflineDBHelper.getDao(Quarter.class);

            mImageFileDao = mOfflineDBHelper.getDao(ImageFile.class);

            mLikeDao = mOfflineDBHelper.getDao(Like.class);

        } catch (SQLException e) {
            // A DAO that cannot be created leaves the provider unusable, so the checked
            // SQLException is rethrown unchecked out of the constructor and getInstance.
            throw new RuntimeException("Error initializing offline Dao`s.", e);
        }
    }

    /**
     * Synchronized so two threads asking for the same language get the same instance rather than
     * each building a helper and DAO set.
     */
    public static synchronized OfflineProvider getInstance(Context context, Language appLang) {

        OfflineProvider instance = sInstances.get(appLang);

        if (instance == null) {
            instance = new OfflineProvider(OfflineDBHelper.getInstance(context, appLang), LocalDataStore.getInstance
                    (context, appLang), context);
            sInstances.put(appLang, instance);
        }

        return instance;
    }

    @Override
    public List<Category> getCategories() throws SQLException {
        return mCategoryDao.queryForAll();
    }

    @Override
    public List<Quarter> getQuarters() throws Exception {
        return mQuarterDao.queryForAll();
    }

    @Override
    public Category getCategoryForId(long catId) throws SQLException {
        return mCategoryDao.queryForId(catId);
    }

    @Override
    public List<PoiList> getListsForCategory(long catId) throws SQLException {
        // Matches on the categoryId column, so an unknown id gives an empty list rather than null.
        return mPoiListDao.queryForEq("categoryId", catId);
    }

    @Override
    public PoiList getPoiListForId(long listId) throws SQLException {
        return mPoiListDao.queryForId(listId);
    }

    @Override
    public List<Poi> getPoisForList(long listId) throws SQLException {
        return mPoiDao.queryForEq("listId", listId);
    }

    @Override
    public Poi getPoiForId(long poiId) throws SQLException {
        return mPoiDao.queryForId(poiId);
    }

    /**
     * A poi with no Like row is reset to 0 likes and not liked, so stale values on the passed
     * object are overwritten.
     */
    @Override
    public Poi fillLikesAndLiked(Poi poi) throws Exception {
        Like likeCount = mLikeDao.queryForId(poi.id);

        if (likeCount != null) {
            poi.likes = likeCount.likes;
            poi.liked = likeCount.liked;
        } else {
            poi.likes = 0;
            poi.liked = false;
        }

        return poi;
    }

    /**
     * Fetches all Like rows in one IN query instead of one lookup per poi. The LinkedHashMap maps
     * ids back to objects; with duplicate ids only the last poi of that id gets counts. Unlike the
     * single-poi version, pois without a Like row keep whatever values they already had.
     */
    @Override
    public List<Poi> fillLikesAndLiked(List<Poi> poiList) throws Exception {
        Map<Long, Poi> poiMap = new LinkedHashMap<Long, Poi>();

        for (Poi p : poiList) {
            poiMap.put(p.id, p);
        }

        Set<Long> poiIds = poiMap.keySet();

        List<Like> likeCountList = mLikeDao.queryBuilder().where().in("poiId", poiIds).query();

        for (Like likeCount : likeCountList) {
            Poi p = poiMap.get(likeCount.poiId);

            if (p != null) {
                p.likes = likeCount.likes;
                p.liked = likeCount.liked;
            }
        }

        // The offline counts already hold the unsynced changes (setPoiLiked updates them at once).

        return poiList;
    }

    /**
     * The local store records the user's choice, then updateAllOffline adjusts the counts in both
     * language databases so later reads from this provider see the change.
     */
    @Override
    public void setPoiLiked(Poi poi, boolean liked) throws Exception {

        // like source poi locally
        mLocalStore.setPoiLiked(poi, liked);
        updateAllOffline(mContext, poi, liked);
    }

    /**
     * Filters combine as follows: the name and quarter-name texts are ORed together; quarterId and
     * categoryId are ANDed in, and a negative value means no filter. A geo filter applies when
     * location is set and radiusInKm is positive. Paging comes from geoSearchIds in the geo case
     * and from offset and limit otherwise.
     */
    @Override
    public PoiSearchResult searchPois(String what, String where, long categoryId, long quarterId, Location location, double
        radiusInKm, int rows, int start) throws Exception {

        PoiSearchResult item = new PoiSearchResult();

        // A tautology as the base, so every later clause can start with AND whatever was added
        // before it.
        String whereQuery = " 1 = 1 ";

        if (!TextUtils.isEmpty(what) || !TextUtils.isEmpty(where)) {
            whereQuery += " AND ( ";
            boolean orRequired = false;

            if (!TextUtils.isEmpty(what)) {
                // Single quotes are doubled because the text goes into a SQL literal. For example
                // what "Bob's" with no where gives " 1 = 1  AND (  name LIKE '%Bob''s%'  ) ".
                whereQuery += " name LIKE '%" + what.replace("'", "''") + "%' ";
                orRequired = true;
            }

            if (!TextUtils.isEmpty(where)) {
                if (orRequired) {
                    whereQuery += " OR ";
                }
                whereQuery += " quarterName LIKE '%" + where.replace("'", "''") + "%' ";
            }
            whereQuery += " ) ";
        }

        if (quarterId > -1) {
            whereQuery += " AND quarterId = " + Long.toString(quarterId) + " ";
        }

        if (categoryId > -1) {
            whereQuery += " AND categoryId = " + Long.toString(categoryId) + " ";
        }

        GeoSearchResult geo = null;

        if (location != null && radiusInKm > 0) {

            // The ids returned are already the requested page in distance order, so the item query
            // below must not page again.
            geo = geoSearchIds(location, radiusInKm, start, rows);

            if (geo.totalCount > 0) {
                whereQuery += " AND id IN " + idArrayToSqlIn(geo.geoIds) + " ";
            }
        }

        // No poi lies in range, or start is past the last one, so an empty result is built without
        // touching the item table.
        if (geo != null && geo.totalCount < 1) {
            item.start = start;
            item.totalCount = 0;
            item.items = new ArrayList<PoiSearchItem>();
            item.count = 0;
            item.quarterIdHits = new HashMap<Quarter, Integer>();
            item.categoryIdHits = new HashMap<Category, Integer>();
        } else {

            QueryBuilder<PoiSearchItem, Long> queryBuilder = mPoiSearchItemDao.queryBuilder();

            queryBuilder.where().raw(whereQuery);
            // Without geo the count runs on the full filter. With geo the number of pois in range
            // is used, and the text, category and quarter filters are not reflected in it.
            if (geo == null) {
                item.totalCount = (int) queryBuilder.countOf();
            } else {
                item.totalCount = geo.totalCount;
            }

            if (geo == null) {
                queryBuilder.offset(start);
                queryBuilder.limit(rows);
            }

            // Makes the builder return rows rather than a count after countOf was used on it.
            queryBuilder.setCountOf(false);

            item.items = queryBuilder.query();

            item.count = item.items.size();
            item.start = start;

            // The hit counts reuse whereQuery, so in the geo case they count only the rows whose
            // ids are on the current page.
            item.categoryIdHits = getCategoryHitsForSearch(whereQuery);
            item.quarterIdHits = getQuarterHitsForSearch(whereQuery);

            if (location != null) {
                // sort by distance to the given location
                Collections.sort(item.items, new PoiSearchItemDistComparator(location));
            }
        }

        return item;
    }

    /**
     * Reads id, latitude and longitude of every search item and computes metre distances with
     * Location.distanceTo. It keeps the rows within the radius, sorts them nearest first and
     * returns the slice [start, start + rows). The count before slicing goes into totalCount. For
     * example, 25 in range with start 20 and rows 10 gives end = min(25, 30) = 25, ids 20 to 24
     * and totalCount 25.
     */
    private GeoSearchResult geoSearchIds(Location location, double radiusInKm, long start, long rows) throws SQLException {

        final GeoSearchResult result;
        // Negative offsets start at the first row and a row count below one becomes one, so the
        // slice bounds stay valid.
        start = Math.max(0, start);
        rows = Math.max(1, rows);

        final SQLiteDatabase db = mOfflineDBHelper.getReadableDatabase();
        final String table = DatabaseTableConfig.extractTableName(PoiSearchItem.class);
        final String[] columns = { "id", "latitude", "longitude" };
        final String selection = null;
        final String[] selectionArgs = null;
        final String groupBy = null;
        final String having = null;
        final String orderBy = null;
        final Cursor cursor = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);

        List<Pair<Long, Double>> distIdList = new ArrayList<Pair<Long, Double>>();

        // One Location is reused for each row; only its coordinates change per row.
        Location poiLocation = new Location("DB");

        // distanceTo works in metres, so the radius is converted once. For example 2.5 km becomes
        // 2500.
        double radiusInM = radiusInKm * 1000;

        try {
            while (cursor.moveToNext()) {
                poiLocation.setLatitude(cursor.getDouble(1));
                poiLocation.setLongitude(cursor.getDouble(2));
                double dist = location.distanceTo(poiLocation);
                if (dist <= radiusInM) {
                    distIdList.add(new Pair<Long, Double>(cursor.getLong(0), dist));
                }
            }
        } finally {
            cursor.close();
        }

        Collections.sort(distIdList, new Comparator<Pair<Long, Double>>() {
            @Override
            public int compare(Pair<Long, Double> lhs, Pair<Long, Double> rhs) {
                return Double.compare(lhs.second, rhs.second);
            }
        });

        result = new GeoSearchResult();

        // A start beyond the list size reports zero hits. A start equal to the size passes through
        // and yields an empty id page with the full totalCount.
        if (start > distIdList.size() || distIdList.isEmpty()) {
            result.totalCount = 0;
            result.geoIds = new long[0];
        } else {
            long end = Math.min(distIdList.size(), start + rows);

            result.totalCount = distIdList.size();
            distIdList = distIdList.subList((int) start, (int) end);

            result.geoIds = new long[distIdList.size()];

            for (int i = 0; i < distIdList.size(); ++i) {
                result.geoIds[i] = distIdList.get(i).first;
            }
        }

        return result;
    }

    /**
     * Renders ids as a SQL list. For example {3, 7} becomes "(3,7)", and an empty array becomes
     * "()".
     */
    private String idArrayToSqlIn(long[] array) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append('(');

        for (int i = 0; i < array.length; ++i) {
            if (i > 0) {
                stringBuilder.append(',');
            }
            stringBuilder.append(array[i]);
        }

        stringBuilder.append(')');

        return stringBuilder.toString();
    }

    /**
     * Counts matching search items per categoryId with GROUP BY, using the caller's raw WHERE
     * string as the selection. Ids with no row in the category table are dropped, so the map holds
     * only known categories.
     */
    private Map<Category, Integer> getCategoryHitsForSearch(String where) throws Exception {
        Map<Long, Category> categories = getCategoryIdMap();

        final SQLiteDatabase db = mOfflineDBHelper.getReadableDatabase();
        final String table = DatabaseTableConfig.extractTableName(PoiSearchItem.class);
        final String[] columns = { "categoryId", "COUNT(categoryId)" };
        final String groupBy = "categoryId";
        final String having = null;
        final String orderBy = null;
        final Cursor cursor = db.query(table, columns, where, null, groupBy, having, orderBy);

        Map<Category, Integer> categoriesWithCount = new HashMap<Category, Integer>();

        try {
            while (cursor.moveToNext()) {
                long categoryId = cursor.getLong(0);
                int count = cursor.getInt(1);
                if (categories.containsKey(categoryId)) {
                    categoriesWithCount.put(categories.get(categoryId), count);
                }
            }
        } finally {
            cursor.close();
        }

        return categoriesWithCount;
    }

    /**
     * Same grouping as the category counts, keyed by quarterId and resolved against the quarter
     * table.
     */
    private Map<Quarter, Integer> getQuarterHitsForSearch(String where) throws Exception {
        Map<Long, Quarter> quarters = getQuarterIdMap();

        final SQLiteDatabase db = mOfflineDBHelper.getReadableDatabase();
        final String table = DatabaseTableConfig.extractTableName(PoiSearchItem.class);
        final String[] columns = { "quarterId", "COUNT(quarterId)" };
        final String groupBy = "quarterId";
        final String having = null;
        final String orderBy = null;
        final Cursor cursor = db.query(table, columns, where, null, groupBy, having, orderBy);

        Map<Quarter, Integer> quartersWithCount = new HashMap<Quarter, Integer>();

        try {
            while (cursor.moveToNext()) {
                long quarterId = cursor.getLong(0);
                int count = cursor.getInt(1);
                if (quarters.containsKey(quarterId)) {
                    quartersWithCount.put(quarters.get(quarterId), count);
                }
            }
        } finally {
            cursor.close();
        }

        return quartersWithCount;
    }

    /**
     * Indexes all quarters by id for the hit-count lookups; with duplicate ids the last one read
     * wins.
     */
    private Map<Long, Quarter> getQuarterIdMap() throws Exception {
        List<Quarter> quarters = getQuarters();

        Map<Long, Quarter> quartersMap = new HashMap<Long, Quarter>();

        for (Quarter quarter : quarters) {
            quartersMap.put(quarter.id, quarter);
        }

        return quartersMap;
    }

    /**
     * Indexes all categories by id for the hit-count lookups; with duplicate ids the last one read
     * wins.
     */
    private Map<Long, Category> getCategoryIdMap() throws Exception {
        List<Category> categories = getCategories();

        Map<Long, Category> categoriesMap = new HashMap<Long, Category>();

        for (Category cat : categories) {
            categoriesMap.put(cat.id, cat);
        }

        return categoriesMap;
    }

    /**
     * Without a location this returns a plain page over all search items, with the table's full
     * row count as total. With a location it takes the page of pois within a fixed 1000 km,
     * nearest first.
     */
    @Override
    public ResultPage<PoiSearchItem> getInspirationPois(Location location, int rows, int start) throws Exception {

        ResultPage<PoiSearchItem> item = new ResultPage<PoiSearchItem>();

        QueryBuilder<PoiSearchItem, Long> queryBuilder = mPoiSearchItemDao.queryBuilder();

        if (location == null) {
            item.items = mPoiSearchItemDao.queryBuilder().offset(start).limit(rows).query();
            item.totalCount = (int) mPoiSearchItemDao.countOf();

            item.count = item.items.size();
            item.start = start;
        } else {
            // geoSearchIds always returns an object, so here the total comes from the geo result
            // and the page comes from its id list.
            GeoSearchResult geo = geoSearchIds(location, 1000, start, rows);

            if (geo.totalCount > 0) {
                queryBuilder.where().raw(" id IN " + idArrayToSqlIn(geo.geoIds) + " ");
            }

            if (geo != null && geo.totalCount < 1) {
                item.items = new ArrayList<PoiSearchItem>();
                item.totalCount = 0;
                item.start = start;
                item.count = 0;
            } else {
                if (geo == null) {
                    item.totalCount = (int) queryBuilder.countOf();
                } else {
                    item.totalCount = geo.totalCount;
                }

                queryBuilder.setCountOf(false);

                item.items = queryBuilder.query();

                item.count = item.items.size();
                item.start = start;

                if (location != null) {
                    // sort by distance to the given location
                    Collections.sort(item.items, new PoiSearchItemDistComparator(location));
                }
            }
        }

        return item;
    }

    /**
     * With a location and a positive radius, paging goes through geoSearchIds. Otherwise geo stays
     * null and the builder has no WHERE, offset or limit, so rows and start are only reported and
     * every search item is returned with the full count.
     */
    @Override
    public ResultPage<PoiSearchItem> getAroundMePois(Location location, double radiusInKm, int rows, int start) throws Exception {
        ResultPage<PoiSearchItem> item = new ResultPage<PoiSearchItem>();

        QueryBuilder<PoiSearchItem, Long> queryBuilder = mPoiSearchItemDao.queryBuilder();

        GeoSearchResult geo = null;

        if (location != null && radiusInKm > 0.0) {

            geo = geoSearchIds(location, radiusInKm, start, rows);

            if (geo.totalCount > 0) {
                queryBuilder.where().raw(" id IN " + idArrayToSqlIn(geo.geoIds) + " ");
            }
        }

        if (geo != null && geo.totalCount < 1) {
            item.items = new ArrayList<PoiSearchItem>();
            item.totalCount = 0;
            item.start = start;
            item.count = 0;
        } else {
            if (geo == null) {
                item.totalCount = (int) queryBuilder.countOf();
            } else {
                item.totalCount = geo.totalCount;
            }


            queryBuilder.setCountOf(false);

            item.items = queryBuilder.query();

            item.count = item.items.size();
            item.start = start;

            if (location != null) {
                // sort by distance to the given location
                Collections.sort(item.items, new PoiSearchItemDistComparator(location));
            }
        }

        return item;
    }

    /**
     * Takes the ten Like rows with the highest positive counts in descending order and loads their
     * pois in one IN query. The result keeps the like order, and Like rows whose poi is not in the
     * table are dropped.
     */
    @Override
    public List<Poi> getHotspotPois() throws Exception {

        QueryBuilder<Like, Long> builder = mLikeDao.queryBuilder();
        builder.where().gt("likes", 0);
        builder.orderBy("likes", false);
        builder.limit(10);

        List<Like> topTenLiked = builder.query();

        Set<Long> poiIds = new HashSet<Long>();

        for (Like likeCount : topTenLiked) {
            poiIds.add(likeCount.poiId);
        }

        // The IN query returns rows in database order, so the map below is needed to restore the
        // ranking.
        List<Poi> pois = mPoiDao.queryBuilder().where().in("id", poiIds).query();

        Map<Long, Poi> poiMap = new HashMap<Long, Poi>();

        for (Poi p : pois) {
            poiMap.put(p.id, p);
        }

        List<Poi> topTenPois = new ArrayList<Poi>();

        for (Like likeCount : topTenLiked) {
            Poi p = poiMap.get(likeCount.poiId);

            if (p != null) {
                p.likes = likeCount.likes;
                p.liked = likeCount.liked;
                topTenPois.add(p);
            }
        }

        return topTenPois;
    }

    @Override
    public Conf getConfig() throws Exception {
        // Returns the first configuration row, or null when the table is empty.
        return mConfDao.queryForFirst(mConfDao.queryBuilder().prepare());
    }


    /**
     * This and the following favorite methods only pass through to the local store; none of them
     * touch the offline database.
     */
    @Override
    public boolean isFavorite(long poiId) throws Exception {
        return mLocalStore.isFavorite(poiId);
    }

    @Override
    public void removeFavorite(long poiId) throws Exception {
        mLocalStore.removeFavorite(poiId);
    }

    @Override
    public void addOrUpdateFavorite(Favorite item) throws Exception {
        mLocalStore.addOrUpdateFavorite(item);
    }

    @Override
    public void addOrUpdateFavorite(Poi poi, String group) throws Exception {
        mLocalStore.addOrUpdateFavorite(poi, group);
    }

    @Override
    public List<Favorite> getFavorites() throws Exception {
        return mLocalStore.getFavorites();
    }

    @Override
    public void clearAllFavorites() throws Exception {
        mLocalStore.clearAllFavorites();
    }

    @Override
    public void renameGroup(String oldName, String newName) throws Exception {
        mLocalStore.renameGroup(oldName, newName);
    }

    @Override
    public List<Favorite> getFavouritesForGroup(String groupName) throws Exception {
        return mLocalStore.getFavouritesForGroup(groupName);
    }

    /**
     * Image rows are stored under the URL without its query, so the query is cut before matching;
     * a URL without "?" is used as given. For example "img/a.jpg?w=200" is looked up as
     * "img/a.jpg". A null url throws NullPointerException, and no match returns null.
     */
    public ImageFile getOfflineImageForUrl(String url) throws SQLException {
        // strip the query part of the url before the lookup
        if (url.contains("?")) {
            url = url.substring(0, url.indexOf("?"));
        }

        return mImageFileDao.queryBuilder().where().eq("url", url).queryForFirst();
    }

    /**
     * Creates a Like row when none exists, with one like if liked and none otherwise. An existing
     * row moves by one in the given direction; for example 4 likes and an unlike gives 3. The
     * liked flag always takes the new value.
     */
    private void updatePoiLiked(long poiId, boolean liked) throws SQLException {

        Like likeCount = mLikeDao.queryForId(poiId);

        // poi has no like entry yet
        if (likeCount == null) {
            // make a @Like object
            likeCount = new Like();
            likeCount.poiId = poiId;
            likeCount.likes = liked ? 1 : 0;
            likeCount.liked = liked;

        } else {
            // poi already has a like entry: adjust the count
            likeCount.likes += (liked ? 1 : -1);
            likeCount.liked = liked;
        }

        // Inserts or updates by id, so the first like of a poi and later changes go through the
        // same call.
        mLikeDao.createOrUpdate(likeCount);
    }

    /**
     * Pois exist per language and may point to a twin in the other language through tnid, where -1
     * means no twin. The source poi is updated in its own language's database and the twin in the
     * other one. A poi whose language is neither German nor English changes nothing, though both
     * providers are still created.
     */
    public static void updateAllOffline(Context c, Poi poi, boolean liked) throws SQLException {
        OfflineProvider offlineDe = OfflineProvider.getInstance(c, Language.GERMAN);
        OfflineProvider offlineEn = OfflineProvider.getInstance(c, Language.ENGLISH);

        if (Language.ENGLISH.equals(poi.language)) {
            // update twin poi also if present
            if (poi.tnid != -1) {
                offlineDe.updatePoiLiked(poi.tnid, liked);
            }
            // update the source poi
            offlineEn.updatePoiLiked(poi.id, liked);
        } else if (Language.GERMAN.equals(poi.language)) {
            // update twin poi also if present
            if (poi.tnid != -1) {
                offlineEn.updatePoiLiked(poi.tnid, liked);
            }
            // update the source poi
            offlineDe.updatePoiLiked(poi.id, liked);
        }
    }

    /**
     * totalCount is the number of pois in range before paging, or zero when the page starts past
     * the end. geoIds holds the page's ids, nearest first.
     */
    final private class GeoSearchResult {
        private int totalCount;
        private long[] geoIds;
    }
}
