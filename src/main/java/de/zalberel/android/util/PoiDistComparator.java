package de.zalberel.android.util;

import android.location.Location;

import de.zalberel.android.models.Poi;

import java.util.Comparator;

public class PoiDistComparator extends DistanceComparator implements Comparator<Poi> {

    public PoiDistComparator(Location location) {
        super(location);
    }

    @Override
    public int compare(Poi poi, Poi poi2) {
        // A POI without a location sorts after every located one, so distance decides only between
        // two located POIs.
        if (!poi.hasLocation || !poi2.hasLocation) {
            return poi.hasLocation ? -1 : (poi2.hasLocation ? 1 : 0);
        } else {
            return compareLocation(poi.latitude, poi.longitude, poi2.latitude, poi2.longitude);
        }
    }
}
