/*
 * Shows the details of one point of interest, with a compass pointing to it and the top entries of
 * the list it belongs to. onCreate connects the header view, compass, position updates and
 * RecyclerView adapter. It then reads a Poi or a POI id from the Intent and runs GetPoiDetailTask.
 * The task loads the full data, sorts the POI's list by rank and keeps ten entries, after which
 * onEndLoading fills the header and adapter and starts an App Indexing view action. onStart and
 * onStop tie the compass, position requests and that action to the activity being visible, and
 * onDestroy cancels a running load.
 */
package de.zalberel.android.screens.poi;

import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

import de.zalberel.android.R;
import de.zalberel.android.core.App;
import de.zalberel.android.core.BaseActivity;
import de.zalberel.android.core.DataLoadTask;
import de.zalberel.android.data.DataManager;
import de.zalberel.android.data.DataProvider;
import de.zalberel.android.data.SettingsStore;
import de.zalberel.android.models.Poi;
import de.zalberel.android.share.ShareModel;
import de.zalberel.android.util.Compass;
import de.zalberel.android.util.EntityResolver;
import de.zalberel.android.util.PositionManager;
import de.zalberel.android.views.common.LoaderLayout;
import de.zalberel.android.views.poi.PoiDetailHeaderView;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PoiDetailActivity extends BaseActivity
        implements PositionManager.PositionListener, PoiDetailHeaderView.ShareClickListener {
    public static final String KEY_POI_ID = "poi_id";
    public static final String KEY_POI = "poi";
    /**
     * Base of the App Indexing link. onEndLoading appends the language code and the POI id, so
     * language de and id 42 give .../app-content/node/de/42.
     */
    static final Uri BASE_APP_URI =
            Uri.parse("android-app://de.zalberel.android/app-content/node");
    /**
     * GetPoiDetailTask fills and returns this same instance, so the task's result and its mData
     * are one object.
     */
    PoiDetailData mPoiDetailData;
    private PoiDetailRecyclerAdapter mAdapter;
    private LoaderLayout mLoaderLayout;
    private GetPoiDetailTask mLoadTask;
    private Compass mCompass;
    private PositionManager mPositionManager;
    private Location mUserLocation;
    private PoiDetailHeaderView mPoiDetailHeaderView;
    /**
     * Set only after a successful load, so until then onShareClicked does nothing.
     */
    private Poi mPoiData;
    private SettingsStore mSettingsStore;

    /**
     * Client used to interact with Google APIs.
     */
    private GoogleApiClient mClient;
    /**
     * mTitle and mAppUri are set together in onEndLoading, and onStop ends the indexing action
     * only when both exist.
     */
    private String mTitle;
    private Uri mAppUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Client for the App Indexing API
        mClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

        mSettingsStore = SettingsStore.getInstance(this);

        setContentView(R.layout.activity_poi_detail);

        mPositionManager = new PositionManager(this);
        // This first location seeds the adapter. onStart requests it again, and onLocationUpdated
        // replaces it.
        mUserLocation = mPositionManager.requestPosition(this);

        mPoiDetailHeaderView = (PoiDetailHeaderView) findViewById(R.id.poi_detail_header_view);
        mPoiDetailHeaderView.setShareClickListener(this);

        mCompass = new Compass(this);
        // The header view receives compass updates but has a target only after onEndLoading sets
        // the POI's location.
        mCompass.setCompassListener(mPoiDetailHeaderView);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view_poi_detail);
        mLoaderLayout = (LoaderLayout) findViewById(R.id.loader_layout_poi_detail);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        mAdapter = new PoiDetailRecyclerAdapter(this, mUserLocation, recyclerView,
                SettingsStore.getInstance(this).isOfflineDataInstalled());
        recyclerView.setAdapter(mAdapter);

        mPoiDetailData = new PoiDetailData();

        final Intent intent = getIntent();

        // -1 means no id was passed.
        mPoiDetailData.mPoiId = intent.getLongExtra(KEY_POI_ID, -1);
        mPoiDetailData.mPoi = (Poi) intent.getSerializableExtra(KEY_POI);

        // A passed Poi wins over a passed id because its own id overwrites the extra. With
        // neither, no task runs and the loader layout keeps its initial state.
        if (mPoiDetailData.mPoiId != -1 || mPoiDetailData.mPoi != null) {
            if (mPoiDetailData.mPoi != null) {
                mPoiDetailData.mPoiId = mPoiDetailData.mPoi.id;
            }

            mLoadTask = new GetPoiDetailTask(mPoiDetailData);
            mLoadTask.run();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mLoadTask != null) {
            mLoadTask.cancel();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        mCompass.start();

        // Requested again on every start because onStop cancels the request. notifyDataSetChanged
        // rebinds the rows so they read the new location.
        mUserLocation = mPositionManager.requestPosition(this);
        mAdapter.setUserLocation(mUserLocation);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onStop() {
        mCompass.stop();
        mPositionManager.cancelRequest(this);

        // Ends only the action that onEndLoading started, so before a successful load there is
        // nothing to end.
        if (mAppUri != null && mTitle != null) {
            Action viewAction = Action.newAction(Action.TYPE_VIEW, mTitle, mAppUri);
            AppIndex.AppIndexApi.end(mClient, viewAction);
        }

        mClient.disconnect();
        super.onStop();
    }

    @Override
    protected String getScreenName() {
        return "Location Detail";
    }

    @Override
    public boolean onLocationUpdated(Location location) {
        mUserLocation = location;

        // A null location still clears mUserLocation but leaves the adapter's last location in
        // place.
        if (mAdapter != null && mUserLocation != null) {
            mAdapter.setUserLocation(mUserLocation);
            mAdapter.notifyDataSetChanged();
        }

        // Returns true only when the update carried no location.
        return (location == null);
    }

    @Override
    public void onShareClicked() {
        if (mPoiData != null) {
            ShareModel shareModel = EntityResolver.getShareModel(mPoiData, this);
            if (shareModel != null) {
                share(shareModel);
            }
        }
    }

    private static final class PoiDetailData {
        Poi mPoi;
        long mPoiId;
        List<Poi> mPoiList;
    }

    /**
     * Orders by rank ascending; for example, ranks 3 and 7 give -1. Equal ranks, or a null on
     * either side, compare as 0, and Collections.sort is stable, so such ties keep their list
     * order.
     */
    private class PoiComparator implements Comparator<Poi> {
        @Override
        public int compare(Poi lhs, Poi rhs) {
            return
                    (lhs == null
                            || rhs == null
                            || lhs.rank == rhs.rank) ?
                            0
                            : (lhs.rank > rhs.rank) ? 1 : -1;
        }
    }

    private class GetPoiDetailTask extends DataLoadTask<PoiDetailData> {
        private final PoiDetailData mData;

        private GetPoiDetailTask(PoiDetailData data) {
            mData = data;
        }

        @Override
        protected void onEndLoading(boolean success, boolean hasData, PoiDetailData result, Exception ex) {
            if (!success) {
                mLoaderLayout.showStatusText(getString(R.string.unable_to_load_data));
            } else if (!hasData || result.mPoi == null) {
                mLoaderLayout.showStatusText(getString(R.string.no_data_avail));
            } else {
                mLoaderLayout.showContents();

                mPoiData = result.mPoi;

                mPoiDetailHeaderView.setData(result.mPoi);
                Location poiLoc = new Location("Poi");
                poiLoc.setLatitude(result.mPoi.latitude);
                poiLoc.setLongitude(result.mPoi.longitude);
                mCompass.setTargetLocation(poiLoc);

                mAdapter.add(new PoiDetailRecyclerAdapter.PoiImageRatingObject(result.mPoi));
                mAdapter.add(new PoiDetailRecyclerAdapter.PoiTabItemObject(result.mPoi));
                mAdapter.add(new PoiDetailRecyclerAdapter.PoiResultsObject(result.mPoi.listName));

                if (result.mPoiList != null && !result.mPoiList.isEmpty()) {
                    // result is the same object as mData, so this walks the list that was just
                    // checked.
                    for (Poi poi : mData.mPoiList) {
                        mAdapter.add(poi);
                    }
                }

                mAdapter.notifyDataSetChanged();

                App.trackScreenView("Location Detail / " + result.mPoi.name);

                // App Indexing: report the view of this POI
                mTitle = mPoiData.name;
                mAppUri = BASE_APP_URI.buildUpon()
                        .appendPath(mSettingsStore.getLanguage().getLocale().getLanguage())
                        .appendPath(mPoiData.id + "")
                        .build();
                // The client connects here, just before the view action starts, and disconnects in
                // onStop.
                mClient.connect();
                Action viewAction = Action.newAction(Action.TYPE_VIEW, mTitle, mAppUri);
                AppIndex.AppIndexApi.start(mClient, viewAction);
            }
        }

        @Override
        protected void onStartLoading() {
            super.onStartLoading();

            mLoaderLayout.showProgress();
        }

        @Override
        protected PoiDetailData loadInBackground() throws Exception {
            DataProvider dataProvider = DataManager.getInstance(PoiDetailActivity.this).getDataProvider();

            // The rank carried by the Poi from the Intent is saved because the fetch below
            // replaces mPoi.
            int rank = 0;

            if (mData.mPoi != null) {
                rank = mData.mPoi.rank;
            }

            //get the full POI data
            mData.mPoi = dataProvider.getPoiForId(mData.mPoiId);
            dataProvider.fillLikesAndLiked(mData.mPoi);
            mData.mPoi.isFavorite = dataProvider.isFavorite(mData.mPoi.id);
            mData.mPoi.rank = rank;

            //get the list of all POIs contained in its list
            mData.mPoiList = dataProvider.getPoisForList(mData.mPoi.listId);

            //sync the rank from the list
            if (mData.mPoi.rank == 0) {
                for (Poi poi : mData.mPoiList) {
                    if (poi.id == mData.mPoi.id) {
                        mData.mPoi.rank = poi.rank;
                    }
                }
            }

            //sort the list by rank
            Collections.sort(mData.mPoiList, new PoiComparator());

            // Keeps the first ten after sorting, which are the lowest ranks; for example, 15
            // entries lose their last 5.
            if (mData.mPoiList.size() > 10) {
                while (mData.mPoiList.size() > 10) {
                    mData.mPoiList.remove(mData.mPoiList.size() - 1);
                }
            }

            return mData;
        }
    }
}
