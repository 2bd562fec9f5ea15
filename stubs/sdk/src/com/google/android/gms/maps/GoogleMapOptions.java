// Stand-in for the Google Maps GoogleMapOptions (no compass is drawn here).
package com.google.android.gms.maps;

public final class GoogleMapOptions {

    private boolean mZoomControlsEnabled = true;

    public GoogleMapOptions zoomControlsEnabled(boolean enabled) {
        mZoomControlsEnabled = enabled;
        return this;
    }

    public GoogleMapOptions compassEnabled(boolean enabled) {
        return this;
    }

    public Boolean getZoomControlsEnabled() {
        return mZoomControlsEnabled;
    }
}
