/*
 * Shows hotspot places in two tabs, a list and a map, loaded in the background each time the
 * activity starts. onCreate builds the tabs, sets up the map adapter with a custom info window and
 * click listener, and asks PositionManager for a location. onStart requests the location again and
 * starts a fresh GetHotspotsTask after cancelling any earlier one; onStop cancels the location
 * request and onDestroy cancels the task. The task's onEndLoading fills the list tab and the map
 * adapter and stores the categories. The info window later searches those categories to find the
 * one that matches each place.
 */
package de.zalberel.android.screens.hotspots;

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
import de.zalberel.android.models.Category;
import de.zalberel.android.models.Poi;
import de.zalberel.android.util.NavUtils;
import de.zalberel.android.util.PositionManager;
import de.zalberel.android.views.common.LoaderLayout;
import de.zalberel.android.views.hotspot.HotspotsListTabView;
import de.zalberel.android.views.maps.MapDisplayView;
import de.zalberel.android.views.poi.PoiMapAdapter;
import de.zalberel.android.views.poi.PoiWithImageInfoWindowView;

import java.util.List;

public class HotspotsActivity extends BaseActivity implements PositionManager.PositionListener {

    private TabHost mTabHost;
    private HotspotsListTabView mListTabView;

    private HotspotsMapAdapter mMapAdapter;
    private MapDisplayView mMapDisplayView;

    private PositionManager mPositionManager;

    private GetHotspotsTask mGetHotspotsTask;
    private LoaderLayout mLoaderLayout;
    private String mName;
    /**
     * Filled only from a load that returned categories; MapInfoWindowAdapter searches it to find
     * the category of a marker's place.
     */
    private List<Category> mCategories;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotspots);
        // Title taken from the launching intent and passed to the list tab together with the
        // loaded hotspots.
        mName = getIntent().getStringExtra("extraCatTitle");
        mTabHost = (TabHost) findViewById(R.id.tab_host_hotspots);
        mLoaderLayout = (LoaderLayout) findViewById(R.id.layout_loader_hotspots);
        mListTabView = (HotspotsListTabView) findViewById(R.id.hotspot_list_view);
        mMapDisplayView = (MapDisplayView) findViewById(R.id.map_view_hotspot);
        mMapAdapter = new HotspotsMapAdapter(this);
        // Map markers show a category icon but no favourite state or rank, which fits getRank
        // returning 0 for every item.
        mMapAdapter.setShowFavorite(false);
        mMapAdapter.setShowRank(false);
        mMapAdapter.setShowCategoryIcon(true);
        mMapDisplayView.setMapAdapter(mMapAdapter);
        mMapDisplayView.setInfoWindowAdapter(new MapInfoWindowAdapter());
        mMapDisplayView.setOnInfoWindowClickListener(new InfoWindowClickListener());
        setTabHost();
        mPositionManager = new PositionManager(this);
        // The location returned here goes to the list at once, and later fixes arrive through
        // onLocationUpdated.
        Location location = mPositionManager.requestPosition(this);
        mListTabView.setUserLocation(location);
        App.trackScreenView("Hotspots");
    }

    @Override
    protected String getScreenName() {
        return "Hotspots";
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Asks for the location again because onStop cancels the request. The data is reloaded on
        // every start, and any earlier task is cancelled first so two loads never run together.
        Location location = mPositionManager.requestPosition(this);
        mListTabView.setUserLocation(location);
        if (mGetHotspotsTask != null) {
            mGetHotspotsTask.cancel();
        }
        mGetHotspotsTask = new GetHotspotsTask();
        mGetHotspotsTask.run();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mPositionManager.cancelRequest(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mGetHotspotsTask != null) {
            mGetHotspotsTask.cancel();
        }
    }


    /**
     * Builds the two tabs: "Tab1" holds the list view and "Tab2" the map view, both taken from the
     * layout by id. setup() has to come before addTab on a TabHost that is not hosted by a
     * TabActivity.
     */
    private void setTabHost() {
        mTabHost.setup();

        TabHost.TabSpec spec1 = mTabHost.newTabSpec("Tab1");
        spec1.setIndicator(getString(R.string.list));
        spec1.setContent(R.id.hotspot_list_view);

        TabHost.TabSpec spec2 = mTabHost.newTabSpec("Tab2");
        spec2.setIndicator(getString(R.string.map));
        spec2.setContent(R.id.map_view_hotspot);

        mTabHost.addTab(spec1);
        mTabHost.addTab(spec2);
        // This is a dirty hack for overriding the default design of the
        // tab host
        for (int i = 0; i < mTabHost.getTabWidget().getChildCount(); i++) {
            View v = mTabHost.getTabWidget().getChildAt(i);
            TextView tv = (TextView) v.findViewById(android.R.id.title);
            if (tv != null) {
                v.setBackgroundResource(R.drawable.tab_selector);
                tv.setTextColor(getResources().getColor(R.color.app_white));
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.text_size_tab));
            }
        }
    }

    @Override
    public boolean onLocationUpdated(Location location) {
        // Returns true while the location is null and false once a location arrives; the position
        // manager receives this value, and the list gets only non-null locations.
        boolean retry = true;
        if (location != null) {
            retry = false;
            mListTabView.setUserLocation(location);
        }
        return retry;
    }

    private static class HotspotResult {
        private List<Poi> mHotspots;
        private List<Category> mCategories;
    }

    private class GetHotspotsTask extends DataLoadTask<HotspotResult> {

        @Override
        protected void onEndLoading(boolean success, boolean hasData, HotspotResult result, Exception error) {
            // Clears the map before showing any result, so markers from an earlier start don't
            // stay behind on failure or when no data comes back.
            mMapAdapter.clear();
            if (!success) {
                mLoaderLayout.showStatusText(getString(R.string.unable_to_load_data));
            } else {
                // A successful load with no hotspots, or an empty list of them, counts as "no
                // data" here.
                if (!hasData || result.mHotspots == null || result.mHotspots.isEmpty()) {
                    mLoaderLayout.showStatusText(getString(R.string.no_data_avail));
                } else {
                    mLoaderLayout.showContents();
                    mListTabView.setData(result.mHotspots,mName);
                    mMapAdapter.addAll(result.mHotspots);
                    // Null categories leave any earlier mCategories and adapter categories in
                    // place.
                    if (result.mCategories != null) {
                        mCategories = result.mCategories;
                        mMapAdapter.setCategories(result.mCategories);
                    }
                    // The map redraws only after all the hotspots and categories have been added.
                    mMapAdapter.notifyChanged();
                }
            }
        }

        @Override
        protected void onStartLoading() {
            super.onStartLoading();
            // Progress is shown whenever a load starts, so onStart's reload again covers the tabs
            // with the loader.
            mLoaderLayout.showProgress();
        }

        @Override
        protected HotspotResult loadInBackground() throws Exception {
            HotspotResult result = new HotspotResult();
            // Both lists come from the same data provider in the background; onEndLoading uses the
            // categories only when the hotspots are not empty.
            result.mHotspots = DataManager.getInstance(HotspotsActivity.this).getDataProvider().getHotspotPois();
            result.mCategories = DataManager.getInstance(HotspotsActivity.this).getDataProvider().getCategories();
            return result;
        }
    }

    private class HotspotsMapAdapter extends PoiMapAdapter<Poi> {

        private HotspotsMapAdapter(Context context) {
            super(context);
        }

        @Override
        protected double getLatitude(Poi item) {
            return item.latitude;
        }

        @Override
        protected double getLongitude(Poi item) {
            return item.longitude;
        }

        /**
         * Every hotspot gets the same rank, 0, because there is no ranking on this screen.
         */
        @Override
        protected int getRank(Poi item) {
            return 0;
        }

        @Override
        protected long getPoiId(Poi item) {
            return item.id;
        }

        @Override
        protected long getCategoryId(Poi item) {
            return item.categoryId;
        }
    }

    private class MapInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

        @Override
        public View getInfoContents(Marker marker) {
            // getInfoWindow below supplies the whole window, and the maps API asks for contents
            // only when getInfoWindow returns null.
            return null;
        }

        @Override
        public View getInfoWindow(Marker marker) {
            PoiWithImageInfoWindowView poiInfo = null;
            // A marker with no adapter item gives null, and then no custom window is built.
            Poi poi = (Poi) mMapDisplayView.getAdapterItemForMarker(marker);
            if (poi != null) {
                poiInfo = new PoiWithImageInfoWindowView(HotspotsActivity.this);
                Category itemCat = null;
                if (mCategories != null) {
                    // Linear search by id; if the categories are not loaded yet or no id matches,
                    // the view is given a null category.
                    for (Category category : mCategories) {
                        if (category.id == poi.categoryId) {
                            itemCat = category;
                            break;
                        }
                    }
                }
                poiInfo.setData(poi, itemCat);
            }
            return poiInfo;
        }
    }

    private class InfoWindowClickListener implements GoogleMap.OnInfoWindowClickListener {

        @Override
        public void onInfoWindowClick(Marker marker) {
            // Opens the detail screen for the place behind the tapped info window; a marker with
            // no item is ignored.
            Poi poi = (Poi) mMapDisplayView.getAdapterItemForMarker(marker);
            if (poi != null) {
                NavUtils.openScreen(HotspotsActivity.this, poi);
            }
        }
    }
}
