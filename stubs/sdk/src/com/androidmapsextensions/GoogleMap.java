// Stand-in for the android-maps-extensions GoogleMap (no map renderer here); see MapImpl.
package com.androidmapsextensions;

import android.view.View;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;

import java.util.List;

/**
 * Declares only part of the library's GoogleMap: circles, ground overlays and animateCamera, among
 * others, have no counterpart here.
 */
public interface GoogleMap {

    int MAP_TYPE_NONE = 0;
    int MAP_TYPE_NORMAL = 1;

    Marker addMarker(MarkerOptions options);

    Polyline addPolyline(PolylineOptions options);

    TileOverlay addTileOverlay(TileOverlayOptions options);

    void clear();

    List<Marker> getMarkers();

    List<Polyline> getPolylines();

    void setMapType(int type);

    void setMyLocationEnabled(boolean enabled);

    UiSettings getUiSettings();

    void moveCamera(CameraUpdate update);

    void setClustering(ClusteringSettings settings);

    void setInfoWindowAdapter(InfoWindowAdapter adapter);

    void setOnInfoWindowClickListener(OnInfoWindowClickListener listener);

    void setOnMarkerClickListener(OnMarkerClickListener listener);

    void setOnCameraChangeListener(OnCameraChangeListener listener);

    interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }
}
