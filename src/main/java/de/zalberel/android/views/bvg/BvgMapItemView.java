/*
 * Wraps a MapRouteView inflated from item_bvg_trip_detail_map and feeds it one leg of a trip. The
 * leg's origin becomes a Location and its destination a LatLng, and both go to the map in
 * walking-directions mode. The map view is only found in init, so setData can run only after
 * construction.
 */
package de.zalberel.android.views.bvg;

import android.content.Context;
import android.location.Location;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.google.android.gms.maps.model.LatLng;

import de.zalberel.android.R;
import de.zalberel.android.data.api.ApiCallHelper;
import de.zalberel.android.models.bvg.Leg;
import de.zalberel.android.models.bvg.LegRoute;
import de.zalberel.android.views.maps.MapRouteView;

public class BvgMapItemView extends LinearLayout {

    MapRouteView mMapview;

    public BvgMapItemView(Context context) {
        super(context);
        init(context);
    }

    public BvgMapItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BvgMapItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.item_bvg_trip_detail_map, this, true);
        mMapview = (MapRouteView) this.findViewById(R.id.map_view_bvg);
    }

    public void setData(LegRoute data) {
        Leg leg = data.getLeg();
        // The provider string only labels the Location. What matters is the latitude and longitude
        // copied from the leg's origin, while the destination goes to the map separately as a
        // LatLng.
        Location startPoint = new Location("Leg");
        startPoint.setLatitude(leg.latOrigin);
        startPoint.setLongitude(leg.longOrigin);
        // This runs on every bind, so each route gets the same 100-meter diagonal.
        mMapview.setDiagonalMeters(100);
        mMapview.setData(new LatLng(leg.latDest,leg.longDest), -1, "", startPoint, ApiCallHelper.DIRECTIONS_WALK, null);

    }

}
