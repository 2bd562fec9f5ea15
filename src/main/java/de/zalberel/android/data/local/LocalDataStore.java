/*
 * Keeps favorites and pending like changes in the local ORM database, one store per language, and
 * sends the like changes to the server in the background. Each store gets its DAOs from the shared
 * LocalDBHelper. setPoiLiked records a change and starts a sync, which builds like and unlike JSON
 * requests, calls the API helper, deletes the sent rows and repeats until none remain. Until then,
 * fillUnSyncedLikesAndLiked adds the pending changes to fetched POIs. isFavorite, removeFavorite
 * and getFavorites match on the store's language.
 */
package de.zalberel.android.data.local;

import android.content.Context;
import android.os.AsyncTask;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.PreparedUpdate;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import de.zalberel.android.core.App;
import de.zalberel.android.core.Language;
import de.zalberel.android.data.api.ApiCallHelper;
import de.zalberel.android.data.local.models.Favorite;
import de.zalberel.android.data.local.models.LikeSync;
import de.zalberel.android.models.Poi;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocalDataStore implements LocalProvider, SyncProvider {
    
    /**
     * Filled lazily by getInstance. Every store wraps the same LocalDBHelper, so all languages
     * share one like table and one favorite table.
     */
    private static Map<Language, LocalDataStore> sInstances = new HashMap<>();
    
    /** The stores share the pending changes, so one sync at a time sends them. */
    private static final Object sSyncLock = new Object();
    
    private final LocalDBHelper mLocalDBHelper;
    private final Language mLanguage;
    private final Context mContext;
    private final Dao<LikeSync, Long> mLikeDao;
    private final Dao<Favorite, Long> mFavoriteDao;
    
    /**
     * Set in onPreExecute and cleared in onPostExecute, so triggerOnlineSync starts no second task
     * from this store while one runs. Each store has its own flag, which is why sSyncLock is also
     * needed.
     */
    private boolean mSyncRunning;
    
    private LocalDataStore(LocalDBHelper localDBHelper, Language language, Context context) {
        mLocalDBHelper = localDBHelper;
        mLanguage = language;
        // The application context is kept because the store lives on in the static map.
        mContext = context.getApplicationContext();
        try {
            mLikeDao = mLocalDBHelper.getDao(LikeSync.class);
            mFavoriteDao = mLocalDBHelper.getDao(Favorite.class);
        } catch (SQLException e) {
            throw new RuntimeException("Error setting up Dao`s for Local Store.", e);
        }
        // Each new store tries at once to send changes still stored from before, such as those
        // left after a restart.
        triggerOnlineSync();
    }
    
    public static synchronized LocalDataStore getInstance(Context context, Language language) {
        LocalDataStore instance = sInstances.get(language);
        if (instance == null) {
            instance = new LocalDataStore(LocalDBHelper.getInstance(context), language, context);
            sInstances.put(language, instance);
        }
        return instance;
    }
    
    @Override
    public void setPoiLiked(Poi poi, boolean liked) throws Exception {
        // The change is looked up by poi.id, the value stored as poiId, so a POI holds at most one
        // pending change. A like followed by an unlike before any sync leaves one row with liked
        // false.
        LikeSync likeSync = mLikeDao.queryForId(poi.id);
        if (likeSync == null) {
            likeSync = new LikeSync();
            likeSync.poiId = poi.id;
            likeSync.language = poi.language;
            likeSync.tnid = poi.tnid;
            likeSync.liked = liked;
        } else if (likeSync.liked != liked) {
            likeSync.liked = liked;
        }
        // Inserts the row if it is new, otherwise overwrites the stored one.
        mLikeDao.createOrUpdate(likeSync);
        triggerOnlineSync();
    }
    
    @Override
    public Poi fillUnSyncedLikesAndLiked(Poi poi) throws Exception {
        List<Poi> pois = new ArrayList<>();
        pois.add(poi);
        List<Poi> filledPois = fillUnSyncedLikesAndLiked(pois);
        // The list method returns the list it was given, so the result is this same poi, updated
        // in place.
        return !filledPois.isEmpty() ? filledPois.get(0) : poi;
    }
    
    @Override
    public List<Poi> fillUnSyncedLikesAndLiked(List<Poi> pois) throws Exception {
        // Every pending change is indexed by poiId and by tnid. If two changes share a key, the
        // one later in query order wins.
        Map<Long, LikeSync> poiIdLikes = new HashMap<>();
        Map<Long, LikeSync> tnIdLikes = new HashMap<>();
        List<LikeSync> likeSyncList = mLikeDao.queryForAll();
        for (LikeSync likeSync : likeSyncList) {
            poiIdLikes.put(likeSync.poiId, likeSync);
            tnIdLikes.put(likeSync.tnid, likeSync); // only required for english translations
        }
        LikeSync idSync, tnidSync;
        for (Poi p : pois) {
            idSync = poiIdLikes.get(p.id);
            tnidSync = tnIdLikes.get(p.id);
            if (idSync != null) {
                // A pending like adds one to the count from the server, while an unlike adds
                // nothing and only sets liked to false. For example, 5 likes with a pending like
                // become 6.
                p.likes += (idSync.liked ? 1 : 0);
                p.liked = idSync.liked;
            } else if (tnidSync != null) {
                p.likes += (tnidSync.liked ? 1 : 0);
                p.liked = tnidSync.liked;
            }
        }
        return pois;
    }
    
    @Override
    public boolean isFavorite(long poiId) throws SQLException {
        // Both the POI id and this store's language must match, so a favorite saved in another
        // language's store is not reported.
        PreparedQuery<Favorite> query = mFavoriteDao.queryBuilder().where()
                                                    .eq("poiId", poiId)
                                                    .and()
                                                    .eq("lang", mLanguage)
                                                    .prepare();
        return mFavoriteDao.queryForFirst(query) != null;
    }
    
    @Override
    public void removeFavorite(long poiId) throws SQLException {
        DeleteBuilder<Favorite, Long> builder = mFavoriteDao.deleteBuilder();
        builder.where().eq("poiId", poiId).and().eq("lang", mLanguage);
        mFavoriteDao.delete(builder.prepare());
    }
    
    @Override
    public void addOrUpdateFavorite(Favorite favorite) throws SQLException {
        mFavoriteDao.createOrUpdate(favorite);
    }
    
    @Override
    public void addOrUpdateFavorite(Poi poi, String group) throws SQLException {
        // Looked up by POI id alone, so an existing row is reused and its language is overwritten
        // with this store's.
        Favorite fav = mFavoriteDao.queryForId(poi.id);
        if (fav == null) {
            fav = new Favorite();
            fav.poiId = poi.id;
        }
        fav.lang = mLanguage;
        fav.name = poi.name;
        fav.listName = poi.listName;
        fav.categoryId = poi.categoryId;
        fav.rating = poi.poiRating;
        fav.latitude = poi.latitude;
        fav.longitude = poi.longitude;
        // mainImage must not be null here, or this line throws a NullPointerException.
        fav.imageUrl = poi.mainImage.url;
        fav.group = group;
        fav.shareUrl = poi.shareUrl;
        addOrUpdateFavorite(fav);
    }
    
    
    @Override
    public List<Favorite> getFavorites() throws SQLException {
        QueryBuilder<Favorite, Long> queryBuilder = mFavoriteDao.queryBuilder();
        queryBuilder.where().eq("lang", mLanguage);
        // Sorted by group first, then by name within each group, both ascending.
        queryBuilder.orderBy("group", true);
        queryBuilder.orderBy("name", true);
        return queryBuilder.query();
    }
    
    @Override
    public void clearAllFavorites() throws SQLException {
        // With no where clause, this deletes every favorite row in all languages.
        mFavoriteDao.deleteBuilder().delete();
    }
    
    @Override
    public void renameGroup(String oldName, String newName) throws SQLException {
        // Matches the group name in every language. The ids are collected so that one UPDATE with
        // an IN clause renames them all.
        List<Favorite> favorites = mFavoriteDao.queryForEq("group", oldName);
        if (favorites != null && !favorites.isEmpty()) {
            Long[] ids = new Long[favorites.size()];
            for (int i = 0; i < favorites.size(); i++) {
                ids[i] = favorites.get(i).poiId;
            }
            UpdateBuilder<Favorite, Long> builder = mFavoriteDao.updateBuilder();
            builder.updateColumnValue("group", newName);
            // The cast passes the ids as the varargs list of values instead of as one array value.
            builder.where().in("poiId", (Object[]) ids);
            PreparedUpdate<Favorite> preparedUpdate = builder.prepare();
            mFavoriteDao.update(preparedUpdate);
        }
    }
    
    @Override
    public List<Favorite> getFavouritesForGroup(String groupName) throws SQLException {
        return mFavoriteDao.queryForEq("group", groupName);
    }
    
    /**
     * Tries to sync local data to server. Triggers sync only once per time and only if connected to network.
     */
    private void triggerOnlineSync() {
        // Without a network nothing happens. The changes stay stored and are sent on a later
        // trigger.
        if (!mSyncRunning && App.isConnectedToNetwork()) {
            // Runs on the thread pool executor, so it does not wait behind other AsyncTasks on the
            // serial executor.
            new SyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
    
    protected void syncLikes(Context context) throws Exception {
        // Queried again each round. After sending, the method deletes the sent changes and calls
        // itself, and it stops once the query returns nothing.
        List<LikeSync> lsList = mLikeDao.queryForAll();
        if (lsList.isEmpty()) {
            App.logDebug("Syncing likes complete. No more to sync.");
        } else {
            App.logDebug("Syncing " + lsList.size() + " Like changes to server.");
            
            // Both request bodies have the same shape: the device id and a "node" array of ids.
            JSONObject like = new JSONObject();
            JSONObject unlike = new JSONObject();
            
            // add device ids
            like.put("device", App.getDeviceID());
            JSONArray likeIds = new JSONArray();
            like.put("node", likeIds);
            
            unlike.put("device", App.getDeviceID());
            JSONArray unlikeIds = new JSONArray();
            unlike.put("node", unlikeIds);
            
            // fill id`s
            for (LikeSync likeSync : lsList) {
                // For example, rows with liked true, false and true put two ids in the like
                // request and one in the unlike request.
                JSONArray ids = likeSync.liked ? likeIds : unlikeIds;
                // english uses the tnid, all other languages need the poi id
                if (Language.ENGLISH.equals(likeSync.language)) {
                    ids.put(likeSync.tnid);
                } else {
                    ids.put(likeSync.poiId);
                }
            }
            
            App.logDebug(String.format("Syncing likes: %s, unlike: %s", likeIds.length(), unlikeIds.length()));
            
            ApiCallHelper apiCallHelper = ApiCallHelper.getInstance(context);
            
            // make server calls add/remove likes
            if (likeIds.length() > 0) {
                // If either call throws, no row is deleted and the exception leaves syncLikes, so
                // every change stays for the next sync.
                apiCallHelper.updateLikes(like);
            }
            if (unlikeIds.length() > 0) {
                apiCallHelper.updateUnlikes(unlike);
            }
            
            // delete synced like changes from database, each only while it is still as sent, so a
            // like or unlike made meanwhile stays for the next round
            for (LikeSync likeSync : lsList) {
                DeleteBuilder<LikeSync, Long> builder = mLikeDao.deleteBuilder();
                builder.where().eq("poiId", likeSync.poiId).and().eq("liked", likeSync.liked);
                builder.delete();
            }
            
            // recursively syncLikes as long as there are changes
            syncLikes(context);
        }
    }
    
    /* ---------- Internal Classes ---------- */
    private final class SyncTask extends AsyncTask<Void, Void, Void> {
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mSyncRunning = true;
        }
        
        @Override
        protected Void doInBackground(Void... params) {
            try {
                // likes
                synchronized (sSyncLock) {
                    // The lock serializes syncs across the per-language stores. Because they share
                    // the like table, each sync sends the changes of every language.
                    syncLikes(mContext);
                }
            } catch (Exception e) {
                // Failures are only logged. onPostExecute still clears mSyncRunning, so the next
                // trigger can retry.
                App.logError("Error while sync to server.", e);
            }
            return null;
        }
        
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            mSyncRunning = false;
        }
    }
    
}
