/*
 * Holds the three detail tabs of a place (about, info and map) in a TabHost and fills all three in
 * setData. A tap on the address in the info tab arrives here and switches to the map tab. On each
 * tab change the given RecyclerView is scrolled so that its item at position 1 sits at the top.
 * When the map tab opens while online mode is off and offline data is installed, the place is
 * checked against the offline map bounds. If it lies outside, the route preview is hidden and a
 * toast is shown.
 */
package de.zalberel.android.views.poi;

import android.content.Context;
import android.location.Location;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import de.zalberel.android.R;
import de.zalberel.android.data.SettingsStore;
import de.zalberel.android.models.Poi;
import de.zalberel.android.util.UiUtils;
import de.zalberel.android.views.maps.MapDisplayView;

public class PoiDetailTabsView extends FrameLayout implements TabHost.OnTabChangeListener,PoiDetailInfoTabView.OnPoiAddressListener {

    private TabHost mTabHost;
    private PoiDetailAboutTabView mPoiAboutView;
    private PoiDetailInfoTabView mPoiInfoView;
    private PoiDetailMapTabView mPoiMapView;
    private RecyclerView mRecyclerView;
    private Context mContext;
    /**
     * Created only to ask for the bounds of the installed offline map. It is not added to this
     * layout.
     */
    private MapDisplayView mMapDisplayView;
    /**
     * Set in setData and read in onTabChanged for the offline-bounds check.
     */
    private LatLng mPoiPosition;

    public PoiDetailTabsView(Context context) {
        super(context);
        init(context);
    }

    public PoiDetailTabsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PoiDetailTabsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(final Context context) {
        UiUtils.ensureLayoutWidth(this, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mMapDisplayView = new MapDisplayView(context);
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.item_poi_detail_tabs_view, this, true);
        mTabHost = (TabHost) findViewById(R.id.tab_host_poi_detail);
        mPoiAboutView = (PoiDetailAboutTabView) findViewById(R.id.poi_detail_about_view);
        mPoiInfoView = (PoiDetailInfoTabView) findViewById(R.id.poi_detail_info_view);
        mPoiMapView = (PoiDetailMapTabView) findViewById(R.id.poi_detail_map_item_view);

        mPoiInfoView.setOnPoiAddressListener(this);
        // A TabHost found in an inflated layout must have setup() called before addTab.
        mTabHost.setup();

        // The tags "tab1" to "tab3" are what onTabChanged receives. The map tab is "tab3" at index
        // 2, which onAddressClick selects.
        TabHost.TabSpec tab1 = mTabHost.newTabSpec("tab1");
        tab1.setIndicator(context.getString(R.string.about));
        tab1.setContent(R.id.poi_detail_about_view);
        mTabHost.addTab(tab1);

        TabHost.TabSpec tab2 = mTabHost.newTabSpec("tab2");
        tab2.setIndicator(context.getString(R.string.string_info));
        tab2.setContent(R.id.poi_detail_info_view);
        mTabHost.addTab(tab2);

        TabHost.TabSpec tab3 = mTabHost.newTabSpec("tab3");
        tab3.setIndicator(context.getString(R.string.map));
        tab3.setContent(R.id.poi_detail_map_item_view);
        mTabHost.addTab(tab3);

        mTabHost.setOnTabChangedListener(this);

        // Styles each tab indicator with a text size in sp taken from an integer resource and a
        // selector background.
        for (int i = 0; i < mTabHost.getTabWidget().getChildCount(); i++) {
            View v = mTabHost.getTabWidget().getChildAt(i);
            TextView tv = (TextView)v.findViewById(android.R.id.title);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.text_size_tab));
            if (tv != null)
                v.setBackgroundResource(R.drawable.tab_selector);

        }

    }

    public void setData(Poi poiDetail, Location userLocation, RecyclerView recyclerView,
                        boolean isOfflineDataInstalled) {

        mPoiAboutView.setData(poiDetail);
        mPoiInfoView.setData(poiDetail, userLocation);
        mPoiPosition = new LatLng(poiDetail.latitude, poiDetail.longitude);
        mPoiMapView.setData(poiDetail, userLocation, isOfflineDataInstalled);
        mRecyclerView = recyclerView;
    }

    @Override
    public void onTabChanged(String tabId) {
        // Brings the recycler's item at position 1 to the top edge with zero offset for any tab.
        // The cast requires a LinearLayoutManager.
        if (mRecyclerView != null) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
            layoutManager.scrollToPositionWithOffset(1, 0);
        }
        SettingsStore settingsStore = SettingsStore.getInstance(mContext);
        if (tabId.equals("tab3")) {
            // Bounds are checked only when online mode is off and offline data exists. In all
            // other cases the route preview keeps its last visibility.
            if (!settingsStore.isOnlineEnabled() && settingsStore.isOfflineDataInstalled()) {
                LatLngBounds latLngBounds = mMapDisplayView.getOfflineBounds();

                // Null bounds count as inside, so the preview is shown.
                if (latLngBounds != null && !latLngBounds.contains(mPoiPosition)) {

                    mPoiMapView.setRouteMapVisible(false);
                    Toast.makeText(getContext(), R.string.loc_outside_map, Toast.LENGTH_LONG).show();
                } else {
                    mPoiMapView.setRouteMapVisible(true);
                }
            }

        }

    }

    @Override
    public void onAddressClick() {
        // Index 2 is "tab3". If the tab actually changes, onTabChanged then runs its map checks as
        // well.
        mTabHost.setCurrentTab(2);
    }
}
