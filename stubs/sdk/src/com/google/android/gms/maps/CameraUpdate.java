// Stand-in for the Google Maps CameraUpdate: a camera change that the stand-in map applies.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    private static final int TILE_SIZE = 256;

    private final CameraPosition mPosition;
    private final LatLngBounds mBounds;
    private final int mPadding;
    private final Float mZoom;

    CameraUpdate(CameraPosition position, LatLngBounds bounds, int padding, Float zoom) {
        mPosition = position;
        mBounds = bounds;
        mPadding = padding;
        mZoom = zoom;
    }

    /**
     * The camera after this update, for a map of the given size in pixels.
     */
    public CameraPosition applyTo(CameraPosition current, int width, int height) {
        // The real CameraUpdate offers no such public method; the real map applies updates itself.
        if (mPosition != null) {
            return mPosition;
        }
        if (mZoom != null) {
            return new CameraPosition(current.target, mZoom);
        }
        double lngSpan = mBounds.northeast.longitude - mBounds.southwest.longitude;
        double lngFraction = (lngSpan < 0 ? lngSpan + 360 : lngSpan) / 360;
        double latFraction = (mercatorY(mBounds.northeast.latitude)
                - mercatorY(mBounds.southwest.latitude)) / (2 * Math.PI);
        double zoom = Math.min(zoomFor(width - 2 * mPadding, lngFraction),
                zoomFor(height - 2 * mPadding, latFraction));
        return new CameraPosition(mBounds.getCenter(), (float) Math.max(2, Math.min(21, zoom)));
    }

    private static double mercatorY(double latitude) {
        double lat = Math.toRadians(Math.max(-85, Math.min(85, latitude)));
        return Math.log(Math.tan(Math.PI / 4 + lat / 2));
    }

    private static double zoomFor(int pixels, double fraction) {
        // Sizes below one pixel count as one here; the real map rejects bounds updates before
        // layout.
        return fraction <= 0 ? 21 : Math.log(Math.max(1, pixels) / (TILE_SIZE * fraction)) / Math.log(2);
    }
}
