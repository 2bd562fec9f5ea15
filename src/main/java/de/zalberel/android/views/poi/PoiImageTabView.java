/*
 * Hosts a vertical RecyclerView whose adapter shows a poi list header followed by its pois, built
 * with the flag set to true, and scrolls to an item when the adapter reports it expanded. The
 * adapter is created in init, while the location and share listener fields are still null, so
 * setUserLocation and setShareClickListener forward those values to it later and refresh. setData
 * appends the list and its items and redraws.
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

public class PoiImageTabView extends FrameLayout implements PoiItemRecyclerAdapter.OnViewExpandListener {

    private RecyclerView mRecyclerView;
    private PoiItemRecyclerAdapter mPoiImageAdapter;
    private ShareButton.ShareClickListener mShareClickListener;
    private Location mUserLocation;

    public PoiImageTabView(Context context) {
        super(context);
        init(context);
    }

    public PoiImageTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PoiImageTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.recycler_view_with_loader, this, true);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Both mUserLocation and mShareClickListener are null at this point; this view is passed
        // as the expand callback.
        mPoiImageAdapter = new PoiItemRecyclerAdapter(context, true, mUserLocation, mShareClickListener, this);
        mRecyclerView.setAdapter(mPoiImageAdapter);
    }

    public void setData(PoiList poiList, List<Poi> itemList) {
        // The header model goes in before the items; nothing is cleared here first.
        mPoiImageAdapter.add(poiList);
        if (itemList != null) {
            mPoiImageAdapter.addAll(itemList);
        }
        // One full refresh after both additions.
        mPoiImageAdapter.notifyDataSetChanged();
    }

    public void setShareClickListener(ShareButton.ShareClickListener mShareClickListener) {
        this.mShareClickListener = mShareClickListener;
        mPoiImageAdapter.setShareClickListener(this.mShareClickListener);
    }

    public void setUserLocation(Location userLocation) {
        mUserLocation = userLocation;
        // Refresh so rows already bound are rebound with the new location.
        mPoiImageAdapter.setUserLocation(mUserLocation);
        mPoiImageAdapter.notifyDataSetChanged();
    }

    @Override
    public void onViewExpanded(final int position) {
        // post runs the scroll on a later pass of the UI loop, after the current expand handling
        // returns, instead of inside it.
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                mRecyclerView.smoothScrollToPosition(position);
            }
        });
    }
}
