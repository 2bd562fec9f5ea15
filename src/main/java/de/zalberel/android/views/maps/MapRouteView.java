/*
 * Shows a map with one destination marker and a route line from the user's position, with a
 * centered progress bar while a route loads. State lives in fields filled by either setData
 * overload; every data change runs update(), which refills the adapter, asks the position manager
 * for a location when none is known, and starts a directions request once both ends are known and
 * no route is stored. A loaded route is stored and update() runs again to draw it. Position
 * monitoring starts on attach and stops on detach, which also cancels a pending route load.
 */
package de.zalberel.android.views.maps;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.androidmapsextensions.MarkerOptions;
import com.androidmapsextensions.PolylineOptions;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;

import de.zalberel.android.R;
import de.zalberel.android.core.App;
import de.zalberel.android.core.DataLoadTask;
import de.zalberel.android.data.SettingsStore;
import de.zalberel.android.data.api.ApiCallHelper;
import de.zalberel.android.data.online.ModelParser;
import de.zalberel.android.util.PositionManager;
import de.zalberel.android.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MapRouteView extends FrameLayout implements PositionManager.PositionListener {

	/**
	 * Bundle keys shared by getData and setData(Bundle); both sides must use the same keys for
	 * saved state to come back.
	 */
	private static final String KEY_DESTINATION = "key_destination_latlng";
	private static final String KEY_DESTINATION_NAME = "key_destination_latlng_name";
	private static final String KEY_USER_LOCATION = "key_user_location";
	private static final String KEY_TRAVEL_MODE = "key_travel_mode";
	private static final String KEY_ROUTE_POLYLINE_POINTS = "key_route_polyline_points";
	private static final String KEY_MARKER_NUMBER = "key_marker_number";

	private MapDisplayView mMapDisplayView;
	private MapAdapter<LatLng> mMapAdapter;
	private ProgressBar mProgressBar;
	private PositionManager mPositionManager;
	private SettingsStore mSettingsStore;


	private LatLng mMarkerLocation;
	private String mDestinationName;
	private Location mUserLocation;
	private String mTravelMode;
	private PolylineOptions mRoute;
	/**
	 * -1 means no number; MarkerAdapter draws numbers 0 to 10 into the marker icon.
	 */
	private int mMarkerNumber = -1;

	/**
	 * The route request in flight, if any; runRouteLoad cancels it before replacing it.
	 */
	private DirectionsTask mDirectionsTask;

	/**
	 * When false, onInterceptTouchEvent claims every touch, so the map child receives none.
	 */
	private boolean mTouchEnabled = true;

	public MapRouteView(final Context context) {
		super(context);
		this.init(context);
	}

	public MapRouteView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		this.init(context);
	}

	public MapRouteView(final Context context, final AttributeSet attrs,
			final int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.init(context);
	}

	/**
	 * Stacks a full-size map under a centered progress bar that stays hidden until a route load
	 * starts; the adapter is wired to the map before any data arrives.
	 */
	private void init(final Context context) {
		this.mSettingsStore = SettingsStore.getInstance(context);

		final ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		this.mMapDisplayView = new MapDisplayView(context);
		this.mProgressBar = new ProgressBar(context);
		this.addView(this.mMapDisplayView, params);
		this.addView(
				this.mProgressBar,
				new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		this.mProgressBar.setVisibility(View.GONE);
		this.mMapAdapter = new MarkerAdapter();
		this.mMapDisplayView.setMapAdapter(this.mMapAdapter);

		this.mPositionManager = new PositionManager(context);
	}

	/**
	 * Rebuilds the adapter from the fields on every call, so callers only change fields and call
	 * this.
	 */
	private void update() {
		boolean dataUpdated = false;
		this.mMapAdapter.clear();
		if (this.mMarkerLocation != null) {
			this.mMapAdapter.add(this.mMarkerLocation);
			dataUpdated = true;
		}
		// Without a user location a position is requested; the answer comes back through
		// onLocationUpdated, which stores it and calls update again.
		if (this.mUserLocation == null) {
			this.mPositionManager.requestPosition(this);
		}
		// Once both ends are known and no route is stored, a load starts and no polyline is handed
		// over on this pass. Otherwise the stored route, which may be null, goes to the adapter.
		if (this.mMarkerLocation != null && this.mUserLocation != null
				&& this.mRoute == null) {
			this.runRouteLoad(this.mMarkerLocation, this.mUserLocation);

		} else {
			this.mMapAdapter.setPolylineOptions(this.mRoute);
			dataUpdated = true;
		}
		if (dataUpdated) {
			this.mMapAdapter.notifyChanged();
		}
	}

	public void setMapTouchInteractionEnabled(final boolean enabled) {
		this.mTouchEnabled = enabled;

	}

	/**
	 * Returning true while touches are disabled keeps events from the map child; they go to this
	 * view's own onTouchEvent.
	 */
	@Override
	public boolean onInterceptTouchEvent(final MotionEvent event) {
		return !this.mTouchEnabled;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Monitoring starts before update, which may request a position from it.
		this.mPositionManager.startMonitoring();
		this.update();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		this.mPositionManager.stopMonitoring();
		// The pending route load is cancelled together with position monitoring, so neither
		// outlives the attachment.
		this.cancelRouteLoad();
	}

	/**
	 * A null location keeps the stored one and returns true. A real one replaces the stored one,
	 * update runs, and false is returned.
	 */
	@Override
	public boolean onLocationUpdated(final Location location) {
		if (location == null) {
			return true;
		}
		this.mUserLocation = location;
		this.update();
		return false;
	}

	public void setDiagonalMeters(final int diagonalMeters) {
		this.mMapAdapter.setDiagonalMeters(diagonalMeters);
	}

	/**
	 * Replaces all state at once. A null or empty route clears mRoute, so with a destination and a
	 * user position set, passing an empty list starts a fresh directions request.
	 */
	public void setData(final LatLng destinationLatLng, final int markerNumber,
			@Nullable final String destinationName,
			@Nullable final Location userPosition,
			@Nullable final String travelMode,
			@Nullable final List<LatLng> route) {
		this.mMarkerLocation = destinationLatLng;
		this.mMarkerNumber = markerNumber;
		this.mDestinationName = destinationName;
		this.mUserLocation = userPosition;
		this.mTravelMode = travelMode;
		if (route != null && !route.isEmpty()) {
			this.mRoute = this.makePolyLineOptions(route);
		} else {
			this.mRoute = null;
		}
		this.update();
	}

	/**
	 * Packs the state for setData(Bundle). Route points are written only when there is at least
	 * one, so the key is absent otherwise.
	 */
	public Bundle getData() {
		final Bundle bundle = new Bundle();
		bundle.putParcelable(KEY_DESTINATION, this.mMarkerLocation);
		bundle.putString(KEY_DESTINATION_NAME, this.mDestinationName);
		bundle.putParcelable(KEY_USER_LOCATION, this.mUserLocation);
		bundle.putString(KEY_TRAVEL_MODE, this.mTravelMode);
		bundle.putInt(KEY_MARKER_NUMBER, this.mMarkerNumber);
		if (this.mRoute != null && this.mRoute.getPoints() != null
				&& !this.mRoute.getPoints().isEmpty()) {
			final ArrayList<LatLng> points = new ArrayList<LatLng>(
					this.mRoute.getPoints());
			bundle.putParcelableArrayList(KEY_ROUTE_POLYLINE_POINTS, points);
		}
		return bundle;
	}

	/**
	 * Unlike the list overload, a bundle without route points leaves the current mRoute in place
	 * instead of clearing it. A missing marker number reads back as -1.
	 */
	public void setData(final Bundle bundle) {
		this.mMarkerLocation = bundle.getParcelable(KEY_DESTINATION);
		this.mDestinationName = bundle.getString(KEY_DESTINATION_NAME);
		this.mUserLocation = bundle.getParcelable(KEY_USER_LOCATION);
		this.mTravelMode = bundle.getString(KEY_TRAVEL_MODE);
		this.mMarkerNumber = bundle.getInt(KEY_MARKER_NUMBER, -1);
		final ArrayList<LatLng> points = bundle
				.getParcelableArrayList(KEY_ROUTE_POLYLINE_POINTS);
		if (points != null && !points.isEmpty()) {
			this.mRoute = this.makePolyLineOptions(points);
		}
		this.update();
	}

	/**
	 * Without a network connection no task starts, and the route stays empty until update runs
	 * again.
	 */
	private void runRouteLoad(final LatLng destinationLatLng,
			final Location userPosition) {
		this.cancelRouteLoad();
		if (App.isConnectedToNetwork()) {
			this.mDirectionsTask = new DirectionsTask(this.getContext(),
					destinationLatLng, userPosition);
			this.mDirectionsTask.run();
		}

	}

	private void cancelRouteLoad() {
		if (this.mDirectionsTask != null) {
			this.mDirectionsTask.cancel();
		}
	}

	/**
	 * Route line in the app blue, 4 dp wide, converted to pixels for the current screen.
	 */
	private PolylineOptions makePolyLineOptions(final List<LatLng> route) {
		final PolylineOptions polylineOptions = new PolylineOptions();
		polylineOptions.addAll(route);
		polylineOptions.color(this.getResources().getColor(R.color.app_blue));
		polylineOptions.width(UiUtils.dpToPixels(this.getContext(), 4.0F));
		return polylineOptions;
	}

	/**
	 * Loads route points for the destination and user position in the background. It shows the
	 * progress bar while running and hands the result back to the outer view.
	 */
	private final class DirectionsTask extends DataLoadTask<List<LatLng>> {

		private final LatLng mLatLng;
		private final Location mUserPosition;
		private final ApiCallHelper mApiCallHelper;

		public DirectionsTask(final Context context, final LatLng destinationLatLng,
				final Location userPosition) {
			super();
			this.mLatLng = destinationLatLng;
			this.mUserPosition = userPosition;
			this.mApiCallHelper = ApiCallHelper
					.getInstance(context);
		}

		@Override
		protected void onStartLoading() {
			super.onStartLoading();
			MapRouteView.this.mProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onEndLoading(final boolean success,
				final boolean dataAvailable, final List<LatLng> routeData,
				final Exception exception) {
			MapRouteView.this.mProgressBar.setVisibility(View.GONE);
			// Only a successful load with data sets the route. On failure mRoute stays null, so
			// the next update, for example on a new location, tries again.
			if (success && dataAvailable) {
				MapRouteView.this.mRoute = MapRouteView.this
						.makePolyLineOptions(routeData);
				MapRouteView.this.update();
			}
		}

		@Override
		protected List<LatLng> loadInBackground() throws Exception {
			final JSONObject jsonObject = this.mApiCallHelper
					.getDirections(this.mLatLng.latitude,
							this.mLatLng.longitude, this.mUserPosition,
							MapRouteView.this.mTravelMode);
			return ModelParser.parsePolyline(jsonObject);

		}
	}

	/**
	 * Builds the single destination marker from the outer view's marker number and destination
	 * name.
	 */
	private final class MarkerAdapter extends MapAdapter<LatLng> {

		@Override
		public MarkerOptions getMarkerOptions(final LatLng item) {
			final MarkerOptions markerOptions = new MarkerOptions();
			// Numbers 0 to 10 are drawn onto the blue marker. For example, 3 gives a numbered
			// icon, while -1 or 11 give the plain marker.
			if(MapRouteView.this.mMarkerNumber > -1 && MapRouteView.this.mMarkerNumber <= 10) {
				markerOptions.icon(BitmapDescriptorFactory
						.fromBitmap(UiUtils.getRankIconBitmap(
								MapRouteView.this.getContext(), MapRouteView.this.getContext()
										.getResources().getDrawable(R.drawable.ic_marker_blue),
								MapRouteView.this.mMarkerNumber)));
			} else {
				markerOptions.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.ic_marker_blue));
			}
			markerOptions.position(item);
			// The title is set only for a non-empty destination name.
			if (!TextUtils.isEmpty(MapRouteView.this.mDestinationName)) {
				markerOptions.title(MapRouteView.this.mDestinationName);
			}
			return markerOptions;
		}

	}

}
