/*
 * Full-screen activity that shows a route on a MapRouteView. Callers start it through one of two
 * launch methods, each of which stores its arguments as Intent extras under the private keys.
 * onCreate builds the view, reads those extras back and passes them to one of the view's two
 * setData overloads. A stored view-state Bundle takes priority over the separate route fields.
 */
package de.zalberel.android.screens.map;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.LatLng;

import de.zalberel.android.core.BaseActivity;
import de.zalberel.android.util.UiUtils;
import de.zalberel.android.views.maps.MapRouteView;

import java.util.ArrayList;
import java.util.List;

public class MapRouteActivity extends BaseActivity {
    private static final String KEY_LAT_LNG = "key_lat_lng";
    private static final String KEY_MARKER_NUMBER = "key_marker_number";
    private static final String KEY_NAME = "key_name";
    private static final String KEY_MODE = "key_mode";
    private static final String KEY_LOCATION = "key_location";
    private static final String KEY_ROUTE_POINTS = "key_route_points";
    private static final String KEY_MAP_ROUTE_VIEW_STATE = "key_map_route_view_state";

    /**
     * Every argument except context and destLatLng may be null, and a null extra stored here comes
     * back as null in onCreate. The points must be an ArrayList of Parcelable LatLng to fit into
     * the Intent.
     */
    public static void launch(Context context, LatLng destLatLng, int markerNumber,
                              @Nullable String name, @Nullable Location currLocation, @Nullable String mode,
                              @Nullable ArrayList<LatLng> routePoints) {
        Intent intent = new Intent(context, MapRouteActivity.class);
        intent.putExtra(KEY_LAT_LNG, destLatLng);
        intent.putExtra(KEY_MARKER_NUMBER, markerNumber);
        intent.putExtra(KEY_NAME, name);
        intent.putExtra(KEY_LOCATION, currLocation);
        intent.putExtra(KEY_MODE, mode);
        intent.putParcelableArrayListExtra(KEY_ROUTE_POINTS, routePoints);

        context.startActivity(intent);
    }

    /**
     * Opens the screen from a Bundle of view state. When this key is present, onCreate ignores
     * every other extra.
     */
    public static void launch(Context context, Bundle mapRouteViewState) {
        Intent intent = new Intent(context, MapRouteActivity.class);
        intent.putExtra(KEY_MAP_ROUTE_VIEW_STATE, mapRouteViewState);

        context.startActivity(intent);
    }

    private MapRouteView mMapRouteView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The view is created in code, so its layout params are set to fill the window before it
        // becomes the content view.
        mMapRouteView = new MapRouteView(this);
        UiUtils.ensureLayoutWidthAndHeight(mMapRouteView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(mMapRouteView);

        final Bundle args = getIntent().getExtras();
        // With no extras at all, setData is never called and the view keeps no route data.
        if (args != null) {
            final Bundle mapRouteViewState = args.getBundle(KEY_MAP_ROUTE_VIEW_STATE);

            if (mapRouteViewState != null) {
                mMapRouteView.setData(mapRouteViewState);
            } else {
                // LatLng and Location both travel as Parcelables, so getParcelable returns them
                // typed and returns null when the key is absent.
                final LatLng destLatLng = args.getParcelable(KEY_LAT_LNG);
                final String name = args.getString(KEY_NAME);
                final Location currLocation = args.getParcelable(KEY_LOCATION);
                final String mode = args.getString(KEY_MODE);
                final List<LatLng> routePoints = args.getParcelableArrayList(KEY_ROUTE_POINTS);
                // Reads -1 when launch stored no marker number.
                final int markerNumber = args.getInt(KEY_MARKER_NUMBER, -1);

                mMapRouteView.setData(destLatLng, markerNumber, name, currLocation, mode, routePoints);
            }
        }
    }

    @Override
    protected String getScreenName() {
        return "Map Route";
    }
}
