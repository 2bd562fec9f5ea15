/*
 * Shows a paged list of public-transport connections from the user's location to a point of
 * interest passed in the launching intent. When both extras are present, onCreate starts a
 * BvgDataTask. The task fetches JSON through ApiCallHelper for mRequestDate and turns each entry
 * of the "Trip" array into a Trip. onEndLoading appends those trips to mTripAdapter, followed by a
 * trailing next row, and moves mRequestDate past the last trip so the next tap on that row
 * continues the list. mShowLoaderOnNext is shared between the task callbacks and the next row's
 * binder to choose between progress and the button, and tapping a trip opens BvgDetailActivity.
 */
package de.zalberel.android.screens.bvg;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.zalberel.android.R;
import de.zalberel.android.core.App;
import de.zalberel.android.core.BaseActivity;
import de.zalberel.android.core.DataLoadTask;
import de.zalberel.android.data.DataManager;
import de.zalberel.android.data.SettingsStore;
import de.zalberel.android.data.api.ApiCallHelper;
import de.zalberel.android.data.online.ModelParser;
import de.zalberel.android.models.Poi;
import de.zalberel.android.models.bvg.Trip;
import de.zalberel.android.util.DividerDecoration;
import de.zalberel.android.views.bvg.BvgTripItemView;
import de.zalberel.android.views.common.LoaderLayout;
import de.zalberel.android.views.recyclerview.BaseAdapter;
import de.zalberel.android.views.recyclerview.Holder;
import de.zalberel.android.views.recyclerview.ViewManager;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONObject;

public class BvgActivity extends BaseActivity {
    /**
     * Intent extra keys that onCreate reads: the POI as a Serializable extra and the user location
     * as a Parcelable extra.
     */
    public static final String KEY_POI_MODEL = "poi_model";
    public static final String KEY_USER_LOCATION = "user_location";
    /**
     * Formats mViewDate for the date header as a full weekday name followed by day.month.year.
     */
    private static final DateTimeFormatter FORMATTER = DateTimeFormat.forPattern("EEEE, dd.MM.YYYY");
    private LoaderLayout mLoaderLayout;
    private RecyclerView mRcvBvgRecycler;
    private BaseAdapter<Void> mTripAdapter;
    private TextView mTxvBvgTitle;
    private TextView mTxvBvgTarget;
    private TextView mTxvBvgDate;

    private BvgDataTask mBvgDataTask;
    SettingsStore mSettingStore;

    private Poi mPoi;
    private Location mUserLocation;
    private ApiCallHelper mApiCallHelper;
    /**
     * True while a page is loading; BvgNextViewManager reads it on every bind to show either a
     * progress indicator or the next button.
     */
    private boolean mShowLoaderOnNext;
    /**
     * Midnight of today, used only for the date header; the time actually requested is
     * mRequestDate, which starts at now and advances page by page.
     */
    private DateTime mViewDate = DateTime.now().withTime(0, 0, 0, 0);
    private DateTime mRequestDate = DateTime.now();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mSettingStore = SettingsStore.getInstance(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bvg);
        initViews();


        mPoi = (Poi) getIntent().getSerializableExtra(KEY_POI_MODEL);
        mUserLocation = getIntent().getParcelableExtra(KEY_USER_LOCATION);

        // The request needs both the POI coordinates and the user location, so without either
        // extra the screen only shows a no-data status and never loads.
        if (mPoi != null && mUserLocation != null) {
            mTxvBvgTitle.setText(R.string.connections);
            mTxvBvgTarget.setText(mPoi.name);
            mApiCallHelper = ApiCallHelper.getInstance(this);
            mLoaderLayout.showProgress();
            runDataTask();
        } else {
            mLoaderLayout.showStatusText(getString(R.string.no_data_avail));
        }
        App.trackScreenView("VBB");
    }

    @Override
    protected String getScreenName() {
        return "VBB";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any load still held in mBvgDataTask when the screen is destroyed.
        cancelDataTask();
    }


    private void initViews() {
        mLoaderLayout = (LoaderLayout) findViewById(R.id.loader_layout_bvg);
        mTxvBvgTitle = (TextView) findViewById(R.id.txv_bvg_title);
        mTxvBvgTarget = (TextView) findViewById(R.id.txv_bvg_target);
        mTxvBvgDate = (TextView) findViewById(R.id.txv_bvg_date);
        mRcvBvgRecycler = (RecyclerView) findViewById(R.id.rcv_bvg_recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRcvBvgRecycler.setLayoutManager(layoutManager);
        mRcvBvgRecycler.setScrollingTouchSlop(RecyclerView.TOUCH_SLOP_PAGING);

        // One adapter holds both trips and the trailing next row; register maps each item class to
        // the view manager that creates and binds its rows.
        mTripAdapter = new BaseAdapter<>(this, null);
        mRcvBvgRecycler.setAdapter(mTripAdapter);
        mRcvBvgRecycler.addItemDecoration(new DividerDecoration(Color.WHITE, Color.GRAY, 0, this));

        mTripAdapter.register(Trip.class, new BvgViewManager());
        mTripAdapter.register(BvgNextItemObject.class, new BvgNextViewManager());
    }


    // -----------------------------------------------------------------------------------
    // region BVG fetching task
    // -----------------------------------------------------------------------------------

    private void runDataTask() {
        // Any earlier task is cancelled before the field is overwritten, because once it is
        // replaced it can no longer be reached to cancel it.
        cancelDataTask();
        mBvgDataTask = new BvgDataTask();
        mBvgDataTask.run();
    }

    private void cancelDataTask() {
        if (mBvgDataTask != null) {
            mBvgDataTask.cancel();
        }
    }

    /**
     * Loads one page of trips starting at mRequestDate and merges them into mTripAdapter in its
     * end callback.
     */
    private final class BvgDataTask extends DataLoadTask<List<Trip>> {


        @Override
        protected void onStartLoading() {
            super.onStartLoading();
            mTxvBvgDate.setText(mViewDate.toString(FORMATTER));
            // Stays true until the load ends, so a rebind of the next row during loading shows
            // progress rather than the button.
            mShowLoaderOnNext = true;
        }

        @Override
        protected void onEndLoading(boolean success, boolean hasData, List<Trip> result, Exception error) {

            // Remove Next Item; a failed or empty page keeps it and shows its button again
            if (success && hasData && mTripAdapter.getItemCount() > 1 && mTripAdapter.getItemAt(mTripAdapter.getItemCount() - 1) instanceof BvgNextItemObject) {
                mTripAdapter.remove(mTripAdapter.getItemCount() - 1);
            } else {
                // Reached on failure, on an empty page and on a successful first page (empty
                // list); an existing next row stays and is rebound with its button instead of
                // progress.
                mShowLoaderOnNext = false;
                mTripAdapter.notifyDataSetChanged();
            }

            // An unknown host while DataManager is in offline mode replaces the screen with a
            // connection-required message even when pages are already shown. Other failures and
            // empty pages show a status text only when the list is still empty, so trips that are
            // already loaded stay visible.
            if ((error != null && error instanceof UnknownHostException) && (DataManager.getInstance(BvgActivity.this).shouldUseOffline()))
                mLoaderLayout.showStatusText(getString(R.string.connection_required));
            else if (!success) {
                if (mTripAdapter.getItemCount() == 0)
                    mLoaderLayout.showStatusText(getString(R.string.unable_to_load_data));
            } else if (!hasData) {
                if (mTripAdapter.getItemCount() == 0)
                    mLoaderLayout.showStatusText(getString(R.string.no_data_avail));
            } else {

                // A successful page with data: the trips are appended after the earlier pages, and
                // a fresh next row goes last.
                mLoaderLayout.showContents();
                mShowLoaderOnNext = false;
                mTripAdapter.addAll(result);

                // Add next Item
                mTripAdapter.add(new BvgNextItemObject());

                mTripAdapter.notifyDataSetChanged();

                // next request starts one minute after the last loaded trip
                if (result != null && result.size() > 0) {
                    // Example: if the last loaded trip starts at 14:32, the next page is requested
                    // from 14:33.
                    mRequestDate = result.get(result.size() - 1).startDate;
                    mRequestDate = mRequestDate.plusMinutes(1);
                }
            }
        }

        @Override
        protected List<Trip> loadInBackground() throws Exception {
            // Sends the POI latitude and longitude, the user location and mRequestDate to the URL
            // held in the settings store.
            JSONObject bvgJson = mApiCallHelper.getBvgData(mSettingStore.getBVGUrl(), mPoi.latitude, mPoi.longitude, mUserLocation, mRequestDate);
            List<Trip> trips = new ArrayList<>();
            // A missing "Trip" array gives an empty list rather than an error, while an entry that
            // is not a JSON object makes getJSONObject throw and fails the whole page.
            JSONArray tripArray = bvgJson.optJSONArray("Trip");
            if (tripArray != null) {
                for (int i = 0; i < tripArray.length(); i++) {
                    trips.add(ModelParser.parseTrip(tripArray.getJSONObject(i)));
                }
            }
            return trips;
        }
    }

    // endregion BVG fetching task
    // -----------------------------------------------------------------------------------


    private class BvgNextItemObject {
    }

    // -----------------------------------------------------------------------------------
    // region Adapter
    // -----------------------------------------------------------------------------------

    private class BvgViewManager implements ViewManager<Trip, BvgTripItemView, Void> {

        @Override
        public BvgTripItemView createView(Context context, ViewGroup parent) {
            return new BvgTripItemView(context);
        }

        @Override
        public void bindData(BvgTripItemView view, final Trip data, int i, Void state, Holder holder, BaseAdapter<Void> adapter) {
            view.setData(data);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(BvgActivity.this, BvgDetailActivity.class);
                    intent.putExtra(BvgDetailActivity.KEY_TRIP, data);
                    intent.putExtra(BvgDetailActivity.KEY_POI, mPoi);
                    startActivity(intent);
                }
            });
        }
    }

    private class BvgNextViewManager implements ViewManager<BvgNextItemObject, View, Void> {

        private LoaderLayout mLoaderLayout;
        private TextView mTxvNext;

        @Override
        public View createView(Context context, ViewGroup parent) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_bvg_next_button, parent, false);
            mLoaderLayout = (LoaderLayout) view.findViewById(R.id.layout_loader_bvg_next);
            mTxvNext = (TextView) view.findViewById(R.id.txv_bvg_next);
            return view;
        }

        @Override
        public void bindData(View view, BvgNextItemObject data, int i, Void state, Holder holder, BaseAdapter<Void> adapter) {
            // Looked up from the view being bound, so the progress state applies to the row
            // actually shown.
            final LoaderLayout loaderLayout = (LoaderLayout) view.findViewById(R.id.layout_loader_bvg_next);
            if (mShowLoaderOnNext) {
                loaderLayout.showProgress();
            } else {
                loaderLayout.showContents();
            }
            view.findViewById(R.id.txv_bvg_next).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shows progress at once; onStartLoading then sets mShowLoaderOnNext, so
                    // rebinds during the load keep progress until onEndLoading clears it.
                    loaderLayout.showProgress();
                    runDataTask();
                }
            });
        }
    }

    // endregion Adapter
    // -----------------------------------------------------------------------------------

}
