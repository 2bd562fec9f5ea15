/*
 * RecyclerView adapter for a list of hotspot places that uses one view manager, registered for Poi
 * items. Each row is bound with its place and the current location, and a tap opens that place's
 * screen through NavUtils. setLocation only replaces the stored location, so rows show it when
 * they are bound again.
 */
package de.zalberel.android.screens.hotspots;

import android.content.Context;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;

import de.zalberel.android.models.Poi;
import de.zalberel.android.util.NavUtils;
import de.zalberel.android.views.hotspot.HotspotItemView;
import de.zalberel.android.views.recyclerview.BaseAdapter;
import de.zalberel.android.views.recyclerview.Holder;
import de.zalberel.android.views.recyclerview.ViewManager;

public class HotspotsRecyclerAdapter extends BaseAdapter<Void> {

    /**
     * Read at bind time, so a value from setLocation shows only in rows bound after the change,
     * since setLocation triggers no notify.
     */
    private Location mLocation;

    public HotspotsRecyclerAdapter(Context context, Location location) {
        super(context, null);
        mLocation = location;
        register(Poi.class, new HotspotViewManager());
    }

    public void setLocation(Location location) {
        mLocation = location;
    }


    private class HotspotViewManager implements ViewManager<Poi, HotspotItemView, Void> {

        @Override
        public HotspotItemView createView(Context context, ViewGroup parent) {
            return new HotspotItemView(context);
        }

        @Override
        public void bindData(HotspotItemView view, final Poi data, int position, Void state, Holder holder, BaseAdapter<Void> adapter) {
            // The row gets the adapter's current location, which may be the constructor's value or
            // a later setLocation value.
            view.setData(data, mLocation);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the place this row was bound with; data is final so the click listener
                    // can capture it.
                    NavUtils.openScreen(getContext(), data);
                }
            });
        }
    }
}
