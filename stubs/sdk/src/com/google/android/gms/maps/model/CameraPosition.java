// Stand-in for the Google Maps CameraPosition (Play services maps are not available here).
package com.google.android.gms.maps.model;

public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        // A null target is kept here; the real constructor throws NullPointerException for it.
        this.target = target;
        this.zoom = zoom;
    }

    @Override
    public String toString() {
        return "CameraPosition{target=" + target + ", zoom=" + zoom + "}";
    }

    public static final class Builder {
        private LatLng mTarget;
        private float mZoom;

        public Builder(CameraPosition previous) {
            mTarget = previous.target;
            mZoom = previous.zoom;
        }

        public Builder target(LatLng target) {
            mTarget = target;
            return this;
        }

        public CameraPosition build() {
            return new CameraPosition(mTarget, mZoom);
        }
    }
}
