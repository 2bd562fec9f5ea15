/*
 * Shows the map tab of a place: transport options, a booking view, a route preview and a prompt to
 * download offline data. setData passes the Poi and user location to the child views and gives
 * MapRouteView the place's coordinates, rank and name with driving directions. Tapping the preview
 * opens MapRouteActivity with the preview's data, and tapping the download prompt opens the
 * offline-package screen.
 */
package de.zalberel.android.views.poi;

import android.content.Context;
import android.location.Location;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.maps.model.LatLng;

import de.zalberel.android.R;
import de.zalberel.android.data.api.ApiCallHelper;
import de.zalberel.android.models.Poi;
import de.zalberel.android.screens.map.MapRouteActivity;
import de.zalberel.android.sidemenu.Menu;
import de.zalberel.android.util.NavUtils;
import de.zalberel.android.views.download.DownloadItemView;
import de.zalberel.android.views.maps.MapRouteView;

public class PoiDetailMapTabView extends LinearLayout implements View.OnClickListener {

    private PoiDetailTransportView mTransportView;
    private MapRouteView mMapView;
    private PoiBookingView mPoiBookingView;
    private DownloadItemView mDownloadItemView;
    /**
     * Set in setData. Taps on the preview do nothing while it is null.
     */
    private Poi mPoi;


    public PoiDetailMapTabView(Context context) {
        super(context);
        init(context);
    }

    public PoiDetailMapTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PoiDetailMapTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_poi_detail_map_tab, this, true);
        mTransportView = (PoiDetailTransportView) findViewById(R.id.ptv_transport_view);
        mMapView = (MapRouteView) findViewById(R.id.map_view_poi_detail);
        mPoiBookingView = (PoiBookingView) findViewById(R.id.poi_map_booking_view);
        mDownloadItemView = (DownloadItemView) findViewById(R.id.download_view_poi_detail);

        // Map gestures are turned off here. The preview serves as a button that opens the full
        // route screen in onClick.
        mMapView.setMapTouchInteractionEnabled(false);

        mMapView.setOnClickListener(this);
        mDownloadItemView.setOnClickListener(this);
    }

    public void setData(Poi poiDetail,Location userLocation, boolean isOfflineDataInstalled) {


        // This only hides the prompt. Passing false leaves its current visibility as it is.
        if (isOfflineDataInstalled) mDownloadItemView.setVisibility(View.GONE);
        mTransportView.setData(poiDetail,userLocation);
        mPoiBookingView.setData(poiDetail);
        mPoi = poiDetail;
        // The last argument to setData is null, and the rank is passed so the preview can show it
        // with the name.
        mMapView.setData(
                new LatLng(mPoi.latitude, mPoi.longitude),
                mPoi.rank,
                mPoi.name,userLocation,ApiCallHelper.DIRECTIONS_DRIVING,null);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.map_view_poi_detail:
                if (mPoi != null) {
                    // Hands over the preview's own data, so the route screen starts from the same
                    // place and user location.
                    MapRouteActivity.launch(getContext(), mMapView.getData());
                }
                break;
            case R.id.download_view_poi_detail:
                NavUtils.openScreen(getContext(), Menu.LOAD_OFFLINE_PACKET);
                break;
            default:
                break;
        }
    }

    /**
     * Called by PoiDetailTabsView to hide the preview when the place lies outside the installed
     * offline map area.
     */
    public void setRouteMapVisible(boolean isVisible) {
        if (!isVisible) {
            mMapView.setVisibility(View.GONE);
        } else {
            mMapView.setVisibility(View.VISIBLE);
        }
    }
}
