// Stand-in map behind MapView.getExtendedMap(): keeps what it is given and draws nothing.
package com.androidmapsextensions;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps markers, polylines, overlays and settings in memory and renders nothing, and never
 * clusters markers, unlike the library's map, which draws onto a Google Maps view.
 */
class MapImpl implements GoogleMap {

    private final MapView mMapView;
    private final UiSettings mUiSettings;
    private final List<Marker> mMarkers = new ArrayList<Marker>();
    private final List<Polyline> mPolylines = new ArrayList<Polyline>();
    private final List<TileOverlay> mTileOverlays = new ArrayList<TileOverlay>();
    private int mMapType = MAP_TYPE_NORMAL;
    private boolean mMyLocationEnabled;
    private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), 2);
    private ClusteringSettings mClustering;
    private InfoWindowAdapter mInfoWindowAdapter;
    private OnInfoWindowClickListener mInfoWindowClickListener;
    private OnMarkerClickListener mMarkerClickListener;
    private OnCameraChangeListener mCameraChangeListener;
    private View mInfoWindow;

    MapImpl(MapView mapView, boolean zoomControlsEnabled) {
        mMapView = mapView;
        mUiSettings = new UiSettings(zoomControlsEnabled);
    }

    @Override
    public Marker addMarker(MarkerOptions options) {
        Marker marker = new MarkerImpl(options);
        mMarkers.add(marker);
        return marker;
    }

    @Override
    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        mPolylines.add(polyline);
        return polyline;
    }

    @Override
    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        TileOverlay overlay = new TileOverlay(options);
        mTileOverlays.add(overlay);
        return overlay;
    }

    @Override
    public void clear() {
        hideInfoWindow();
        mMarkers.clear();
        mPolylines.clear();
        mTileOverlays.clear();
    }

    @Override
    public List<Marker> getMarkers() {
        return new ArrayList<Marker>(mMarkers);
    }

    @Override
    public List<Polyline> getPolylines() {
        return new ArrayList<Polyline>(mPolylines);
    }

    @Override
    public void setMapType(int type) {
        mMapType = type;
    }

    @Override
    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
    }

    @Override
    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    @Override
    public void moveCamera(CameraUpdate update) {
        // The camera change listener is never called here, while the real map reports camera moves
        // to it; an unmeasured view counts as 256 by 256 pixels.
        int width = mMapView.getWidth() > 0 ? mMapView.getWidth() : 256;
        int height = mMapView.getHeight() > 0 ? mMapView.getHeight() : 256;
        mCamera = update.applyTo(mCamera, width, height);
    }

    @Override
    public void setClustering(ClusteringSettings settings) {
        mClustering = settings;
    }

    @Override
    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        mInfoWindowAdapter = adapter;
    }

    @Override
    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mInfoWindowClickListener = listener;
    }

    @Override
    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        // Only stored: nothing in this stub calls the marker click listener, whereas the real map
        // calls it on each marker tap.
        mMarkerClickListener = listener;
    }

    @Override
    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mCameraChangeListener = listener;
    }

    private void hideInfoWindow() {
        if (mInfoWindow != null) {
            mMapView.removeView(mInfoWindow);
            mInfoWindow = null;
        }
    }

    private void showInfoWindow(final Marker marker) {
        hideInfoWindow();
        if (!mMarkers.contains(marker)) {
            return;
        }
        View view = null;
        if (mInfoWindowAdapter != null) {
            view = mInfoWindowAdapter.getInfoWindow(marker);
            if (view == null) {
                view = mInfoWindowAdapter.getInfoContents(marker);
            }
        }
        if (view == null && marker.getTitle() != null) {
            TextView title = new TextView(mMapView.getContext());
            title.setText(marker.getTitle());
            view = title;
        }
        if (view == null) {
            return;
        }
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mInfoWindowClickListener != null) {
                    mInfoWindowClickListener.onInfoWindowClick(marker);
                }
            }
        });
        // The info window is added as a child view centred in the MapView, not placed above its
        // marker as on the real map.
        mMapView.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mInfoWindow = view;
    }

    private class MarkerImpl implements Marker {
        private final LatLng mPosition;
        private final String mTitle;
        private BitmapDescriptor mIcon;
        private Object mData;

        MarkerImpl(MarkerOptions options) {
            mPosition = options.getPosition();
            mTitle = options.getTitle();
            mIcon = options.getIcon();
            mData = options.getData();
        }

        @SuppressWarnings("unchecked")
        @Override
        public <T> T getData() {
            return (T) mData;
        }

        @Override
        public void setData(Object data) {
            mData = data;
        }

        @Override
        public LatLng getPosition() {
            return mPosition;
        }

        @Override
        public String getTitle() {
            return mTitle;
        }

        @Override
        public BitmapDescriptor getIcon() {
            return mIcon;
        }

        @Override
        public void setIcon(BitmapDescriptor icon) {
            mIcon = icon;
        }

        @Override
        public void showInfoWindow() {
            MapImpl.this.showInfoWindow(this);
        }
    }
}
