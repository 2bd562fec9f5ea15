/*
 * Backs the around-me list with a BaseAdapter that picks a view manager by item class.
 * PoiSearchItem entries become AroundMeItemView rows, and LoaderItemObject entries become a
 * progress-bar row. Each POI row is bound with the adapter's current user location and with
 * whether its id is among the stored favourite ids.
 */
package de.zalberel.android.screens.aroundme;

import android.content.Context;
import android.graphics.PorterDuff;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import de.zalberel.android.R;
import de.zalberel.android.models.PoiSearchItem;
import de.zalberel.android.views.aroundme.AroundMeItemView;
import de.zalberel.android.views.recyclerview.BaseAdapter;
import de.zalberel.android.views.recyclerview.Holder;
import de.zalberel.android.views.recyclerview.ViewManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for 'Around me' List.
 */
public class AroundMeRecyclerAdapter extends BaseAdapter<Void> {

    /**
     * Grows with each addFavouriteIds call, duplicates included; only clear empties it.
     */
    private final List<Long> mFavouriteIds = new ArrayList<>();
    private Location mUserLocation;

    public AroundMeRecyclerAdapter(Context context, Location location) {
        super(context, null);
        this.mUserLocation = location;
        register(PoiSearchItem.class, new AroundMeViewManager());
        register(LoaderItemObject.class, new LoaderViewManager());
    }

    /**
     * Only rows bound after this call receive the new location.
     */
    public void setUserLocation(Location location) {
        this.mUserLocation = location;
    }

    public void addFavouriteIds(List<Long> favouriteIds) {
        // A null list is ignored.
        if (favouriteIds != null) {
            mFavouriteIds.addAll(favouriteIds);
        }
    }

    @Override
    public void clear() {
        // Favourite ids are dropped together with the items, so a new result set does not inherit
        // earlier favourites.
        super.clear();
        mFavouriteIds.clear();
    }

    private class AroundMeViewManager implements ViewManager<PoiSearchItem, AroundMeItemView, Void> {
        @Override
        public AroundMeItemView createView(Context context, ViewGroup parent) {
            return new AroundMeItemView(context);
        }

        @Override
        public void bindData(AroundMeItemView view, PoiSearchItem data, int position, Void state, Holder holder, BaseAdapter<Void> adapter) {
            view.setData(data, mUserLocation, mFavouriteIds.contains(data.id));
        }
    }

    /**
     * Empty marker type: an item of this class selects LoaderViewManager and shows the loading
     * row.
     */
    public static final class LoaderItemObject {
    }

    private class LoaderViewManager implements ViewManager<LoaderItemObject, View, Void> {
        @Override
        public View createView(Context context, ViewGroup parent) {
            View progressView = LayoutInflater.from(context).inflate(R.layout.item_progress_bar, parent, false);
            ProgressBar progressBar = (ProgressBar) progressView.findViewById(R.id.progress_bar_load);
            // Tints the spinner's indeterminate drawable with a fixed opaque colour.
            progressBar.getIndeterminateDrawable().setColorFilter(0xFFFC8F01, PorterDuff.Mode.SRC_ATOP);
            return progressView;
        }

        @Override
        public void bindData(View view, LoaderItemObject data, int position, Void state, Holder holder, BaseAdapter<Void> adapter) {

        }
    }
}
