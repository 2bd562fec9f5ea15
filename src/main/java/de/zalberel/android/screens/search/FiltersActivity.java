/*
 * Lets the user pick one category and one district to narrow a search, then returns that choice to
 * the caller. Launch extras supply the search texts, the current ids and whether to show hit
 * counts. GetFilterDataTask runs the same search with those values for a single item at start 0,
 * and only the category and quarter hit maps of the result are used, sorted by name. setFilterData
 * turns those maps into adapter rows and hands the starting ids to the adapter, which holds the
 * live selection until Apply copies it into the result intent.
 */
package de.zalberel.android.screens.search;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import de.zalberel.android.R;
import de.zalberel.android.core.BaseActivity;
import de.zalberel.android.core.DataLoadTask;
import de.zalberel.android.data.DataManager;
import de.zalberel.android.models.Category;
import de.zalberel.android.models.PoiSearchResult;
import de.zalberel.android.models.Quarter;
import de.zalberel.android.views.common.LoaderLayout;

import java.util.Comparator;
import java.util.TreeMap;

public class FiltersActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Extra keys shared with the caller: the two id keys carry the selection both in and out, and
     * the others only come in.
     */
    public static final String KEY_SHOW_HIT_COUNT = "show_hit_count";
    public static final String KEY_SELECTED_CATEGORY_ID = "selected_category_id";
    public static final String KEY_SELECTED_QUARTER_ID = "selected_quarter_id";
    public static final String KEY_WHERE_TEXT = "where_text";
    public static final String KEY_WHAT_TEXT = "what_text";

    private FilterRecyclerAdapter mAdapter;
    private GetFilterDataTask mFilterDataTask;
    private boolean mShowHitCount;
    /**
     * Starting selection from the launch intent, -1 when the extra is absent; it goes into the
     * search and the adapter, and later taps change only the adapter.
     */
    private long mSelectedCategoryId;
    private long mSelectedQuarterId;
    private LoaderLayout mLoaderLayout;
    private String mWhatText;
    private String mWhereText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view_filter);
        Button btnFilter = (Button) findViewById(R.id.btn_filter);
        mLoaderLayout = (LoaderLayout) findViewById(R.id.layout_loader_filter);
        TextView txvCancel = (TextView) findViewById(R.id.txv_filter_cancel);
        TextView txvApplyFilter = (TextView) findViewById(R.id.txv_filter_apply);

        mAdapter = new FilterRecyclerAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(mAdapter);

        btnFilter.setOnClickListener(this);
        txvCancel.setOnClickListener(this);
        txvApplyFilter.setOnClickListener(this);

        // Extras must be read before the task runs, since loadInBackground takes the texts, ids
        // and hit-count flag from these fields.
        getDataFromIntent();

        mFilterDataTask = new GetFilterDataTask();
        mFilterDataTask.run();
    }

    @Override
    protected String getScreenName() {
        return "Filter Search";
    }

    private void getDataFromIntent() {
        Intent intent = getIntent();
        mShowHitCount = intent.getBooleanExtra(KEY_SHOW_HIT_COUNT, false);
        mSelectedCategoryId = intent.getLongExtra(KEY_SELECTED_CATEGORY_ID, -1);
        mSelectedQuarterId = intent.getLongExtra(KEY_SELECTED_QUARTER_ID, -1);
        mWhatText = intent.getStringExtra(KEY_WHAT_TEXT);
        mWhereText = intent.getStringExtra(KEY_WHERE_TEXT);
    }

    /**
     * Each section is built as a header, then an "All" row with id -1 and count -1, then one row
     * per map entry in map order, which is the sorted TreeMap order set in loadInBackground. A
     * null or empty map leaves out its whole section, header included. Example: categories {Bar:3,
     * Cafe:5} give the rows header, All, Bar, Cafe.
     */
    private void setFilterData(PoiSearchResult data) {
        mLoaderLayout.showContents();
        if (data.categoryIdHits != null && !data.categoryIdHits.isEmpty()) {
            mAdapter.add(getString(R.string.filter_by_category));

            Category categoryAll = new Category();
            categoryAll.id = -1;
            categoryAll.name = getString(R.string.all);
            mAdapter.add(new FilterRecyclerAdapter.CategoryFilter(categoryAll, -1));

            for (Category category : data.categoryIdHits.keySet()) {
                mAdapter.add(new FilterRecyclerAdapter.CategoryFilter(category, data.categoryIdHits.get(category)));
            }
        }
        if (data.quarterIdHits != null && !data.quarterIdHits.isEmpty()) {
            mAdapter.add(getString(R.string.filter_by_district));

            Quarter quarterAll = new Quarter();
            quarterAll.id = -1;
            quarterAll.name = getString(R.string.all);
            mAdapter.add(new FilterRecyclerAdapter.QuarterFilter(quarterAll, -1));

            for (Quarter quarter : data.quarterIdHits.keySet()) {
                mAdapter.add(new FilterRecyclerAdapter.QuarterFilter(quarter, data.quarterIdHits.get(quarter)));
            }
        }
        // The flag and ids are set after the rows are added, and the single notify below rebinds
        // every row with them.
        mAdapter.setShowHitCount(mShowHitCount);
        mAdapter.setSelectedCategoryId(mSelectedCategoryId);
        mAdapter.setSelectedQuarterId(mSelectedQuarterId);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_filter:
                // This button and the cancel text both close with RESULT_CANCELED, so the caller
                // keeps its previous ids.
                setResult(RESULT_CANCELED);
                onBackPressed();
                break;
            case R.id.txv_filter_cancel:
                setResult(RESULT_CANCELED);
                onBackPressed();
                break;
            case R.id.txv_filter_apply:
                // The ids come from the adapter, not the launch values, so they reflect the user's
                // taps; -1 stands for the "All" row or no selection.
                Intent intent = new Intent();
                intent.putExtra(KEY_SELECTED_CATEGORY_ID, mAdapter.getSelectedCategoryId());
                intent.putExtra(KEY_SELECTED_QUARTER_ID, mAdapter.getSelectedQuarterId());
                setResult(RESULT_OK, intent);
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mFilterDataTask != null) {
            mFilterDataTask.cancel();
        }
    }

    private class GetFilterDataTask extends DataLoadTask<PoiSearchResult> {

        @Override
        protected void onStartLoading() {
            super.onStartLoading();
            mLoaderLayout.showProgress();
        }

        @Override
        protected void onEndLoading(boolean success, boolean hasData, PoiSearchResult data, Exception exception) {
            // A failure and an empty response each show a status text instead of the list; only a
            // result with data reaches setFilterData.
            if (!success) {
                mLoaderLayout.showStatusText(getString(R.string.unable_to_load_data));
            } else if (!hasData) {
                mLoaderLayout.showStatusText(getString(R.string.no_data_avail));
            } else {
                mLoaderLayout.showContents();
                setFilterData(data);
            }
        }

        @Override
        protected PoiSearchResult loadInBackground() throws Exception {
            // One item from start 0 is requested, because only the hit maps of the result are used
            // here and not its items.
            PoiSearchResult result = DataManager.getInstance(FiltersActivity.this).getDataProvider()
                    .searchPois(mWhatText, mWhereText, mSelectedCategoryId, mSelectedQuarterId, null, 0.0, 1, 0);

            if (result.categoryIdHits != null) {
                // The TreeMap sorts by name; categories with equal names are told apart by id.
                TreeMap<Category, Integer> sortedMap = new TreeMap<>(new CategoryComparator());
                for (Category category : result.categoryIdHits.keySet()) {
                    // When hit counts are shown, entries with a count of zero or less are dropped;
                    // otherwise every entry is kept. Example: {Bar:3, Zoo:0} becomes {Bar:3} when
                    // counts are shown.
                    if (mShowHitCount && result.categoryIdHits.get(category) <= 0) {
                        continue;
                    }
                    sortedMap.put(category, result.categoryIdHits.get(category));
                }
                // The sorted map replaces the field, so setFilterData walks it in name order.
                result.categoryIdHits = sortedMap;
            }

            if (result.quarterIdHits != null) {
                // Districts get the same filtering and ordering as categories.
                TreeMap<Quarter, Integer> sortedMap = new TreeMap<>(new QuarterComparator());
                for (Quarter quarter : result.quarterIdHits.keySet()) {
                    if (mShowHitCount && result.quarterIdHits.get(quarter) <= 0) {
                        continue;
                    }
                    sortedMap.put(quarter, result.quarterIdHits.get(quarter));
                }
                result.quarterIdHits = sortedMap;
            }
            return result;
        }
    }

    /**
     * This is the TreeMap ordering, so two categories that compare equal (same name and id) share
     * one key, and the later put keeps its count.
     */
    private class CategoryComparator implements Comparator<Category> {

        @Override
        public int compare(Category category1, Category category2) {
            // If either side is null the two compare as equal. Names must be non-null or compareTo
            // throws. The order is case-sensitive: "Zoo" sorts before "bar"; equal names go by id.
            if (category1 != null && category2 != null) {
                int byName = category1.name.compareTo(category2.name);
                return byName != 0 ? byName : Long.valueOf(category1.id).compareTo(category2.id);
            }
            return 0;
        }
    }

    /**
     * Orders quarters exactly as CategoryComparator orders categories, including the null case and
     * the id tie-break.
     */
    private class QuarterComparator implements Comparator<Quarter> {

        @Override
        public int compare(Quarter quarter1, Quarter quarter2) {
            if (quarter1 != null && quarter2 != null) {
                int byName = quarter1.name.compareTo(quarter2.name);
                return byName != 0 ? byName : Long.valueOf(quarter1.id).compareTo(quarter2.id);
            }
            return 0;
        }
    }
}
