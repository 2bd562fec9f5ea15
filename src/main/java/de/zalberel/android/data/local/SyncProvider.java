package de.zalberel.android.data.local;

import de.zalberel.android.models.Poi;

import java.util.List;

/**
 * Merges like changes that are saved on the device but not yet sent into the pois passed in.
 */
public interface SyncProvider {
    /**
     * Adds local, not yet synced like changes to the given poi.
     */
    public Poi fillUnSyncedLikesAndLiked(Poi poi) throws Exception;
    
    /**
     * Adds local, not yet synced like changes to the given pois.
     */
    public List<Poi> fillUnSyncedLikesAndLiked(List<Poi> pois) throws Exception;
}
