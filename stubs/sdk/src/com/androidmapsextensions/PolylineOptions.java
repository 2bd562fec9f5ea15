// Stand-in for the android-maps-extensions PolylineOptions (no map renderer here).
package com.androidmapsextensions;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class PolylineOptions {

    private final List<LatLng> mPoints = new ArrayList<LatLng>();
    private int mColor = 0xff000000;
    private float mWidth = 10;
    private float mZIndex;

    public PolylineOptions addAll(Iterable<LatLng> points) {
        for (LatLng point : points) {
            mPoints.add(point);
        }
        return this;
    }

    public PolylineOptions color(int color) {
        mColor = color;
        return this;
    }

    public PolylineOptions width(float width) {
        mWidth = width;
        return this;
    }

    public PolylineOptions zIndex(float zIndex) {
        mZIndex = zIndex;
        return this;
    }

    public List<LatLng> getPoints() {
        return mPoints;
    }

    public int getColor() {
        return mColor;
    }

    public float getWidth() {
        return mWidth;
    }

    public float getZIndex() {
        return mZIndex;
    }
}
