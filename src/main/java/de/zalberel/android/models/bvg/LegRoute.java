/*
 * Thin wrapper that holds one Leg and returns it unchanged.
 */
package de.zalberel.android.models.bvg;

public class LegRoute {
    Leg mData;

    public LegRoute(Leg data) {
        mData = data;
    }

    public Leg getLeg() {
        return mData;
    }
}
