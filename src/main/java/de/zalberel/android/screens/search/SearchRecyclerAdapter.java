/*
 * Adapter whose rows are chosen by the class of each registered item type: search results are
 * drawn as result views, and a loader marker item is drawn as a tinted indeterminate progress
 * spinner. The user location is a shared field that the result manager reads every time it binds a
 * row. Calling setUserLocation therefore affects only rows bound after the call; this code does
 * not rebind rows already on screen.
 */
package de.zalberel.android.screens.search;

import android.content.Context;
import android.graphics.PorterDuff;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import de.zalberel.android.R;
import de.zalberel.android.models.PoiSearchItem;
import de.zalberel.android.views.recyclerview.BaseAdapter;
import de.zalberel.android.views.recyclerview.Holder;
import de.zalberel.android.views.recyclerview.ViewManager;
import de.zalberel.android.views.search.SearchResultItemView;

public class SearchRecyclerAdapter extends BaseAdapter<Void> {

    /**
     * Colour filter applied to the loader spinner's indeterminate drawable.
     */
    private static final int LOAD_COLOR = 0xFFFC8F01;
    private Location mUserLocation;

    public SearchRecyclerAdapter(final Context context, Location location) {
        super(context, null);
        mUserLocation = location;
        // Registration pairs each item class with its view manager, so a list can mix result rows
        // with a trailing loader marker.
        register(PoiSearchItem.class, new SearchItemViewManager());
        register(LoaderItemObject.class, new LoaderViewManager());
    }

    /**
     * Only replaces the field; rows already bound keep the distance computed from the previous
     * location.
     */
    public void setUserLocation(Location location) {
        mUserLocation = location;
    }

    private class SearchItemViewManager implements ViewManager<PoiSearchItem, SearchResultItemView, Void> {

        @Override
        public SearchResultItemView createView(Context context, ViewGroup parent) {
            return new SearchResultItemView(context);
        }

        @Override
        public void bindData(SearchResultItemView view, PoiSearchItem data, int position, Void state, Holder holder,
                             BaseAdapter<Void> adapter) {
            // The location is read at bind time, so it may be null if the adapter was built
            // without one.
            view.setData(data, mUserLocation);
        }
    }

    private class LoaderViewManager implements ViewManager<LoaderItemObject, View, Void> {

        @Override
        public View createView(Context context, ViewGroup parent) {
            View v = LayoutInflater.from(context).inflate(R.layout.item_progress_bar, parent, false);
            ProgressBar progressBar = (ProgressBar)v.findViewById(R.id.progress_bar_load);
            // SRC_ATOP keeps the spinner's shape and alpha while replacing its colour with the
            // fixed tint.
            progressBar.getIndeterminateDrawable().setColorFilter(LOAD_COLOR, PorterDuff.Mode.SRC_ATOP);
            return v;
        }

        /**
         * The marker carries no data, so there is nothing to bind and recycled loader rows need no
         * reset.
         */
        @Override
        public void bindData(View view, LoaderItemObject data, int position, Void state, Holder holder,
                             BaseAdapter<Void> adapter) {
        }
    }

    /**
     * Empty marker type; adding an instance to the data makes a spinner row appear at that
     * position.
     */
    public static final class LoaderItemObject {}
}
