/*
 * Declares the app's custom MAPS_RECEIVE permission name as a string constant.
 */
package de.zalberel.android;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="de.zalberel.android.MAPS_RECEIVE";
    }
}
