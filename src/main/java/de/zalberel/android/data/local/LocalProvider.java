/*
 * Declares the local storage operations for favorites and likes: checking, adding, updating,
 * removing and listing favorites, renaming and reading groups, and recording a like or unlike for
 * a POI. LocalDataStore implements it on the local ORM database, and every method may throw any
 * Exception.
 */
package de.zalberel.android.data.local;

import de.zalberel.android.data.local.models.Favorite;
import de.zalberel.android.models.Poi;

import java.util.List;

public interface LocalProvider {
    
    /* ---------- Favorites ---------- */
    
    public boolean isFavorite(long poiId) throws Exception;
    
    public void removeFavorite(long poiId) throws Exception;
    
    public void addOrUpdateFavorite(Favorite favorite) throws Exception;
    
    public void addOrUpdateFavorite(Poi poi, String group) throws Exception;
    
    public List<Favorite> getFavorites() throws Exception;
    
    public void clearAllFavorites() throws Exception;
    
    public void renameGroup(String oldName, String newName) throws Exception;
    
    public List<Favorite> getFavouritesForGroup(String groupName) throws Exception;
    
    /* ---------- Likes ---------- */
    
    public void setPoiLiked(Poi poi, boolean liked) throws Exception;

}
