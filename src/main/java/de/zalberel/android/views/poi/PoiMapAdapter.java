/*
 * Builds map marker options for points of interest of any item type, drawing numbered rank markers
 * and, when enabled, swapping in a category icon that loads asynchronously. Subclasses supply each
 * item's id, position, rank and category id. setCategories and setFavorites fill the lookup tables
 * that getMarkerOptions and onMarkerCreated read, so they must be called before markers are built
 * for their data to show. Finished marker bitmaps are cached by rank or by category and favorite
 * state, and recycled in finalize. Pending image loads are tracked per marker so that
 * onDestroyMarker can cancel them.
 */
package de.zalberel.android.views.poi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.androidmapsextensions.Marker;
import com.androidmapsextensions.MarkerOptions;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import de.zalberel.android.R;
import de.zalberel.android.data.DataManager;
import de.zalberel.android.data.local.models.Favorite;
import de.zalberel.android.models.Category;
import de.zalberel.android.util.UiUtils;
import de.zalberel.android.views.maps.MapAdapter;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class PoiMapAdapter<T> extends MapAdapter<T> {

    private final Context                mContext;
    private final DataManager            mDataManager;
    private final Drawable               mMarkerDrawable;
    private final Drawable               mMarkerFavDrawable;
    private final Map<String, Bitmap>    mRankIconCache;
    /**
     * Keyed by category id and favorite flag, e.g. "7_false". The bitmap is built from the first
     * icon downloaded for that pair and reused after that.
     */
    private final Map<String, Bitmap>    mCategoryIdIconCache;
    private final Map<Long, Category>    mCategoryMap;
    private final Set<Long>              mFavoriteIds;
    private       boolean                mShowRank         = false;
    private       boolean                mShowFavorite     = false;
    private       boolean                mShowCategoryIcon = false;
    /**
     * Holds each pending image target by its marker, which keeps the target reachable while its
     * load runs and lets onDestroyMarker cancel it.
     */
    private final Map<Marker, Target>    mMarkerTargets;

    public PoiMapAdapter(Context context) {
        mContext = context;
        mDataManager = DataManager.getInstance(context);
        mMarkerDrawable = context.getResources().getDrawable(R.drawable.ic_marker_blue);
        mMarkerFavDrawable = context.getResources().getDrawable(R.drawable.ic_marker_orange);
        mRankIconCache = new HashMap<>();
        mCategoryIdIconCache = new HashMap<>();
        mCategoryMap = new HashMap<>();
        mFavoriteIds = new HashSet<>();
        mMarkerTargets = new HashMap<>();
    }

    @Override
    public MarkerOptions getMarkerOptions(T item) {
        MarkerOptions options = new MarkerOptions();

        final Drawable icon;
        // The orange favorite marker is used only when favorites are switched on and the id was
        // passed to setFavorites; otherwise the marker is blue.
        if (mShowFavorite && mFavoriteIds.contains(getPoiId(item))) {
            icon = mMarkerFavDrawable;
        } else {
            icon = mMarkerDrawable;
        }

        int rank = getRank(item);
        // Only with rank display on does the marker carry the item and the rank bitmap; otherwise
        // the options hold just the position and the map's default icon.
        if (mShowRank) {
            options.data(item);
            options.icon(BitmapDescriptorFactory.fromBitmap(getRankIcon(icon, rank)));
        }

        options.position(new LatLng(getLatitude(item), getLongitude(item)));
        return options;
    }

    protected abstract long getPoiId(T item);

    protected abstract double getLatitude(T item);

    protected abstract double getLongitude(T item);

    protected abstract int getRank(T item);

    protected abstract long getCategoryId(T item);

    public void setShowRank(boolean showRank) {
        this.mShowRank = showRank;
    }

    public void setShowFavorite(boolean showFavorite) {
        this.mShowFavorite = showFavorite;
    }

    public void setShowCategoryIcon(boolean showCategoryIcon) {
        this.mShowCategoryIcon = showCategoryIcon;
    }

    /**
     * Replaces all categories; null leaves the table empty, and of two categories with the same id
     * the later one wins.
     */
    public void setCategories(List<Category> categories) {
        mCategoryMap.clear();
        if (categories != null) {
            for (Category c : categories) {
                mCategoryMap.put(c.id, c);
            }
        }
    }

    /**
     * Replaces the favorite ids; null clears them, so no marker is drawn as a favorite.
     */
    public void setFavorites(List<Favorite> favorites) {
        mFavoriteIds.clear();
        if (favorites != null) {
            for (Favorite f : favorites) {
                mFavoriteIds.add(f.poiId);
            }
        }
    }

    /**
     * Cached by rank and favorite state, e.g. rank 3 as favorite gives "3_true", so a favorite and
     * a normal marker of the same rank keep their own colours.
     */
    private Bitmap getRankIcon(Drawable drawable, int rank) {
        // Compares drawables by identity, so only the favorite drawable field itself yields
        // "true".
        String key = rank + "_" + (drawable == mMarkerFavDrawable ? "true" : "false");
        Bitmap output = mRankIconCache.get(key);
        if (output == null) {
            output = UiUtils.getRankIconBitmap(mContext, drawable, rank);
            mRankIconCache.put(key, output);
        }
        return output;
    }

    private Bitmap getCategoryIcon(Drawable drawable, Bitmap catIcon, long catId, boolean isFav) {
        String key = catId + "_" + (isFav ? "true" : "false");
        Bitmap output = mCategoryIdIconCache.get(key);
        if (output == null) {
            output = UiUtils.getCategoryIconBitmap(mContext, drawable, catIcon);
            mCategoryIdIconCache.put(key, output);
        }
        return output;
    }

    @Override
    protected void onMarkerCreated(Marker marker, T data) {
        super.onMarkerCreated(marker, data);
        // loading category icons async
        if (mShowCategoryIcon) {
            final Drawable icon;
            if (mShowFavorite && mFavoriteIds.contains(getPoiId(data))) {
                icon = mMarkerFavDrawable;
            } else {
                icon = mMarkerDrawable;
            }

            Category cat = mCategoryMap.get(getCategoryId(data));
            if (cat != null && cat.icon != null && !TextUtils.isEmpty(cat.icon.url)) {
                Target target = new MarkerTarget(marker, icon, cat.id, icon == mMarkerFavDrawable);
                // Registered before the load starts so the entry is already there when
                // onBitmapLoaded removes it.
                mMarkerTargets.put(marker, target);
                mDataManager.loadImage(cat.icon.url).into(target);
            }
        }
    }

    @Override
    protected void onDestroyMarker(Marker marker, T data) {
        super.onDestroyMarker(marker, data);
        // Only loads that have not finished are still in the map, because onBitmapLoaded removes
        // its own entry.
        Target target = mMarkerTargets.get(marker);
        if (target != null) {
            mDataManager.cancelImageLoad(target);
            mMarkerTargets.remove(marker);
        }
    }

    private void releaseRankIconCache() {
        Collection<Bitmap> bitmaps = mRankIconCache.values();
        for (Bitmap b : bitmaps) {
            // A recycled bitmap can no longer be drawn, so this runs only from finalize, once the
            // adapter is unreachable.
            b.recycle();
        }
        mRankIconCache.clear();
    }

    private void releaseCategoryIdIconCache() {
        Collection<Bitmap> bitmaps = mCategoryIdIconCache.values();
        for (Bitmap b : bitmaps) {
            b.recycle();
        }
        mCategoryIdIconCache.clear();
    }

    @Override
    protected void finalize() throws Throwable {
        releaseCategoryIdIconCache();
        releaseRankIconCache();
        super.finalize();
    }

    /**
     * Fixes the marker's drawable, category and favorite state at load start, so a favorite change
     * made while the load is running is not reflected.
     */
    private final class MarkerTarget implements Target {

        private final Marker  mMarker;
        private final Drawable mDrawable;
        private final Long    mCatId;
        private final boolean mIsFav;

        public MarkerTarget(Marker marker, Drawable drawable, Long catId, boolean isFav) {
            this.mMarker = marker;
            this.mDrawable = drawable;
            this.mCatId = catId;
            this.mIsFav = isFav;
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            // Draws the downloaded category image onto the marker background through the shared
            // cache, then drops the marker's pending entry.
            mMarker.setIcon(BitmapDescriptorFactory.fromBitmap(getCategoryIcon(mDrawable, bitmap, mCatId, mIsFav)));
            mMarkerTargets.remove(mMarker);
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    }
}
