// Stand-in for the android-maps-extensions TileOverlay: the overlay the stand-in map keeps.
package com.androidmapsextensions;

import com.google.android.gms.maps.model.TileProvider;

public class TileOverlay {

    private final TileProvider mTileProvider;

    TileOverlay(TileOverlayOptions options) {
        mTileProvider = options.getTileProvider();
    }

    public TileProvider getTileProvider() {
        return mTileProvider;
    }
}
