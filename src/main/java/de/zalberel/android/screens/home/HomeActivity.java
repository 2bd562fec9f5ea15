/*
 * Shows the home screen as a vertical list that starts with a share row, then fills in category
 * rows once a background load finishes. onCreate adds the share row, shows the loader's progress
 * state and runs a GetCategoriesLoadTask. Its loadInBackground fetches and sorts the categories,
 * reads the config and saves two URLs from it into SettingsStore. onEndLoading then turns the
 * categories and the config's extra categories into two-per-row pairs, adds a download row if
 * offline data is missing, and switches the loader to contents or a status text. onDestroy cancels
 * the task if one was created.
 */
package de.zalberel.android.screens.home;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;

import de.zalberel.android.R;
import de.zalberel.android.core.App;
import de.zalberel.android.core.BaseActivity;
import de.zalberel.android.core.DataLoadTask;
import de.zalberel.android.data.DataManager;
import de.zalberel.android.data.SettingsStore;
import de.zalberel.android.models.Category;
import de.zalberel.android.models.Conf;
import de.zalberel.android.share.ShareModel;
import de.zalberel.android.views.common.LoaderLayout;
import de.zalberel.android.views.common.ShareButton;
import de.zalberel.android.views.download.DownloadPackageViewManager;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HomeActivity extends BaseActivity implements ShareButton.ShareClickListener {

    /**
     * Link that onShareClicked puts into the ShareModel it hands to share().
     */
    private static final String TOP10_BERLIN_LINK = "http://www.city-guide.example";

    /**
     * Kept as a field so the inner load task can reach the activity as a Context in
     * loadInBackground.
     */
    private Context mContext = this;
    private DataManager mDataManager;
    private HomeRecyclerViewAdapter mAdapter;
    private LoaderLayout mLoaderLayout;
    /**
     * Held so onDestroy can cancel the load if the activity goes away while it is still running.
     */
    private GetCategoriesLoadTask mLoadTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mDataManager = DataManager.getInstance(this);

        setContentView(R.layout.recycler_view_with_loader);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new HomeRecyclerViewAdapter(this, this);
        recyclerView.setAdapter(mAdapter);

        mLoaderLayout = (LoaderLayout) findViewById(R.id.layout_loader);
        // Added before the load starts, so the share row is always first and every category row
        // appended later in onEndLoading comes after it.
        mAdapter.add(new HomeRecyclerViewAdapter.ShareItemObject(getString(R.string.top_10_list_for_berlin)));
        mAdapter.notifyDataSetChanged();

        mLoadTask = new GetCategoriesLoadTask();
        // The loader stays in its progress state until onEndLoading swaps it for the contents or a
        // status text.
        mLoaderLayout.showProgress();
        mLoadTask.run();

        App.trackScreenView("Home");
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
        return "Home";
    }

    @Override
    public void onShareClicked() {
        ShareModel shareModel = new ShareModel();
        shareModel.mLink = TOP10_BERLIN_LINK;
        shareModel.mEmailSubject = getString(R.string.share_home_subject);
        shareModel.mTitle = getString(R.string.app_name);
        shareModel.mImageUrl = "http://www.share-media.example/images/banner_636x289px.jpg";
        share(shareModel);
    }

    private class CategoryResultData {
        private List<Category> mCategories;
        private Conf mConf;
    }

    private class GetCategoriesLoadTask extends DataLoadTask<CategoryResultData> {

        @Override
        protected void onEndLoading(boolean success, boolean hasData, CategoryResultData result, Exception error) {
            // A failed load shows the "unable to load" text; a successful load with nothing usable
            // shows the "no data" text instead.
            if (!success) {
                mLoaderLayout.showStatusText(getString(R.string.unable_to_load_data));
            } else {
                // The contents are shown if either the categories or the config came back, so one
                // of them alone is enough to fill the list.
                if (hasData && (result.mCategories != null || result.mConf != null)) {
                    mLoaderLayout.showContents();
                    if (result.mCategories != null && !result.mCategories.isEmpty()) {
                        // Pads an odd-length list with null so the loop below can always read
                        // index i + 1; with 5 categories a null is appended, giving the pairs
                        // (0,1), (2,3) and (4,null), and the last row gets a null second item.
                        // This padding changes the result list itself.
                        if (result.mCategories.size() % 2 != 0) {
                            result.mCategories.add(null);
                        }
                        for (int i = 0; i < result.mCategories.size(); i += 2) {
                            Pair<Category, Category> categoryPair = new Pair<>(result.mCategories.get(i), result.mCategories.get(i + 1));
                            mAdapter.add(categoryPair);
                        }
                    }
                    // Extra categories go through the same pairing and padding, so their rows come
                    // after all the normal category rows.
                    if (result.mConf != null && result.mConf.extraCats != null && !result.mConf.extraCats.isEmpty()) {
                        if (result.mConf.extraCats.size() % 2 != 0) {
                            result.mConf.extraCats.add(null);
                        }
                        for (int i = 0; i < result.mConf.extraCats.size(); i += 2) {
                            Pair<Conf.ExtraCat, Conf.ExtraCat> extraCatPair = new Pair<>(result.mConf.extraCats.get(i), result.mConf.extraCats.get(i + 1));
                            mAdapter.add(extraCatPair);
                        }
                    }
                    // The download row goes last, and only while no offline data is installed.
                    if (!SettingsStore.getInstance(HomeActivity.this).isOfflineDataInstalled()) {
                        mAdapter.add(new DownloadPackageViewManager.DownloadItemObject());
                    }
                    // One notify after all the rows are added, so the list refreshes once rather
                    // than after each add.
                    mAdapter.notifyDataSetChanged();
                } else {
                    mLoaderLayout.showStatusText(getString(R.string.no_data_avail));
                }
            }
        }

        @Override
        protected CategoryResultData loadInBackground() throws Exception {
            CategoryResultData resultData = new CategoryResultData();
            resultData.mCategories = mDataManager.getDataProvider().getCategories();
            // Sorts by ascending weight with the comparator below, so the lowest weight ends up in
            // the first pair.
            Collections.sort(resultData.mCategories, new CategoryComparator());
            resultData.mConf = mDataManager.getDataProvider().getConfig();

            // store BVG and Taxi Berlin URLs
            SettingsStore settingsStore = SettingsStore.getInstance(mContext);
            // Saves two URLs from the config into SettingsStore on every load, before any result
            // reaches the UI.
            settingsStore.setBVGUrl(mDataManager.getDataProvider().getConfig().bvgUrl);
            settingsStore.setTaxiUrl(mDataManager.getDataProvider().getConfig().taxiUrl);
            return resultData;
        }

    }

    private class CategoryComparator implements Comparator<Category> {

        @Override
        public int compare(Category lhs, Category rhs) {
            // Returns 0 when either side is null or the weights are equal; Collections.sort is
            // stable, so those items keep their order. For weights 3 and 1 it returns 1, which
            // places 1 before 3.
            if (lhs != null && rhs != null && lhs.weight != rhs.weight) {
                return lhs.weight > rhs.weight ? 1 : -1;
            }
            return 0;
        }
    }

}
