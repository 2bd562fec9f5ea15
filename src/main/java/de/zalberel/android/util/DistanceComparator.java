/*
 * Base for comparators that order two coordinates by their distance from a reference location,
 * giving a negative, zero or positive int; a null reference makes every pair compare equal.
 */
package de.zalberel.android.util;

import android.location.Location;

public abstract class DistanceComparator {
    private final Location mLocation;
    private final Location mTempLoc = new Location("GPS");

    public DistanceComparator(Location location) {
        mLocation = location;
    }

    protected int compareLocation(double lat1, double lng1, double lat2, double lng2) {
        if (mLocation == null) {
            return 0;
        }

        mTempLoc.setLatitude(lat1);
        mTempLoc.setLongitude(lng1);
        float distLhs = mLocation.distanceTo(mTempLoc);
        
        mTempLoc.setLatitude(lat2);
        mTempLoc.setLongitude(lng2);
        float distRhs = mLocation.distanceTo(mTempLoc);

        // The metre difference is rounded, so points whose distances differ by less than half a
        // metre compare as equal.
        return Math.round(distLhs - distRhs);
    }
}
