// Stand-in for the android-maps-extensions ClusterOptionsProvider (no clustering runs here).
package com.androidmapsextensions;

import java.util.List;

public interface ClusterOptionsProvider {

    ClusterOptions getClusterOptions(List<Marker> markers);
}
