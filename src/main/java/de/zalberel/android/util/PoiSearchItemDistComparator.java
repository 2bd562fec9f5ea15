package de.zalberel.android.util;

import android.location.Location;

import de.zalberel.android.models.PoiSearchItem;

import java.util.Comparator;

public class PoiSearchItemDistComparator extends DistanceComparator implements Comparator<PoiSearchItem> {

    public PoiSearchItemDistComparator(Location location) {
        super(location);
    }

    @Override
    public int compare(PoiSearchItem poi, PoiSearchItem poi2) {
        // An item without a location sorts after every located one, so distance decides only between
        // two located items.
        if (!poi.hasLocation || !poi2.hasLocation) {
            return poi.hasLocation ? -1 : (poi2.hasLocation ? 1 : 0);
        } else {
            return compareLocation(poi.latitude, poi.longitude, poi2.latitude, poi2.longitude);
        }
    }
}
