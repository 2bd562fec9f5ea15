/*
 * Hosts a vertical RecyclerView whose adapter shows a poi list header and its pois with the flag
 * set to false and no expand callback, so, unlike the image tab, it never scrolls on expansion.
 * The adapter is built in init while location and share listener are still null; the setters
 * forward them later and refresh, and setData appends the header and items.
 */
package de.zalberel.android.views.poi;

import android.content.Context;
import android.location.Location;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import de.zalberel.android.R;
import de.zalberel.android.models.Poi;
import de.zalberel.android.models.PoiList;
import de.zalberel.android.screens.poi.PoiItemRecyclerAdapter;
import de.zalberel.android.views.common.ShareButton;

import java.util.List;

public class PoiListTabView extends FrameLayout {

    private PoiItemRecyclerAdapter mPoiImageAdapter;
    private ShareButton.ShareClickListener mShareClickListener;
    private Location mUserLocation;

    public PoiListTabView(Context context) {
        super(context);
        init(context);
    }

    public PoiListTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PoiListTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.recycler_view_with_loader, this, true);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Location and share listener are null here, and null is passed as the expand callback.
        mPoiImageAdapter = new PoiItemRecyclerAdapter(context, false, mUserLocation, mShareClickListener, null);
        recyclerView.setAdapter(mPoiImageAdapter);
    }

    public void setData(PoiList poiDescriptionModel, List<Poi> itemList) {
        // Header first, then items; nothing is cleared before adding.
        mPoiImageAdapter.add(poiDescriptionModel);
        if (itemList != null) {
            mPoiImageAdapter.addAll(itemList);
        }
        // A single full refresh after the additions.
        mPoiImageAdapter.notifyDataSetChanged();
    }

    public void setShareClickListener(ShareButton.ShareClickListener mShareClickListener) {
        this.mShareClickListener = mShareClickListener;
        // Kept in the field and forwarded, since the adapter was built before a listener existed.
        mPoiImageAdapter.setShareClickListener(this.mShareClickListener);
    }

    public void setUserLocation(Location userLocation) {
        mUserLocation = userLocation;
        mPoiImageAdapter.setUserLocation(mUserLocation);
        // Refresh so already bound rows pick up the new location.
        mPoiImageAdapter.notifyDataSetChanged();
    }
}
