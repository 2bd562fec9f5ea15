/*
 * RecyclerView adapter for the POI detail screen that draws several kinds of rows from one item
 * list. The constructor pairs each item class with a ViewManager, which creates that row's view
 * and binds the item to it. The three small wrapper classes let the same Poi appear as an
 * image-and-rating row and as a tab row, while plain Poi items become list entries. The managers
 * read the user location, pager position, RecyclerView and offline flag stored here at bind time.
 */
package de.zalberel.android.screens.poi;

import android.content.Context;
import android.location.Location;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import de.zalberel.android.models.Poi;
import de.zalberel.android.views.poi.PoiDetailItemView;
import de.zalberel.android.views.poi.PoiDetailResultsView;
import de.zalberel.android.views.poi.PoiDetailTabsView;
import de.zalberel.android.views.poi.PoiItemView;
import de.zalberel.android.views.recyclerview.BaseAdapter;
import de.zalberel.android.views.recyclerview.Holder;
import de.zalberel.android.views.recyclerview.ViewManager;

public class PoiDetailRecyclerAdapter extends BaseAdapter<Void> {
    /**
     * Read only inside bindData, so a new value from setUserLocation appears only after the rows
     * are rebound, for example through notifyDataSetChanged.
     */
    private Location mUserLocation;
    /**
     * Last page shown by the image pager, starting at 0. Each bind reapplies it, so a rebind keeps
     * the page; one field serves every image row.
     */
    private int mPagePosition;
    private final RecyclerView mRecyclerView;
    private final boolean mIsOfflineDataInstalled;

    public PoiDetailRecyclerAdapter(Context context, Location userLocation, RecyclerView recyclerView,
                                    boolean isOfflineDataInstalled) {
        super(context, null);

        mRecyclerView = recyclerView;
        mUserLocation = userLocation;
        mIsOfflineDataInstalled = isOfflineDataInstalled;

        // Items are matched to managers by their class, so a plain Poi is always drawn as a
        // PoiItemView row.
        register(PoiImageRatingObject.class, new ImageRatingViewManager());
        register(PoiResultsObject.class, new Top10ResultsViewManager());
        register(Poi.class, new PoiItemViewManager());
        register(PoiTabItemObject.class, new PoiTabViewManager());
    }

    public void setUserLocation(Location userLocation) {
        mUserLocation = userLocation;
    }

    /**
     * Wraps a Poi so it gets the tab manager rather than the list-entry manager.
     */
    public static final class PoiTabItemObject {
        private Poi mPoiData;

        public PoiTabItemObject(Poi poiData) {
            mPoiData = poiData;
        }
    }

    public static final class PoiResultsObject {
        private final String mListName;

        public PoiResultsObject(String listName) {
            mListName = listName;
        }
    }

    /**
     * Wraps a Poi so it gets the image-and-rating manager rather than the list-entry manager.
     */
    public static final class PoiImageRatingObject {
        private Poi mPoiData;

        public PoiImageRatingObject(Poi poiData) {
            mPoiData = poiData;
        }
    }

    private class PoiTabViewManager implements ViewManager<PoiTabItemObject, PoiDetailTabsView, Void> {
        @Override
        public PoiDetailTabsView createView(Context context, ViewGroup parent) {
            return new PoiDetailTabsView(context);
        }

        @Override
        public void bindData(PoiDetailTabsView view, PoiTabItemObject data,
                             int position, Void state, Holder holder, BaseAdapter<Void> adapter) {
            // The tabs view also receives the RecyclerView and the offline flag given to the
            // adapter's constructor.
            view.setData(data.mPoiData, mUserLocation, mRecyclerView, mIsOfflineDataInstalled);
        }
    }

    private class PoiItemViewManager implements ViewManager<Poi, PoiItemView, Void> {
        @Override
        public PoiItemView createView(Context context, ViewGroup parent) {
            PoiItemView poiItemView = new PoiItemView(parent.getContext());
            // Bottom padding of 6 pixels spaces the list rows.
            poiItemView.setPadding(0, 0, 0, 6);

            return poiItemView;
        }

        @Override
        public void bindData(PoiItemView view,
                             Poi data,
                             int position,
                             Void state,
                             Holder holder,
                             BaseAdapter<Void> adapter) {
            view.setData(data, mUserLocation, position, 0);
            // List entries on this screen never show their image.
            view.setImageVisibility(View.GONE);
        }
    }

    private class Top10ResultsViewManager implements ViewManager<PoiResultsObject, PoiDetailResultsView, Void> {
        @Override
        public PoiDetailResultsView createView(Context context, ViewGroup parent) {
            return new PoiDetailResultsView(context);
        }

        @Override
        public void bindData(PoiDetailResultsView view, PoiResultsObject data,
                             int position, Void state, Holder holder, BaseAdapter<Void> adapter) {
            view.setPoiListName(data.mListName);
        }
    }


    private class ImageRatingViewManager implements ViewManager<PoiImageRatingObject, PoiDetailItemView, Void> {
        @Override
        public PoiDetailItemView createView(Context context, ViewGroup parent) {
            return new PoiDetailItemView(context);
        }

        @Override
        public void bindData(PoiDetailItemView view, PoiImageRatingObject data,
                             int position, Void state, Holder holder, BaseAdapter<Void> adapter) {
            view.setData(data.mPoiData, mPagePosition);
            // Each bind sets a new listener that records page changes, so the next bind of this
            // row restores the same page.
            view.setOnPageChangeListener(new PoiDetailItemView.OnPageChangeListener() {
                @Override
                public void onPageChanged(int pagePosition) {
                    mPagePosition = pagePosition;
                }
            });
        }
    }
}
