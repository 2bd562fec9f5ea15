/*
 * Wraps a Google MapView inside a FrameLayout, checks that Play Services are present, and can load
 * an offline tile file to use instead of online tiles. The map is only used while the view is both
 * attached and laid out: onUpdateViewState then resumes the MapView and calls initMap, and
 * detaching pauses it again. A MapAdapter set as the data source calls onChanged, which rebuilds
 * every marker and the polyline and then moves the camera to fit them. Camera moves requested
 * before the map is ready are stored in mPendingUpdate and applied in initMap. onCameraChange
 * keeps the camera inside the offline zoom range and bounds, and switches clustering off above a
 * zoom threshold.
 */
package de.zalberel.android.views.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.androidmapsextensions.ClusterOptions;
import com.androidmapsextensions.ClusterOptionsProvider;
import com.androidmapsextensions.ClusteringSettings;
import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.MapView;
import com.androidmapsextensions.Marker;
import com.androidmapsextensions.MarkerOptions;
import com.androidmapsextensions.PolylineOptions;
import com.androidmapsextensions.TileOverlayOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import de.zalberel.android.R;
import de.zalberel.android.core.App;
import de.zalberel.android.data.DataManager;
import de.zalberel.android.util.DataFileUtils;
import de.zalberel.android.util.MapBoxOfflineTileProvider;
import de.zalberel.android.util.SphericalUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * This class represents the google maps display view
 *
 */
public class MapDisplayView extends FrameLayout implements
        ClusterOptionsProvider, GoogleMap.OnCameraChangeListener, MapAdapter.ChangeObserver {

    private static final int CLUSTER_SIZE = 75;
    /**
     * Static, so MapsInitializer runs at most once per process, however many instances are
     * created.
     */
    private static boolean sMapsInitialized = false;

    private TileOverlayOptions mTileOverlayOptions;
    private int mOfflineMaxZoom;
    private int mOfflineMinZoom;
    private LatLngBounds mOfflineBounds;
    private boolean mOfflineMode;
    /**
     * True from the first moment the view is both attached and laid out until it is detached;
     * ensureMap refuses to hand out the map otherwise.
     */
    private boolean mInitialized;
    private boolean mAttached;
    private boolean mClusteringEnabled;
    private boolean mLaidOut;

    private final List<Marker> mMarkers = new ArrayList<Marker>();
    private LatLngBounds mMarkerBounds;
    private MapAdapter mMapAdapter;
    private ClusteringSettings mClusteringSettings;
    private GoogleMap.InfoWindowAdapter mInfoWindowAdapter;
    private boolean mTouchEnabled = true;

    private GoogleMap mMap;
    private GoogleMap.OnMarkerClickListener mOnMarkerClickListener;
    private GoogleMap.OnInfoWindowClickListener mOnInfoWindowClickListener;
    private MapView mMapView;
    private boolean mMapsAvailable;
    /**
     * Holds a camera move requested before the map was ready; initMap applies it and clears it.
     */
    private CameraUpdate mPendingUpdate;

    public MapDisplayView(Context context) {
        super(context);
        init(context);
    }

    public MapDisplayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MapDisplayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        int result = GooglePlayServicesUtil
                .isGooglePlayServicesAvailable(context);
        // When this is false, ensureMap never fetches the map, so every map operation in the class
        // becomes a no-op.
        mMapsAvailable = result == ConnectionResult.SUCCESS;
        if (mMapsAvailable) {
            try {
                if (!sMapsInitialized) {
                    MapsInitializer.initialize(context.getApplicationContext());
                    sMapsInitialized = true;
                }
            } catch (Exception e) {
                App.logError("Error initializing Google Maps.", e);
                mMapsAvailable = false;
            }
        }

        DataManager dataManager = DataManager.getInstance(context);
        // Offline mode is set only when the file exists and the tile provider loads without an
        // exception; otherwise online tiles are used.
        if (dataManager.shouldUseOfflineMap()) {
            File mapFile = DataFileUtils.getOfflineMapFile(context);
            if (mapFile.exists()) {
                try {
                    final MapBoxOfflineTileProvider mbTileProvider = new MapBoxOfflineTileProvider(
                            mapFile);
                    mOfflineMaxZoom = mbTileProvider.getMaximumZoom();
                    mOfflineMinZoom = mbTileProvider.getMinimumZoom();
                    mOfflineBounds = mbTileProvider.getBounds();
                    mTileOverlayOptions = new TileOverlayOptions();
                    mTileOverlayOptions.tileProvider(mbTileProvider);
                    // zIndex 1 puts the tiles under the polyline, which updateMap draws at zIndex
                    // 2.
                    mTileOverlayOptions.zIndex(1);
                    mOfflineMode = true;

                } catch (Exception e) {
                    App.logError("Error loading offline map data.", e);
                }
            } else {
                App.logError("Offline map file does not exists !.");
            }
        }

        // Create and add map
        GoogleMapOptions options = new GoogleMapOptions();
        options.zoomControlsEnabled(false);
        options.compassEnabled(true);
        mMapView = new MapView(context, options);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        this.addView(mMapView, 0, params);
        // Passes a null bundle, so no saved map state is restored; onResume and onPause are then
        // driven by attach state, not by an activity.
        mMapView.onCreate(null);
    }

    /**
     * The old adapter is unhooked first so it can no longer trigger redraws. Setting an adapter
     * does not redraw by itself; the adapter's notifyChanged or initMap does that.
     */
    public void setMapAdapter(MapAdapter<?> adapter) {
        if (mMapAdapter != null) {
            mMapAdapter.setObserver(null);
        }
        mMapAdapter = adapter;
        if (mMapAdapter != null) {
            adapter.setObserver(this);
        }
    }

    public void setInfoWindowAdapter(GoogleMap.InfoWindowAdapter infoWindowAdapter) {
        mInfoWindowAdapter = infoWindowAdapter;
    }

    public void setOnInfoWindowClickListener(
            GoogleMap.OnInfoWindowClickListener onInfoWindowClickListener) {
        mOnInfoWindowClickListener = onInfoWindowClickListener;
    }

    public void setOnMarkerClickListener(GoogleMap.OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    private void updateMap() {
        if (ensureMap()) {
            if (mMapAdapter != null) {
                // Destroy any existing marker
                for (Marker m : mMarkers) {
                    mMapAdapter.onDestroyMarker(m, m.getData());
                }
                mMarkers.clear();
            }

            // clear also removes the offline tile overlay, which is why it is added again below on
            // every rebuild.
            mMap.clear();

            mMap.setMyLocationEnabled(true);
            mMap.getUiSettings().setMyLocationButtonEnabled(false);
            mMap.getUiSettings().setMapToolbarEnabled(true);
            mMap.getUiSettings().setMyLocationButtonEnabled(true);
            mMap.getUiSettings().setZoomControlsEnabled(false);

            mMap.setInfoWindowAdapter(mInfoWindowAdapter);
            mMap.setOnInfoWindowClickListener(mOnInfoWindowClickListener);
            mMap.setOnMarkerClickListener(mOnMarkerClickListener);

            if (mOfflineMode) {
                mMap.addTileOverlay(mTileOverlayOptions);
                // MAP_TYPE_NONE hides the online base map so that only the offline tiles show.
                mMap.setMapType(GoogleMap.MAP_TYPE_NONE);
            }

            if (mMapAdapter != null) {
                final int count = mMapAdapter.getCount();
                final List<LatLng> positions = new ArrayList<LatLng>();
                for (int i = 0; i < count; i++) {
                    final Object item = mMapAdapter.getItemAt(i);
                    final MarkerOptions options = mMapAdapter
                            .getMarkerOptions(item);
                    if (options != null) {
                        final Marker marker = mMap.addMarker(options);
                        if (marker.getPosition() != null) {
                            positions.add(marker.getPosition());
                        }
                        // Storing the item on the marker lets getAdapterItemForMarker and
                        // onDestroyMarker recover it later.
                        marker.setData(item);
                        mMapAdapter.onMarkerCreated(marker, item);
                    }
                }

                // Add polyline if available
                PolylineOptions polylineOptions = mMapAdapter
                        .getPolylineOptions();
                if (polylineOptions != null) {
                    // This changes the adapter's own options object, setting its zIndex above the
                    // offline tiles.
                    polylineOptions.zIndex(2);
                    mMap.addPolyline(polylineOptions);
                    // The polyline points are added to the marker positions, so the camera fits
                    // the route as well as the markers.
                    final List<LatLng> points = polylineOptions.getPoints();
                    if (points != null) {
                        for (LatLng latLng : points) {
                            positions.add(latLng);
                        }
                    }
                }

                int diagonalMeters = 1000;
                if (mMapAdapter.getDiagonalMeters() != 0) {
                    diagonalMeters = mMapAdapter.getDiagonalMeters();
                }

                // With no positions the result is null, which clears the previous bounds so the
                // camera stays where it is.
                mMarkerBounds = ensureMinAreaZoom(diagonalMeters, positions);
                if (mOfflineBounds != null) {
                    // Shows a warning when any marker or polyline point lies outside the offline
                    // tile area.
                    final Boolean inOfflineMap = includedInOfflineMap(positions);
                    if (inOfflineMap == false) {
                        Toast.makeText(getContext(), R.string.loc_outside_map,
                                Toast.LENGTH_LONG).show();
                    }
                }
                zoomToMarkerBounds();
            }
        }
    }

    /**
     * Fetches the map again on each call. It returns false until onUpdateViewState has set
     * mInitialized, even when a map already exists.
     */
    private boolean ensureMap() {
        if (mMapsAvailable) {
            mMap = mMapView.getExtendedMap();
        }
        return mMap != null && mInitialized;
    }

    public <T> T getAdapterItemForMarker(Marker m) {
        return m.getData();
    }

    /**
     * Returning true while touch is disabled makes this layout take the gesture, so the map child
     * never gets touch events.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Dont intercept touch events if the map has touch events enabled
        return !mTouchEnabled;
    }

    public void setMapTouchInteractionEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    /**
     * True only when every point lies inside the offline bounds. An empty list or missing bounds
     * gives true.
     */
    private Boolean includedInOfflineMap(List<LatLng> latLngList) {
        Boolean res;
        if (mOfflineBounds == null) {
            res = true;
        } else {
            res = true;
            for (int index = 0; index < latLngList.size(); index++) {
                res = res && mOfflineBounds.contains(latLngList.get(index));
            }
        }
        return res;
    }

    private static final double HEADING_NORTH_EAST = 45;
    private static final double HEADING_SOUTH_WEST = 225;

    /**
     * Pads the bounds of the positions by diagonalMeters at each corner. Example: one point with
     * 1000 m gives corners 1000 m to the north-east and 1000 m to the south-west, about 707 m
     * north and east and 707 m south and west, so the box is roughly 1414 m on each side. Several
     * points get their box widened the same way from its north-east and south-west corners. An
     * empty list, or any exception while building, gives null.
     */
    private LatLngBounds ensureMinAreaZoom(int diagonalMeters,
            List<LatLng> latLngList) {
        try {
            if (latLngList.size() == 1) {
                LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();

                final LatLng p = latLngList.get(0);
                LatLng northEastPosition = SphericalUtil.computeOffset(p,
                        diagonalMeters, HEADING_NORTH_EAST);
                LatLng southWestPosition = SphericalUtil.computeOffset(p,
                        diagonalMeters, HEADING_SOUTH_WEST);

                boundsBuilder.include(northEastPosition);
                boundsBuilder.include(southWestPosition);
                return boundsBuilder.build();
            } else {
                if (latLngList.size() > 1) {
                    LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();

                    // Build the initial bounds based on the first 10 locations
                    for (int index = 0; index < 10 && index < latLngList.size(); index++) {
                        boundsBuilder.include(latLngList.get(index));
                    }

                    final LatLngBounds originalBounds = boundsBuilder.build();
                    final LatLng p1 = originalBounds.northeast;
                    final LatLng p2 = originalBounds.southwest;
                    LatLng northEastPosition = SphericalUtil.computeOffset(p1,
                            diagonalMeters, HEADING_NORTH_EAST);
                    LatLng southWestPosition = SphericalUtil.computeOffset(p2,
                            diagonalMeters, HEADING_SOUTH_WEST);

                    boundsBuilder.include(northEastPosition);
                    boundsBuilder.include(southWestPosition);
                    return boundsBuilder.build();
                }
            }
        } catch (Exception e) {
            App.logError("Error building lat lng bounds.", e);
        }
        return null;
    }

    /**
     * Uses 10 pixels of padding. If the map is not ready, the move is stored and initMap applies
     * it once the view is attached and laid out.
     */
    @SuppressWarnings("deprecation")
    public void zoomToMarkerBounds() {
        if (mMarkerBounds != null) {
            if (ensureMap()) {
                mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(
                        mMarkerBounds, 10));
            } else {
                mPendingUpdate = CameraUpdateFactory.newLatLngBounds(
                        mMarkerBounds, 10);
            }
        }
    }

    /**
     * Before initMap runs, mClusteringSettings is still null, so only the flag is kept here and
     * initMap applies it.
     */
    public void setClusteringEnabled(boolean enable) {
        mClusteringEnabled = enable;
        if (ensureMap()) {
            mMap.setClustering(mClusteringEnabled ? mClusteringSettings : null);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mAttached = true;
        onUpdateViewState();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mAttached = false;
        onUpdateViewState();
    }

    /**
     * The first branch pauses the MapView on detach. The second resumes it and sets the map up
     * once the view is both attached and laid out. mLaidOut is never reset, so a re-attached view
     * resumes at once.
     */
    private void onUpdateViewState() {
        if (!mAttached && mInitialized) {
            mInitialized = false;
            mMapView.onPause();
        } else if (mAttached && mLaidOut && !mInitialized) {
            mInitialized = true;
            mMapView.onResume();
            initMap();
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (mMap != null) {
            if (visibility == VISIBLE) {
                mMap.setMyLocationEnabled(true);
            } else if (visibility == INVISIBLE) {
                mMap.setMyLocationEnabled(false);
            } else if (visibility == GONE) {
                mMap.setMyLocationEnabled(false);
            }
        }
    }

    @Override
    protected void onVisibilityChanged(View visibleView, int visibility) {
        super.onVisibilityChanged(visibleView, visibility);
        if (mMap != null) {
            if (visibility == VISIBLE) {
                mMap.setMyLocationEnabled(true);
            } else if (visibility == INVISIBLE) {
                mMap.setMyLocationEnabled(false);
            } else if (visibility == GONE) {
                mMap.setMyLocationEnabled(false);
            }
        }
    }

    @SuppressWarnings("deprecation")
    private void initMap() {
        if (ensureMap()) {
            mMap.setOnCameraChangeListener(this);

            mClusteringSettings = new ClusteringSettings();
            mClusteringSettings.clusterOptionsProvider(this);
            mClusteringSettings.enabled(true);
            mClusteringSettings.clusterSize(CLUSTER_SIZE);
            mClusteringSettings.addMarkersDynamically(true);
            mMap.setClustering(mClusteringEnabled ? mClusteringSettings : null);

            // updateMap runs here only when the adapter has items; otherwise the first rebuild
            // waits for the adapter's next notifyChanged.
            if (mMapAdapter != null && mMapAdapter.getCount() > 0) {
                updateMap();
            }
            if (mPendingUpdate != null) {
                mMap.moveCamera(mPendingUpdate);
                mPendingUpdate = null;
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Layout is the last condition for initialisation, because the bounds-based camera moves
        // need the view to have a size.
        mLaidOut = true;
        onUpdateViewState();
    }

    @Override
    public ClusterOptions getClusterOptions(List<Marker> markers) {
        return mMapAdapter == null ? new ClusterOptions() : mMapAdapter
                .getClusterOptions(markers);
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        if (ensureMap()) {
            // When in offline mode we don't allow to zoom beyond the tile zoom levels
            if (mOfflineMode) {
                // Example: with offline zoom levels 10 to 16, a gesture that reaches zoom 18 is
                // pulled back to 16, and one that reaches zoom 8 is pushed up to 10.
                if (cameraPosition.zoom > mOfflineMaxZoom) {
                    mMap.moveCamera(CameraUpdateFactory.zoomTo(mOfflineMaxZoom));
                } else if (cameraPosition.zoom < mOfflineMinZoom) {
                    mMap.moveCamera(CameraUpdateFactory.zoomTo(mOfflineMinZoom));
                }

                // When in offline mode do not allow to move outside the map
                // tile bounds
                final LatLng target = cameraPosition.target;
                if (mOfflineBounds != null && !mOfflineBounds.contains(target)) {
                    // Moves the centre of the view back to the middle of the offline area and
                    // keeps the zoom, tilt and bearing of the current position.
                    CameraPosition pos = new CameraPosition.Builder(
                            cameraPosition).target(mOfflineBounds.getCenter())
                            .build();
                    mMap.moveCamera(CameraUpdateFactory.newCameraPosition(pos));
                }
            }

            // Example: an offline maximum of 16 gives 14, which is also the online value. Above
            // that zoom, clustering is turned off so individual markers show.
            final int maxClusterZoom = mOfflineMode ? mOfflineMaxZoom - 2 : 14;
            if (mClusteringSettings != null && mClusteringEnabled) {
                mMap.setClustering(cameraPosition.zoom > maxClusterZoom ? null
                        : mClusteringSettings);
            }
        }
    }

    public LatLngBounds getOfflineBounds() {
        return mOfflineBounds;
    }

    /**
     * Needs mMap to be set already, which happens only after ensureMap has run with maps
     * available.
     */
    public void showUserLocation(boolean showUserlocation) {
        mMap.setMyLocationEnabled(showUserlocation);
    }

    @Override
    public void onChanged() {
        updateMap();
    }

}
