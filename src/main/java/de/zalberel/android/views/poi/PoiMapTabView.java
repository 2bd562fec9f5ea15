/*
 * Shows a ranked list of points of interest as numbered map markers inside a scrolling tab,
 * together with a share row and an entry for downloading offline data. init inflates the layout
 * and sets up a Poi adapter that draws rank icons only, with a custom info window and a click
 * handler that opens the tapped POI. A touch proxy overlays the map so the scroll view can forward
 * touches to it: a one-time layout listener sizes the proxy to the map's height, and a scroll
 * listener darkens the background as the user scrolls. setData fills the adapter and sets the
 * share title.
 */
package de.zalberel.android.views.poi;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;

import de.zalberel.android.R;
import de.zalberel.android.models.Poi;
import de.zalberel.android.sidemenu.Menu;
import de.zalberel.android.util.MarkerIconDecorator;
import de.zalberel.android.util.NavUtils;
import de.zalberel.android.util.UiUtils;
import de.zalberel.android.views.common.ShareButton;
import de.zalberel.android.views.common.ShareItemView;
import de.zalberel.android.views.common.TouchProxyView;
import de.zalberel.android.views.common.TunnelScrollView;
import de.zalberel.android.views.download.DownloadItemView;
import de.zalberel.android.views.maps.MapDisplayView;

import java.util.List;

public class PoiMapTabView extends FrameLayout implements View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener, ViewTreeObserver.OnScrollChangedListener {

    private LinearLayout       mLayoutMapParent;
    private MapDisplayView     mMapDisplayView;
    private ShareItemView      mShareView;
    private DownloadItemView   mDownloadItemView;
    private TouchProxyView     mTouchProxyView;
    private TunnelScrollView   mScrollView;
    private PoiMapAdapter      mPoiMapAdapter;
    private MarkerIconDecorator mMarkerIconDecorator;

    public PoiMapTabView(Context context) {
        super(context);
        init(context);
    }

    public PoiMapTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PoiMapTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Sets the view's layout parameters to full width and content height.
        UiUtils.ensureLayoutWidth(this, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        LayoutInflater.from(context).inflate(R.layout.view_poi_map_tab, this, true);
        mShareView = (ShareItemView) findViewById(R.id.share_view_poi_map);
        mMapDisplayView = (MapDisplayView) findViewById(R.id.map_display_view_poi);
        mDownloadItemView = (DownloadItemView) findViewById(R.id.download_view_poi);
        mTouchProxyView = (TouchProxyView) findViewById(R.id.proxy_view_poi_map);
        mScrollView = (TunnelScrollView) findViewById(R.id.scroll_view_poi_map);
        mLayoutMapParent = (LinearLayout) findViewById(R.id.layout_share_map);

        mDownloadItemView.setOnClickListener(this);

        // Markers get blue rank icons only; with category icons off, no image is downloaded per
        // marker.
        mPoiMapAdapter = new PoiMapAdapter(context);
        mPoiMapAdapter.setShowRank(true);
        mPoiMapAdapter.setShowCategoryIcon(false);
        mPoiMapAdapter.setShowFavorite(false);

        mMapDisplayView.setMapAdapter(mPoiMapAdapter);
        mMapDisplayView.setInfoWindowAdapter(new PoiInfoWindowAdapter());
        mMapDisplayView.setOnInfoWindowClickListener(new MapInfoWindowClickListener());

        // The proxy forwards its touches to the map container, and the scroll view is told to
        // treat the proxy as a hit area so those touches reach the map instead of scrolling.
        mTouchProxyView.setTargetView(mLayoutMapParent);
        mScrollView.setHitViews(new View[]{mTouchProxyView});
        mScrollView.getViewTreeObserver().addOnScrollChangedListener(this);
        mLayoutMapParent.getViewTreeObserver().addOnGlobalLayoutListener(this);

        mMarkerIconDecorator = new MarkerIconDecorator(context, R.drawable.ic_marker_blue);
    }

    public void setData(String poiListName, List<Poi> pois, boolean isOfflineDataInstalled) {
        // The download entry is only ever hidden here; it is never made visible again.
        if (isOfflineDataInstalled) {
            mDownloadItemView.setVisibility(GONE);
        }
        // The title is the "top 10" string resource, a space, then the list name.
        mShareView.setShareTitle(getContext().getString(R.string.top_10) + " " + poiListName);
        if (pois != null) {
            mPoiMapAdapter.addAll(pois);
        }
        // Runs even when pois is null, so the map refreshes either way.
        mPoiMapAdapter.notifyChanged();
    }

    public void setShareClickListener(ShareButton.ShareClickListener shareClickListener) {
        mShareView.setShareClickListener(shareClickListener);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.download_view_poi:
                NavUtils.openScreen(getContext(), Menu.LOAD_OFFLINE_PACKET);
                break;

            default:
                break;
        }
    }

    @Override
    public void onGlobalLayout() {
        // The height is 0 before the first layout pass, so the listener waits for a real height,
        // copies it to the proxy so it covers the map exactly, and then removes itself.
        if (mLayoutMapParent.getHeight() != 0) {
            ViewGroup.LayoutParams params = mTouchProxyView.getLayoutParams();
            params.height = mLayoutMapParent.getHeight();
            mTouchProxyView.setLayoutParams(params);
            mLayoutMapParent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }

    @Override
    public void onScrollChanged() {
        // Darkens the background as content scrolls up: with a height of 800 and scrollY 200 the
        // ratio is 0.5, giving alpha 75; from scrollY 400 on, alpha is capped at 150.
        float overlayRatio = (float) mScrollView.getScrollY() / (mScrollView.getHeight() / 2);
        int alpha = Math.min(150, (int) (150.0F * overlayRatio));
        alpha = Math.max(0, alpha);
        mScrollView.setBackgroundColor(Color.argb(alpha, 0, 0, 0));
    }

    /**
     * Maps Poi fields onto the base adapter's accessors.
     */
    private class PoiMapAdapter extends de.zalberel.android.views.poi.PoiMapAdapter<Poi> {

        private PoiMapAdapter(Context context) {
            super(context);
        }

        @Override
        protected double getLatitude(Poi item) {
            return item.latitude;
        }

        @Override
        protected double getLongitude(Poi item) {
            return item.longitude;
        }

        @Override
        protected int getRank(Poi item) {
            return item.rank;
        }

        @Override
        protected long getPoiId(Poi item) {
            return item.id;
        }

        @Override
        protected long getCategoryId(Poi item) {
            return item.categoryId;
        }
    }

    private class PoiInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

        @Override
        public View getInfoContents(Marker marker) {
            // The map uses the view from getInfoWindow first; since this returns null, a marker
            // without a POI gets the map's default window.
            return null;
        }

        @Override
        public View getInfoWindow(Marker marker) {
            Poi poi = (Poi) mMapDisplayView.getAdapterItemForMarker(marker);
            PoiInfoWindowView view;
            // Markers with no adapter item get null, which falls back to the default window.
            if (poi != null) {
                view = new PoiInfoWindowView(getContext());
                view.setData(poi);
            } else {
                view = null;
            }
            return view;
        }
    }

    private class MapInfoWindowClickListener implements GoogleMap.OnInfoWindowClickListener {

        @Override
        public void onInfoWindowClick(Marker marker) {
            Poi poi = (Poi) mMapDisplayView.getAdapterItemForMarker(marker);
            if (poi != null) {
                NavUtils.openScreen(PoiMapTabView.this.getContext(), poi);
            }
        }
    }
}
