/*
 * Shows a titled vertical list of hotspots: init inflates view_hotspot_list_tab and connects its
 * RecyclerView to a HotspotsRecyclerAdapter with a linear layout manager, and the two setters then
 * change the adapter's contents or location and refresh all rows.
 */
package de.zalberel.android.views.hotspot;

import android.content.Context;
import android.location.Location;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.zalberel.android.R;
import de.zalberel.android.models.Poi;
import de.zalberel.android.screens.hotspots.HotspotsRecyclerAdapter;
import de.zalberel.android.util.UiUtils;

import java.util.List;

public class HotspotsListTabView extends LinearLayout {

    private TextView mTitle;

    private HotspotsRecyclerAdapter mAdapter;

    public HotspotsListTabView(Context context) {
        super(context);
        init(context);
    }

    public HotspotsListTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HotspotsListTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(LinearLayout.VERTICAL);

        UiUtils.ensureLayoutWidth(this, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_hotspot_list_tab, this, true);

        mTitle = (TextView) findViewById(R.id.txv_hotspots_title);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view_hotspots);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        mAdapter = new HotspotsRecyclerAdapter(context, null);
        recyclerView.setAdapter(mAdapter);
    }

    /**
     * Replaces the whole list: the adapter is cleared first, a null list leaves it empty, and one
     * notifyDataSetChanged redraws every row under the new title.
     */
    public void setData(List<Poi> hotspots, String name) {
        mTitle.setText(name);

        mAdapter.clear();
        if (hotspots != null) {
            mAdapter.addAll(hotspots);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The location is handed to the adapter, and all rows are bound again so they are drawn with
     * it.
     */
    public void setUserLocation(Location location) {
        mAdapter.setLocation(location);
        mAdapter.notifyDataSetChanged();
    }
}
