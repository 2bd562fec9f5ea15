// Stand-in for the android-maps-extensions Polyline: the line the stand-in map keeps.
package com.androidmapsextensions;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class Polyline {

    private final List<LatLng> mPoints;

    Polyline(PolylineOptions options) {
        mPoints = new ArrayList<LatLng>(options.getPoints());
    }

    public List<LatLng> getPoints() {
        return mPoints;
    }
}
