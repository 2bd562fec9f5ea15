/*
 * Shows at most ten POIs of one list, ordered by rank, in three tabs: pictures, list and map.
 * onCreate resolves the list id from the intent extras and starts a background task. That task
 * fetches the list if it was not passed in, fetches its POIs, sorts them by rank and cuts them to
 * ten. When the result is non-empty, it fills all three tabs, keeps the data for sharing, tracks
 * the screen and starts an app-indexing view action. The user location from the position manager
 * goes only to the image and list tabs, on create, on each start and on each update. onStop ends
 * any started indexing action and detaches from the position manager.
 */
package de.zalberel.android.screens.poi;

import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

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
import de.zalberel.android.models.PoiList;
import de.zalberel.android.share.ShareModel;
import de.zalberel.android.util.EntityResolver;
import de.zalberel.android.util.PositionManager;
import de.zalberel.android.views.common.LoaderLayout;
import de.zalberel.android.views.common.ShareButton;
import de.zalberel.android.views.poi.PoiImageTabView;
import de.zalberel.android.views.poi.PoiListTabView;
import de.zalberel.android.views.poi.PoiMapTabView;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Top10PoiListActivity extends BaseActivity implements PositionManager.PositionListener, ShareButton.ShareClickListener {

    /**
     * Intent extra holding a serialized PoiList.
     */
    public static final String KEY_POI_LIST = "poi_list";
    /**
     * Intent extra holding the list id as a long.
     */
    public static final String KEY_POI_LIST_ID = "poi_list_id";

    /**
     * Tags for the pictures, list and map tabs, in that order.
     */
    private static final String ID_TAB1 = "tab1";
    private static final String ID_TAB2 = "tab2";
    private static final String ID_TAB3 = "tab3";

    // Google App Indexing
    // Base URI for the Google App Indexing API.
    static final Uri BASE_APP_URI = Uri.parse("android-app://de.zalberel.android/app-content/list");

    /**
     * Set only after a successful load. onStop ends the indexing action only when this and mTitle
     * are both set.
     */
    private Uri mAppUri;
    private String mTitle;
    private GoogleApiClient mClient;
    private PositionManager mPositionManager;
    private Location mUserLocation;
    private LoaderLayout mLoaderLayout;
    private TabHost mTabHost;
    private PoiImageTabView mPoiImageTabView;
    private PoiListTabView mPoiListTabView;
    private PoiMapTabView mPoiMapTabView;
    private GetPoiLoadTask mLoadTask;
    private Top10ListData mListData;
    /**
     * Stays null until a load delivers a non-empty list, which keeps onShareClicked from sharing
     * before then.
     */
    private Top10ListData mData; // For share
    private SettingsStore mSettingsStore;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Google App Indexing
        mClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

        mSettingsStore = SettingsStore.getInstance(this);
        setContentView(R.layout.activity_top_10_poi_list);

        // Init position manager
        mPositionManager = new PositionManager(this);
        // The returned location is handed to the tab views right away, before any update arrives
        // through onLocationUpdated.
        mUserLocation = mPositionManager.requestPosition(this);

        // Init UI
        mLoaderLayout = (LoaderLayout) findViewById(R.id.loader_layout_poi);

        // Setup tab host
        mTabHost = (TabHost) findViewById(R.id.tab_host_poi);
        mPoiImageTabView = (PoiImageTabView) findViewById(R.id.poi_image_tab_view);
        mPoiImageTabView.setUserLocation(mUserLocation);
        mPoiListTabView = (PoiListTabView) findViewById(R.id.poi_list_tab_view);
        mPoiListTabView.setUserLocation(mUserLocation);
        mPoiMapTabView = (PoiMapTabView) findViewById(R.id.poi_map_tab_view);
        mPoiImageTabView.setShareClickListener(Top10PoiListActivity.this);
        mPoiListTabView.setShareClickListener(Top10PoiListActivity.this);
        mPoiMapTabView.setShareClickListener(Top10PoiListActivity.this);
        setTabHost();

        // Restore data
        // The id extra wins. -1 means absent, and then the id of a passed-in list is used. With
        // neither, no load starts.
        mListData = new Top10ListData();
        if (getIntent().hasExtra(KEY_POI_LIST)) {
            mListData.mPoiList = (PoiList) getIntent().getSerializableExtra(KEY_POI_LIST);
        }
        mListData.mPoiListId = getIntent().getLongExtra(KEY_POI_LIST_ID, -1);
        // With no id extra but a passed list whose id is 7, the id becomes 7. The list object is
        // also kept, so the background load does not fetch it again.
        if (mListData.mPoiListId == -1 && mListData.mPoiList != null) {
            mListData.mPoiListId = mListData.mPoiList.id;
        }

        // Load POIs
        if (mListData.mPoiListId != -1) {
            mLoadTask = new GetPoiLoadTask(mListData);
            // Only started when an id is known. Otherwise the loader layout is left as it was.
            mLoadTask.run();
        }
    }

    /**
     * Sets the tab host layout and initializes the tabs and their title.
     */
    private void setTabHost() {
        // Initialize tab spec and add the tabs
        mTabHost.setup();
        TabHost.TabSpec spec1 = mTabHost.newTabSpec(ID_TAB1);
        TabHost.TabSpec spec2 = mTabHost.newTabSpec(ID_TAB2);
        TabHost.TabSpec spec3 = mTabHost.newTabSpec(ID_TAB3);
        spec1.setIndicator(getString(R.string.pictures));
        spec1.setContent(R.id.poi_image_tab_view);
        mTabHost.addTab(spec1);
        spec2.setIndicator(getString(R.string.list));
        spec2.setContent(R.id.poi_list_tab_view);
        mTabHost.addTab(spec2);
        spec3.setIndicator(getString(R.string.map));
        spec3.setContent(R.id.poi_map_tab_view);
        mTabHost.addTab(spec3);

        // Styles each tab indicator. Children without a standard title text view are left
        // unstyled.
        for (int i = 0; i < mTabHost.getTabWidget().getChildCount(); i++) {
            View v = mTabHost.getTabWidget().getChildAt(i);
            TextView tv = (TextView) v.findViewById(android.R.id.title);
            if (tv == null) {
                continue;
            }
            v.setBackgroundResource(R.drawable.tab_selector);
            tv.setTextColor(getResources().getColor(R.color.app_white));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.text_size_tab));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Attach to position manager
        mUserLocation = mPositionManager.requestPosition(this);
        mPoiImageTabView.setUserLocation(mUserLocation);
        mPoiListTabView.setUserLocation(mUserLocation);
    }

    @Override
    protected void onStop() {
        // Google App Indexing
        if (mAppUri != null && mTitle != null) {
            // Mirrors the view action started after a successful load, using the same title and
            // URI.
            Action viewAction = Action.newAction(
                    Action.TYPE_VIEW,
                    mTitle,
                    mAppUri);
            AppIndex.AppIndexApi.end(mClient, viewAction);
        }
        mClient.disconnect();

        // Detach from position manager
        mPositionManager.cancelRequest(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mLoadTask != null) {
            mLoadTask.cancel();
        }
    }

    @Override
    protected String getScreenName() {
        return "Top10 List";
    }

    @Override
    public boolean onLocationUpdated(final Location location) {
        mUserLocation = location;
        mPoiImageTabView.setUserLocation(location);
        mPoiListTabView.setUserLocation(location);
        return false;
    }

    @Override
    public void onShareClicked() {
        // Sharing does nothing until a load has produced a non-empty list.
        if (mData == null || mData.mPoiList == null) {
            return;
        }
        // Start share intent
        final ShareModel shareModel = EntityResolver.getShareModel(mData.mPoiList, Top10PoiListActivity.this);
        // If no share model can be built for the list, the click is ignored.
        if (shareModel != null) {
            share(shareModel);
        }
    }

    private class Top10ListData {
        /**
         * Stays -1 when neither intent extra supplied an id.
         */
        long mPoiListId;
        PoiList mPoiList;
        private List<Poi> mPois;
    }

    private class GetPoiLoadTask extends DataLoadTask<Top10ListData> {

        private final Top10ListData mTop10ListData;

        private GetPoiLoadTask(final Top10ListData listData) {
            mTop10ListData = listData;
        }

        @Override
        protected void onEndLoading(final boolean success, final boolean hasData, final Top10ListData data, final Exception exception) {
            // A failed load shows the error text. A successful load with no list or no POIs shows
            // the no-data text in the last branch.
            if (!success) {
                mLoaderLayout.showStatusText(getString(R.string.unable_to_load_data));
            } else if (hasData && data.mPois != null && !data.mPois.isEmpty() && data.mPoiList != null) {
                mLoaderLayout.showContents();

                // Save for share
                mData = mTop10ListData;

                // Pass data to views
                mPoiImageTabView.setData(data.mPoiList, data.mPois);
                mPoiListTabView.setData(data.mPoiList, data.mPois);

                // The map tab also learns whether offline data is installed, read fresh from the
                // settings store.
                boolean isOfflineDataInstalled = (SettingsStore.getInstance(Top10PoiListActivity.this)).isOfflineDataInstalled();
                mPoiMapTabView.setData(data.mPoiList.name, data.mPois, isOfflineDataInstalled);

                // Track screen view
                App.trackScreenView("Top10 List / " + data.mPoiList.name);

                // Google App Indexing
                mClient.connect();
                // For locale language "de" and list id 42, the URI is the base URI with the path
                // segments "de" and "42" appended.
                mAppUri = BASE_APP_URI.buildUpon()
                        .appendPath(mSettingsStore.getLanguage().getLocale().getLanguage())
                        .appendPath("" + data.mPoiList.id)
                        .build();
                mTitle = data.mPoiList.name;
                Action viewAction = Action.newAction(
                        Action.TYPE_VIEW,
                        mTitle,
                        mAppUri);
                // Started after connect. The matching end call is in onStop.
                AppIndex.AppIndexApi.start(mClient, viewAction);
            } else {
                mLoaderLayout.showStatusText(getString(R.string.no_data_avail));
            }
        }

        @Override
        protected void onStartLoading() {
            super.onStartLoading();
            mLoaderLayout.showProgress();
        }

        @Override
        protected Top10ListData loadInBackground() throws Exception {
            final DataManager dataManager = DataManager.getInstance(Top10PoiListActivity.this);
            final DataProvider dataProvider = dataManager.getDataProvider();
            // A list passed in through the intent is used as is. Only an id triggers a fetch.
            if (mTop10ListData.mPoiList == null) {
                mTop10ListData.mPoiList = dataProvider.getPoiListForId(mTop10ListData.mPoiListId);
            }

            // Load POIs for list and order by ascending rank
            mTop10ListData.mPois = dataProvider.getPoisForList(mTop10ListData.mPoiListId);
            // Sorted by ascending rank, so after truncation the lowest ranks remain.
            Collections.sort(mTop10ListData.mPois, new PoiComparator());

            // Restrict to top10
            if (mTop10ListData.mPois.size() > 10) {
                // Removes from the end. For example, 13 POIs lose the last three after sorting,
                // which are the highest ranks.
                while (mTop10ListData.mPois.size() > 10) {
                    mTop10ListData.mPois.remove(mTop10ListData.mPois.size() - 1);
                }
            }

            return mTop10ListData;
        }
    }

    /**
     * Orders POIs by rank, lowest first. Ranks 1 and 3 compare as -1, equal ranks as 0, and a null
     * on either side also compares as 0.
     */
    private class PoiComparator implements Comparator<Poi> {
        @Override
        public int compare(final Poi poi1, final Poi poi2) {
            if (poi1 == null || poi2 == null || poi1.rank == poi2.rank) {
                return 0;
            }
            return (poi1.rank > poi2.rank) ? 1 : -1;
        }
    }
}
