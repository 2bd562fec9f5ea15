// Stand-in for the android-maps-extensions Marker (no map renderer here).
package com.androidmapsextensions;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;

public interface Marker {

    <T> T getData();

    void setData(Object data);

    LatLng getPosition();

    String getTitle();

    BitmapDescriptor getIcon();

    void setIcon(BitmapDescriptor icon);

    /**
     * Stands for the user's tap on the marker: shows the adapter's info window in the MapView.
     */
    void showInfoWindow();
}
