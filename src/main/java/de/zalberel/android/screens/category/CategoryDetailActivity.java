/*
 * Displays the top 10 lists of one category in a RecyclerView, with a share row on top, and
 * registers the screen with App Indexing while it is shown. onCreate reads the category id or
 * Category from the intent into a PoiListData and starts a GetPoiListTask. loadInBackground fills
 * that object with the category and its lists sorted by weight, and onEndLoading either puts them
 * into the adapter or shows a status text. Only a successful, non-empty load sets mData, mAppUri
 * and mTitle and connects mClient; onShareClicked and onStop depend on those fields.
 */
package de.zalberel.android.screens.category;

import android.content.Intent;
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
import de.zalberel.android.data.SettingsStore;
import de.zalberel.android.models.Category;
import de.zalberel.android.models.PoiList;
import de.zalberel.android.share.ShareModel;
import de.zalberel.android.util.EntityResolver;
import de.zalberel.android.views.common.LoaderLayout;
import de.zalberel.android.views.common.ShareButton;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Shows the top 10 lists for a given category.
 * <p />
 * The calling activity must make available one of the following extras:
 * <ul>
 * <li>KEY_CATEGORY_ID: the id of the category to show</li>
 * <li>KEY_CATEGORY: the category to show</li>
 * </ul>
 * Either of the two is sufficient.
 * <p />
 */
public class CategoryDetailActivity extends BaseActivity implements ShareButton.ShareClickListener, PoiListRecyclerAdapter.OnViewExpandListener {
    /**
     * Intent extra keys; of these, onCreate reads only KEY_CATEGORY_ID and KEY_CATEGORY.
     */
    public static final String KEY_CATEGORY_ID = "category_id";
    public static final String KEY_CATEGORY_NAME = "category_name";
    public static final String KEY_CATEGORY = "category";
    /**
     * Base of the deep-link URI; onEndLoading appends the language code and the category id to it.
     */
    static final Uri BASE_APP_URI = Uri.parse("android-app://de.zalberel.android/app-content/cat");
    private Uri mAppUri;
    private String mTitle;
    private SettingsStore mSettingsStore;
    private DataManager mDataManager;
    private RecyclerView mRecyclerView;
    private PoiListRecyclerAdapter mAdapter;
    private LoaderLayout mLoaderLayout;
    /**
     * mPoiListData is the object handed to the load task. mData points to the result only after a
     * load that returned lists, so it stays null on error or empty data.
     */
    private PoiListData mPoiListData;
    private PoiListData mData;
    private GetPoiListTask mLoadTask;
    /**
     * App Indexing client; it is connected in onEndLoading after a successful load and
     * disconnected in onStop.
     */
    private GoogleApiClient mClient;

    /**
     * Holds the data loaded for a category.
     */
    private final class PoiListData {
        //the id of the category to load
        long mCategoryId;
        //the list of top 10 lists for a category
        List<PoiList> mPoiLists;
        //the category model
        Category mCategory;
    }

    /**
     * Orders lists by ascending weight, e.g. weights 3, 1, 2 sort to 1, 2, 3. A null on either
     * side compares as equal to anything.
     */
    private class PoiListComparator implements Comparator<PoiList> {
        @Override
        public int compare(PoiList lhs, PoiList rhs) {
            if (lhs == null || rhs == null || lhs.weight == rhs.weight) {
                return 0;
            } else {
                return lhs.weight > rhs.weight ? 1 : -1;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

        mSettingsStore = SettingsStore.getInstance(this);
        mDataManager = DataManager.getInstance(this);

        setContentView(R.layout.recycler_view_with_loader);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new PoiListRecyclerAdapter(this, this, this);
        mRecyclerView.setAdapter(mAdapter);

        mLoaderLayout = (LoaderLayout) findViewById(R.id.layout_loader);
        mLoaderLayout.showProgress();

        //get intent for call and extras from prev. activity
        mPoiListData = new PoiListData();
        Intent intent = getIntent();

        // A missing id extra yields -1, which stands for no id; in that case the Category extra is
        // used as the source of the id.
        mPoiListData.mCategoryId = intent.getLongExtra(KEY_CATEGORY_ID, -1L);
        mPoiListData.mCategory = (Category) intent.getSerializableExtra(KEY_CATEGORY);

        if (mPoiListData.mCategoryId == -1L && mPoiListData.mCategory != null) {
            mPoiListData.mCategoryId = mPoiListData.mCategory.id;
        }

        // Without any usable extra no task is started, and the loader keeps showing progress.
        if (mPoiListData.mCategoryId != -1L) {
            mLoadTask = new GetPoiListTask(mPoiListData);
            mLoadTask.run();
        }
    }

    @Override
    protected String getScreenName() {
        return "Top10 Lists for Category";
    }

    @Override
    protected void onStop() {
        // Both fields are set only together with AppIndexApi.start in onEndLoading, so end is
        // called only for a view that was started.
        if (mAppUri != null && mTitle != null) {
            Action viewAction = Action.newAction(Action.TYPE_VIEW, mTitle, mAppUri);
            AppIndex.AppIndexApi.end(mClient, viewAction);
        }

        mClient.disconnect();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mLoadTask is null when no category id was supplied.
        if (mLoadTask != null) {
            mLoadTask.cancel();
        }
    }

    @Override
    public void onShareClicked() {
        // mData is set only after a successful load, so clicks before that do nothing; a null
        // ShareModel is also skipped.
        if (mData != null && mData.mCategory != null) {
            final ShareModel shareModel =
                    EntityResolver.getShareModel(mData.mCategory, this);

            if (shareModel != null) {
                share(shareModel);
            }
        }
    }

    /**
     * Loads the PoiListData asynchronously.
     */
    private class GetPoiListTask extends DataLoadTask<PoiListData> {
        /**
         * Shadows the activity field of the same name. It is the instance passed in by onCreate,
         * which loadInBackground fills in place.
         */
        private final PoiListData mPoiListData;

        private GetPoiListTask(PoiListData poiListData) {
            this.mPoiListData = poiListData;
        }

        @Override
        protected void onStartLoading() {
            super.onStartLoading();
            mLoaderLayout.showProgress();
        }

        @Override
        protected void onEndLoading(boolean success, boolean hasData, PoiListData result, Exception error) {
            // There are three outcomes: load failure, success without lists (hasData false, or a
            // null or empty list), or content.
            if (!success) {
                mLoaderLayout.showStatusText(getString(R.string.unable_to_load_data));
            } else if (!hasData || result.mPoiLists == null || result.mPoiLists.isEmpty()) {
                mLoaderLayout.showStatusText(getString(R.string.no_data_avail));
            } else {
                mLoaderLayout.showContents();
                mData = result;

                //show list content
                mAdapter.addAll(result.mPoiLists);
                //add share button at the top
                mAdapter.add(0, new PoiListRecyclerAdapter.ShareItemObject(getString(R.string.top_10_category)+" "+result.mCategory.name));
                // The share item is inserted at index 0 after the lists were added, so list items
                // occupy positions 1 to n. PoiListRecyclerAdapter relies on this to pick the top
                // five.
                mAdapter.notifyDataSetChanged();

                //track screen view
                App.trackScreenView("Category / " + result.mCategory.name);

                mClient.connect();

                // The language code from settings and the category id become two path segments,
                // e.g. language de and id 42 append /de/42 to BASE_APP_URI.
                mAppUri = BASE_APP_URI.buildUpon()
                        .appendPath(mSettingsStore.getLanguage().getLocale().getLanguage())
                        .appendPath("" + result.mCategory.id)
                        .build();

                mTitle = result.mCategory.name;
                Action viewAction = Action.newAction(Action.TYPE_VIEW, mTitle, mAppUri);
                AppIndex.AppIndexApi.start(mClient, viewAction);
            }
        }

        @Override
        protected PoiListData loadInBackground() throws Exception {
            // The category is fetched only when the intent did not carry it; the lists are always
            // fetched by id.
            if (mPoiListData.mCategory == null) {
                mPoiListData.mCategory = mDataManager.getDataProvider().getCategoryForId(mPoiListData.mCategoryId);
            }

            mPoiListData.mPoiLists = mDataManager.getDataProvider().getListsForCategory(mPoiListData.mCategoryId);

            // Sorts the loaded list in place, lowest weight first, before the UI sees it.
            Collections.sort(mPoiListData.mPoiLists, new PoiListComparator());
            return mPoiListData;
        }
    }

    /**
     * Called when user expanded the description of an item.
     * This triggers a delayed scrolling of the recyclerView so that the entire expanded content of the item
     * is fully visible (if view port sized allows that).
     *
     * @param position the position of view that was expanded
     */
    @Override
    public void onViewExpanded(final int position) {

        // Posting defers the scroll to a later turn of the UI thread's message queue. It then runs
        // after the expand handling has returned, rather than inside it.
        mRecyclerView.post(new Runnable() {

            @Override
            public void run() {

                mRecyclerView.smoothScrollToPosition(position);
            }
        });
    }
}
