/*
 * Shows the legs of one Trip passed as an intent extra, with a total travel time running from the
 * first leg's origin time to the last leg's destination time. Legs and at most one map row
 * (LegRoute) share a single adapter, and the map row's index is kept in mMapPosition. Clicking
 * locate on a walk leg calls showMapAtPosition, which opens, moves or closes that map row. When
 * each leg is bound, the map row is skipped to find the leg that follows.
 */
package de.zalberel.android.screens.bvg;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import de.zalberel.android.R;
import de.zalberel.android.core.App;
import de.zalberel.android.core.BaseActivity;
import de.zalberel.android.models.Poi;
import de.zalberel.android.models.bvg.Leg;
import de.zalberel.android.models.bvg.LegRoute;
import de.zalberel.android.models.bvg.LegType;
import de.zalberel.android.models.bvg.Trip;
import de.zalberel.android.views.bvg.BvgMapItemView;
import de.zalberel.android.views.bvg.BvgTripDetailItemView;
import de.zalberel.android.views.recyclerview.BaseAdapter;
import de.zalberel.android.views.recyclerview.Holder;
import de.zalberel.android.views.recyclerview.ViewManager;

import org.joda.time.DateTime;
import org.joda.time.Period;
import org.joda.time.format.PeriodFormatter;
import org.joda.time.format.PeriodFormatterBuilder;

public class BvgDetailActivity extends BaseActivity {
    public static final String KEY_TRIP = "trip";
    public static final String KEY_POI = "poi_name";
    /**
     * Prints hours without padding and minutes with two digits, e.g. a trip of 1 hour 7 minutes as
     * "1:07" and one of 45 minutes as "0:45".
     */
    private static final PeriodFormatter BVG_PERIOD_FORMATTER = new PeriodFormatterBuilder()
            .printZeroAlways().appendHours()
            .appendSeparator(":")
            .minimumPrintedDigits(2).printZeroAlways()
            .appendMinutes()
            .toFormatter();
    private TextView mTxvBvgTitle;
    private TextView mTxvTripTotalTime;
    private BaseAdapter<Void> mAdapter;
    private Trip mTrip;
    private Poi mPoi;
    /**
     * Adapter index of the single map row, or -1 when no map is shown; showMapAtPosition and leg
     * binding both rely on it.
     */
    private int mMapPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bvg_detail);

        mMapPosition = -1;

        mTxvBvgTitle = (TextView) findViewById(R.id.txv_bvg_title);
        mTxvTripTotalTime = (TextView) findViewById(R.id.txv_trip_total_time);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rcv_bvg_detail);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        mAdapter = new BaseAdapter<>(this, null);
        recyclerView.setAdapter(mAdapter);

        mAdapter.register(Leg.class, new BvgDetailViewManager());
        mAdapter.register(LegRoute.class, new BvgDetailMapViewManager());

        setBundleDataToViews();
        App.trackScreenView("VBB Detail");
    }

    @Override
    protected String getScreenName() {
        return "VBB Detail";
    }

    private void setBundleDataToViews() {
        Bundle bundle = getIntent().getExtras();
        // The connections title is set only when a POI extra was passed.
        if (bundle.containsKey(KEY_POI)) {
            mPoi = (Poi) bundle.getSerializable(KEY_POI);
            mTxvBvgTitle.setText(R.string.connections);
        }

        if (bundle.containsKey(KEY_TRIP)) {
            mTrip = (Trip) bundle.getSerializable(KEY_TRIP);

            // Legs are listed only when the list is non-empty, and the total time is shown only
            // when both the first origin time and the last destination time are present.
            if (mTrip.legList != null && !mTrip.legList.isEmpty()) {
                DateTime departureTime = mTrip.legList.get(0).dateTimeOrigin;
                DateTime arrivalTime = mTrip.legList.get(mTrip.legList.size() - 1).dateTimeDest;
                if (departureTime != null && arrivalTime != null) {
                    // Example: a departure at 10:05 and an arrival at 11:12 give a period of 1
                    // hour 7 minutes, printed as "1:07".
                    Period travelTime = new Period(departureTime, arrivalTime);
                    mTxvTripTotalTime.setText(getString(R.string.total_time) + " "
                            + travelTime.toString(BVG_PERIOD_FORMATTER) + " " + getString(R.string.total_time_unit));
                }
                mAdapter.addAll(mTrip.legList);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * position is the adapter index of the clicked walk leg, and offset is the map row's distance
     * from it. With a map at 3 below leg 2, clicking leg 2 removes it (toggle off). Clicking leg 5
     * removes index 3, so the leg moves to 4, offset becomes 0 and the map goes in at 5.
     */
    private void showMapAtPosition(Leg leg, int position) {
        // With no map shown, the new map row goes directly below the clicked leg.
        int offset = 1;
        if (mMapPosition > -1) {
            mAdapter.remove(mMapPosition);
            if (position < mMapPosition) offset = 1;
            // Removing a map row above the clicked leg shifts that leg up one index, so an offset
            // of 0 places the new map just below the leg's new index.
            if (position > mMapPosition) offset = 0;
        }
        // Only the leg that owns the current map sits at mMapPosition - 1 with offset 1, so that
        // case closes the map instead of reopening it.
        if (position != mMapPosition - offset) {
            mAdapter.add(position + offset, new LegRoute(leg));
            mMapPosition = position + offset;
        } else mMapPosition = -1;
        mAdapter.notifyDataSetChanged();
    }

    private class BvgDetailMapViewManager implements ViewManager<LegRoute, BvgMapItemView, Void> {
        @Override
        public BvgMapItemView createView(Context context, ViewGroup parent) {
            return new BvgMapItemView(context);
        }

        @Override
        public void bindData(BvgMapItemView view, LegRoute data, int i, Void state, Holder holder, BaseAdapter<Void> adapter) {
            if (view.getClass() == BvgMapItemView.class) {
                view.setData(data);
            }
        }
    }

    private class BvgDetailViewManager implements ViewManager<Leg, BvgTripDetailItemView, Void> {

        @Override
        public BvgTripDetailItemView createView(Context context, ViewGroup parent) {
            return new BvgTripDetailItemView(context);
        }

        @Override
        public void bindData(final BvgTripDetailItemView view, final Leg data, final int i, Void state, Holder holder, BaseAdapter<Void> adapter) {
            if (view.getClass() == BvgTripDetailItemView.class) {
                Object nextLeg = null;
                // Finds the leg after this one for setData. When the map row sits directly below,
                // the next leg is two ahead. When this is the last item, or the map row is
                // directly below and last, nextLeg stays null.
                if (i + 1 == mMapPosition && i + 1 != mAdapter.getItemCount() - 1)
                    nextLeg = mAdapter.getItemAt(i + 2);
                else if (i + 1 != mMapPosition && i !=mAdapter.getItemCount()-1)
                    nextLeg = mAdapter.getItemAt(i + 1);

                view.setData(data, (Leg) nextLeg);

                // Only walk legs get a locate listener; the captured index i stays correct because
                // each map change calls notifyDataSetChanged, which rebinds every row with its new
                // position.
                if (data.type == LegType.WALK) {
                    view.setOnLocateClickListener(new BvgTripDetailItemView.OnLocateClickListener() {
                        @Override
                        public void onLocateClicked() {
                            showMapAtPosition(data, i);
                        }
                    });
                }
            }
        }
    }
}
