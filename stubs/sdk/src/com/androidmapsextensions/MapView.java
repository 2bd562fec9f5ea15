// Stand-in for the android-maps-extensions MapView: a plain FrameLayout that draws no tiles.
package com.androidmapsextensions;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.google.android.gms.maps.GoogleMapOptions;

public class MapView extends FrameLayout {

    private final MapImpl mMap;

    public MapView(Context context, GoogleMapOptions options) {
        super(context);
        mMap = new MapImpl(this, options == null || options.getZoomControlsEnabled());
    }

    /**
     * Empty here, unlike the real MapView, which needs this call.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public GoogleMap getExtendedMap() {
        return mMap;
    }
}
