// Stand-in for the android-maps-extensions ClusteringSettings: kept by the map, no clustering runs.
package com.androidmapsextensions;

public class ClusteringSettings {

    private boolean mEnabled = true;

    /**
     * Ignored in this stub, as are clusterSize and addMarkersDynamically; the library's
     * ClusteringSettings keeps these values.
     */
    public ClusteringSettings clusterOptionsProvider(ClusterOptionsProvider provider) {
        return this;
    }

    public ClusteringSettings enabled(boolean enabled) {
        mEnabled = enabled;
        return this;
    }

    public ClusteringSettings clusterSize(double clusterSize) {
        return this;
    }

    public ClusteringSettings addMarkersDynamically(boolean addMarkersDynamically) {
        return this;
    }

    public boolean isEnabled() {
        return mEnabled;
    }
}
