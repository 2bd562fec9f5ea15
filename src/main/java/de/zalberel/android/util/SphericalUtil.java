package de.zalberel.android.util;

import com.google.android.gms.maps.model.LatLng;

/**
 * Geometry on a sphere of the earth's mean radius.
 */
public class SphericalUtil {

    private static final double EARTH_RADIUS = 6371009;

    private SphericalUtil() {
    }

    /**
     * Returns the point reached by moving distance meters from the start point along the given
     * heading (degrees clockwise from north) on a great circle.
     */
    public static LatLng computeOffset(LatLng from, double distance, double heading) {
        double angularDistance = distance / EARTH_RADIUS;
        double headingRad = Math.toRadians(heading);
        double fromLat = Math.toRadians(from.latitude);
        double fromLng = Math.toRadians(from.longitude);
        double sinLat = Math.sin(fromLat) * Math.cos(angularDistance)
                + Math.cos(fromLat) * Math.sin(angularDistance) * Math.cos(headingRad);
        double lat = Math.asin(sinLat);
        double lng = fromLng + Math.atan2(Math.sin(headingRad) * Math.sin(angularDistance) * Math.cos(fromLat),
                Math.cos(angularDistance) - Math.sin(fromLat) * sinLat);
        return new LatLng(Math.toDegrees(lat), Math.toDegrees(lng));
    }
}
