// Stand-in for the Google Maps CameraUpdateFactory (Play services maps are not available here).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Builds camera updates directly, with no check that maps were initialized, unlike Play services,
 * which requires initialization first.
 */
public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(null, bounds, padding, null);
    }

    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate(null, null, 0, zoom);
    }

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate(position, null, 0, null);
    }
}
