/*
 * Shows points of interest near the device position in two tabs, a list and a map. onCreate asks
 * PositionManager for a position. With a position it starts a GetAroundMePoisTask for page 0;
 * without one it shows an alert and finishes when the alert is dismissed. Later position updates
 * also start a page-0 load, and the list requests further pages through onLoadMore. Each task
 * fetches a POI page, favorites and categories, sorts the items by distance, then fills the list
 * tab and up to 50 map markers, while mLocation, mCategories and mFavIds are shared with the
 * info-window adapter and the distance comparator.
 */
package de.zalberel.android.screens.aroundme;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;

import de.zalberel.android.R;
import de.zalberel.android.core.App;
import de.zalberel.android.core.BaseActivity;
import de.zalberel.android.core.DataLoadTask;
import de.zalberel.android.data.DataManager;
import de.zalberel.android.data.local.models.Favorite;
import de.zalberel.android.models.Category;
import de.zalberel.android.models.PoiSearchItem;
import de.zalberel.android.models.ResultPage;
import de.zalberel.android.util.NavUtils;
import de.zalberel.android.util.PositionManager;
import de.zalberel.android.util.UiUtils;
import de.zalberel.android.views.aroundme.AroundMeListTabView;
import de.zalberel.android.views.common.LoaderLayout;
import de.zalberel.android.views.maps.MapDisplayView;
import de.zalberel.android.views.poi.PoiMapAdapter;
import de.zalberel.android.views.poi.PoiWithImageInfoWindowView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Activity to display 'around me' pois based on location
 */

public class AroundMeActivity extends BaseActivity implements PositionManager.PositionListener,
        AroundMeListTabView.OnLoadMoreListener {

    private MapDisplayView mMapDisplayView;

    private TabHost mTabHost;
    private AroundMeListTabView mAroundMeListTabView;
    private AroundMeMapAdapter mMapAdapter;
    /**
     * Categories from the latest successful load, used to resolve each marker's category for its
     * info window; null until a load succeeds.
     */
    private List<Category> mCategories;
    /**
     * POI ids of the favorites returned by the latest successful load, rebuilt from scratch on
     * each one.
     */
    private List<Long> mFavIds;
    private PositionManager mPositionManager;
    /**
     * Holds only the most recently started task, so onDestroy cancels just that one.
     */
    private GetAroundMePoisTask mGetAroundMePoisTask;
    private LoaderLayout mLoaderLayout;
    /**
     * Reference position for the comparator's distance sort and for pages requested by onLoadMore;
     * replaced in onStart and on every non-null location update.
     */
    private Location mLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_around_me);
        mPositionManager = new PositionManager(this);
        mLocation = mPositionManager.requestPosition(this);
        mAroundMeListTabView = (AroundMeListTabView) findViewById(R.id.around_me_list_view);
        mMapDisplayView = (MapDisplayView) findViewById(R.id.map_view_around_me);
        mTabHost = (TabHost) findViewById(R.id.tab_host_around_me);
        mLoaderLayout = (LoaderLayout) findViewById(R.id.loader_layout_around_me);

        mAroundMeListTabView.setOnLoadMoreListener(this);

        setTabHost();

        // Map view for tabs
        setMapTabView();

        if (mLocation != null) {
            mLoaderLayout.showProgress();
            mGetAroundMePoisTask = new GetAroundMePoisTask(mLocation, 0);
            mGetAroundMePoisTask.run();
        } else {
            UiUtils.showAlertDialog(AroundMeActivity.this, getString(R.string.location_not_available), new UiUtils.DismissCallback() {
                @Override
                public void onDismissed() {
                    finish();
                }
            });
        }
        App.trackScreenView(getScreenName());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The position is requested again on every start because onStop cancels the request and
        // stops monitoring.
        mLocation = mPositionManager.requestPosition(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mPositionManager.cancelRequest(this);
        mPositionManager.stopMonitoring();
    }

    @Override
    protected String getScreenName() {
        return "AroundMe";
    }

    private void setTabHost() {
        mTabHost.setup();

        TabHost.TabSpec spec1 = mTabHost.newTabSpec("Tab1");
        spec1.setIndicator(getString(R.string.list));
        spec1.setContent(R.id.around_me_list_view);

        TabHost.TabSpec spec2 = mTabHost.newTabSpec("Tab2");
        spec2.setIndicator(getString(R.string.map));
        spec2.setContent(R.id.map_view_around_me);

        mTabHost.addTab(spec1);
        mTabHost.addTab(spec2);

        // Styles every tab indicator that has a title TextView; a tab without one keeps its
        // default look.
        for (int i = 0; i < mTabHost.getTabWidget().getChildCount(); i++) {
            // set tab
            View v = mTabHost.getTabWidget().getChildAt(i);
            TextView tv = (TextView) v.findViewById(android.R.id.title);
            if (tv != null) {
                v.setBackgroundResource(R.drawable.tab_selector);
                tv.setTextColor(getResources().getColor(R.color.app_white));
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.text_size_tab));
            }
        }
    }

    private void setMapTabView() {
        mMapAdapter = new AroundMeMapAdapter(this);
        mMapDisplayView.setMapAdapter(mMapAdapter);
        mMapDisplayView.setInfoWindowAdapter(new MapInfoWindowAdapter());
        mMapDisplayView.setOnInfoWindowClickListener(new MapInfoWindowClickListener());
        mMapAdapter.setShowFavorite(true);
        mMapAdapter.setShowRank(false);
        mMapAdapter.setShowCategoryIcon(true);
    }


    @Override
    public boolean onLocationUpdated(Location location) {
        // Returns true only when the update carries no location. A non-null location is stored and
        // starts a fresh page-0 load, which replaces the list and map contents.
        boolean retry = true;
        if (location != null) {
            retry = false;
            mLocation = location;
            mGetAroundMePoisTask = new GetAroundMePoisTask(location, 0);
            mGetAroundMePoisTask.run();
        }
        return retry;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mGetAroundMePoisTask != null) {
            mGetAroundMePoisTask.cancel();
        }
    }

    @Override
    public void onLoadMore(int page) {
        // Uses the activity's current mLocation, which onStart or a location update may have
        // changed since page 0 was loaded.
        mGetAroundMePoisTask = new GetAroundMePoisTask(mLocation, page);
        mGetAroundMePoisTask.run();
    }

    private class MapInfoWindowClickListener implements GoogleMap.OnInfoWindowClickListener {
        @Override
        public void onInfoWindowClick(Marker marker) {
            // Clicks on markers without an adapter item are ignored.
            PoiSearchItem data = (PoiSearchItem) mMapDisplayView.getAdapterItemForMarker(marker);
            if (data != null) {
                NavUtils.openScreen(AroundMeActivity.this, data);
            }
        }
    }

    private class MapInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
        @Override
        public View getInfoWindow(Marker marker) {
            View view = null;
            // When no adapter item matches the marker, null is returned here, and getInfoContents
            // returns null as well.
            PoiSearchItem data = (PoiSearchItem) mMapDisplayView.getAdapterItemForMarker(marker);
            if (data != null) {
                view = new PoiWithImageInfoWindowView(AroundMeActivity.this);
                Category category = null;
                if (mCategories != null) {
                    // Linear search by id. category stays null when no categories are loaded yet
                    // or none matches data.categoryId.
                    for (Category c : mCategories) {
                        if (c.id == data.categoryId) {
                            category = c;
                            break;
                        }
                    }
                }
                ((PoiWithImageInfoWindowView) view).setData(data, category, mFavIds.contains(data.id));
            }
            return view;
        }

        @Override
        public View getInfoContents(Marker marker) {
            return null;
        }
    }

    private class AroundMeItemsComparator implements Comparator<PoiSearchItem> {
        @Override
        public int compare(PoiSearchItem lhs, PoiSearchItem rhs) {
            int value = 0;
            // Items compare as equal when either is null or no position is known, so
            // Collections.sort, which is stable, leaves their relative order unchanged.
            if (lhs != null && rhs != null && mLocation != null) {
                Location l1 = new Location("Poi");
                l1.setLatitude(lhs.latitude);
                l1.setLongitude(lhs.longitude);
                Location l2 = new Location("Poi");
                l2.setLatitude(rhs.latitude);
                l2.setLongitude(rhs.longitude);
                // Compares straight-line distances in metres from the current position, so nearer
                // items sort first; for example, 120 m against 450 m gives a negative value.
                value = Float.compare(mLocation.distanceTo(l1), mLocation.distanceTo(l2));
            }
            return value;
        }
    }

    private class AroundMeMapAdapter extends PoiMapAdapter<PoiSearchItem> {

        private AroundMeMapAdapter(Context context) {
            super(context);
        }

        @Override
        protected double getLatitude(PoiSearchItem item) {
            return item.latitude;
        }

        @Override
        protected double getLongitude(PoiSearchItem item) {
            return item.longitude;
        }

        @Override
        protected int getRank(PoiSearchItem item) {
            // Rank is fixed at 0, which fits setShowRank(false) in setMapTabView.
            return 0;
        }

        @Override
        protected long getPoiId(PoiSearchItem item) {
            return item.id;
        }

        @Override
        protected long getCategoryId(PoiSearchItem item) {
            return item.categoryId;
        }
    }

    private class GetAroundMePoisTask extends DataLoadTask<AroundMeResult> {

        /**
         * Shadows the activity field: the request uses the position captured when the task was
         * created, while the comparator sorts by the activity's current mLocation.
         */
        private final Location mLocation;
        private final int mPageStart;

        private GetAroundMePoisTask(Location location, int page) {
            mLocation = location;
            mPageStart = page;
        }

        @Override
        protected void onEndLoading(boolean success, boolean dataAvailable, AroundMeResult data, Exception exception) {
            // A failed load shows the error text. A successful load with no items, on page 0 or on
            // a later page, falls through to the last branch and shows the no-data text.
            if (!success) {
                // if error occurs show an error message
                mLoaderLayout.showStatusText(getString(R.string.unable_to_load_data));
            } else if (dataAvailable && data.mItemResultPage != null && data.mItemResultPage.items != null && !data.mItemResultPage.items.isEmpty()) {
                mLoaderLayout.showContents();
                mCategories = data.mCategories;
                // Page 0 starts a new result set, so the list and the markers are cleared; later
                // pages are appended to them.
                if (mPageStart == 0) {
                    mAroundMeListTabView.clearData();
                    mMapAdapter.clear();
                }
                mFavIds = new ArrayList<>();
                if (data.mFavorites != null) {
                    for (Favorite favorite : data.mFavorites) {
                        mFavIds.add(favorite.poiId);
                    }
                }
                // set data to listview
                mAroundMeListTabView.setData(data.mItemResultPage.items, mLocation,
                        data.mItemResultPage.totalCount, mFavIds);

                // limit the number of map markers to 50
                for (int i = 0; mMapAdapter.getCount() < 50 && i < data.mItemResultPage.items.size(); ++i) {
                    // The cap counts markers already in the adapter. If page 0 added 30 markers
                    // and the next page has 30 items, only the first 20 are added, and later pages
                    // add none until a page-0 load clears the map.
                    mMapAdapter.add(data.mItemResultPage.items.get(i));
                }
                mMapAdapter.setFavorites(data.mFavorites);
                mMapAdapter.setCategories(data.mCategories);
                mMapAdapter.setDiagonalMeters(200);
                mMapAdapter.notifyChanged();
            } else {
                // if no data show message 'No data available'
                mLoaderLayout.showStatusText(getString(R.string.no_data_avail));
            }
        }

        @Override
        protected AroundMeResult loadInBackground() throws Exception {
            DataManager dataManager = DataManager.getInstance(AroundMeActivity.this);
            AroundMeResult result = new AroundMeResult();
            // load items
            result.mItemResultPage = dataManager.getDataProvider().getAroundMePois(mLocation, 10.0, 50, mPageStart);
            // load categories and favorites
            result.mFavorites = dataManager.getDataProvider().getFavorites();
            // Sorting before returning gives both the list and the capped markers the nearest
            // items of each page first.
            Collections.sort(result.mItemResultPage.items, new AroundMeItemsComparator());
            result.mCategories = dataManager.getDataProvider().getCategories();
            return result;
        }
    }

    /**
     * Holder that carries the three results of one load from loadInBackground to onEndLoading.
     */
    private class AroundMeResult {
        ResultPage<PoiSearchItem> mItemResultPage;
        List<Favorite> mFavorites;
        List<Category> mCategories;
    }
}
