/*
 * Runs a search from a what field and a where field and lists the results page by page, passing
 * the user's location to the list adapter. searchPois starts a fresh query at offset 0. The scroll
 * listener then asks for more pages of PAGE_SIZE items while fewer rows are listed than the
 * reported total. SearchDataTask.onEndLoading replaces the list or appends to it depending on
 * mIsLoadMoreRequested. The filter button opens FiltersActivity with the current texts and ids,
 * and an applied result stores the returned ids and searches again.
 */
package de.zalberel.android.screens.search;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.zalberel.android.R;
import de.zalberel.android.core.App;
import de.zalberel.android.core.BaseActivity;
import de.zalberel.android.core.DataLoadTask;
import de.zalberel.android.data.DataManager;
import de.zalberel.android.models.PoiSearchResult;
import de.zalberel.android.util.PositionManager;
import de.zalberel.android.views.common.LoaderLayout;

public class SearchActivity extends BaseActivity implements PositionManager.PositionListener, View.OnClickListener {
    /**
     * Matches the FiltersActivity result in onActivityResult.
     */
    private static final int FILTER_REQUEST_CODE = 1001;
    /**
     * Items per request; paging offsets are row counts, so the second page starts at 25.
     */
    private static final int PAGE_SIZE = 25;

    private SearchRecyclerAdapter mAdapter;
    private PositionManager mPositionManager;
    private LoaderLayout mLoaderLayout;
    private RecyclerView mRecyclerView;
    private SearchDataTask mSearchDataTask;

    private EditText mEdtWhat;
    private EditText mEdtWhere;
    private ImageView mImvSearch;
    private LinearLayout mLayoutSearchFields;
    private FrameLayout mLayoutExpand;

    /**
     * Set while a next-page request is running. It keeps the scroll listener from starting another
     * request and tells onEndLoading to append rather than replace.
     */
    private boolean mIsLoadMoreRequested;
    /**
     * Total hit count reported by the last loaded page; paging stops once the list holds this many
     * rows.
     */
    private int mTotalResults;
    private Location mUserLocation;
    /**
     * Trimmed texts of the last search started; paging and the filter screen's hit-count switch
     * use these, not the live field contents.
     */
    private String mWhatText;
    private String mWhereText;
    /**
     * Filter ids, -1 for none; they change only through a RESULT_OK from FiltersActivity.
     */
    private long mSelectedCategoryId = -1;
    private long mSelectedQuarterId = -1;

    private LinearLayoutManager mLayoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view_search);
        mLoaderLayout = (LoaderLayout) findViewById(R.id.layout_loader_search);
        Button btnFilter = (Button) findViewById(R.id.btn_filter);
        mEdtWhat = (EditText) findViewById(R.id.edt_search_what);
        mEdtWhere = (EditText) findViewById(R.id.edt_search_where);
        TextView txvOk = (TextView) findViewById(R.id.txv_search_ok);
        mImvSearch = (ImageView) findViewById(R.id.imv_search);
        mLayoutExpand = (FrameLayout) findViewById(R.id.layout_expand_view);
        mLayoutSearchFields = (LinearLayout) findViewById(R.id.layout_search_fields);

        mPositionManager = new PositionManager(this);
        // The position returned here is what the adapter starts with; later positions come in
        // through onLocationUpdated.
        mUserLocation = mPositionManager.requestPosition(this);

        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new SearchRecyclerAdapter(this, mUserLocation);
        mRecyclerView.setAdapter(mAdapter);

        btnFilter.setOnClickListener(this);
        txvOk.setOnClickListener(this);
        mLayoutExpand.setOnClickListener(this);

        setScrollListener();

        App.trackScreenView("Search");
    }

    private void searchPois() {
        // Returns only when both raw texts are empty. The check uses untrimmed text, so a field
        // holding only spaces passes and is sent as an empty string; onEndLoading then adds no
        // rows and shows the no-results text.
        if (TextUtils.isEmpty(mEdtWhat.getText().toString())) {
            if (TextUtils.isEmpty(mEdtWhere.getText().toString())) {
                return;
            }
        }
        mWhatText = mEdtWhat.getText().toString().trim();
        mWhereText = mEdtWhere.getText().toString().trim();

        mLoaderLayout.showProgress();
        hideKeyboard();

        // Any running task, first page or next page, is cancelled before this one starts.
        if (mSearchDataTask != null) {
            mSearchDataTask.cancel();
        }
        // A new search always starts at offset 0 with the current filter ids and replaces the list.
        mIsLoadMoreRequested = false;
        mSearchDataTask = new SearchDataTask(mWhatText, mWhereText, mSelectedCategoryId, mSelectedQuarterId, 0);
        mSearchDataTask.run();
    }

    private void hideKeyboard() {
        // With no focused view there is no window token to hide the keyboard from, so the call is
        // skipped.
        View view = getWindow().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The position is requested again on each start because onStop cancels the request; the
        // adapter is rebound with whatever comes back.
        mUserLocation = mPositionManager.requestPosition(this);
        mAdapter.setUserLocation(mUserLocation);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mPositionManager.cancelRequest(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mSearchDataTask != null) {
            mSearchDataTask.cancel();
        }
    }

    @Override
    protected String getScreenName() {
        return "Search";
    }

    @Override
    public boolean onLocationUpdated(Location location) {
        // A non-null position updates the adapter and returns false; a null one changes nothing
        // and returns true.
        if (location != null) {
            mUserLocation = location;
            mAdapter.setUserLocation(mUserLocation);
            mAdapter.notifyDataSetChanged();
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_filter:
                Intent intent = new Intent(this, FiltersActivity.class);
                intent.putExtra(FiltersActivity.KEY_WHAT_TEXT, mEdtWhat.getText().toString());
                intent.putExtra(FiltersActivity.KEY_WHERE_TEXT, mEdtWhere.getText().toString().trim());
                intent.putExtra(FiltersActivity.KEY_SELECTED_CATEGORY_ID, mSelectedCategoryId);
                intent.putExtra(FiltersActivity.KEY_SELECTED_QUARTER_ID, mSelectedQuarterId);

                // Hit counts are shown only after a search has run with some text, judged by the
                // stored texts and not the fields. On a fresh screen both are null, so the flag is
                // false.
                if (TextUtils.isEmpty(mWhatText) && TextUtils.isEmpty(mWhereText)) {
                    intent.putExtra(FiltersActivity.KEY_SHOW_HIT_COUNT, false);
                } else {
                    intent.putExtra(FiltersActivity.KEY_SHOW_HIT_COUNT, true);
                }
                startActivityForResult(intent, FILTER_REQUEST_CODE, null);
                break;
            case R.id.txv_search_ok:
                searchPois();
                break;
            case R.id.layout_expand_view:
                // Tapping the collapsed bar brings the search fields back; a loaded first page
                // hides them again.
                mLayoutExpand.setVisibility(View.GONE);
                mLayoutSearchFields.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FILTER_REQUEST_CODE && resultCode == RESULT_OK) {
            // The previous ids are the fallback when the result lacks an extra. The new search
            // reads the live fields, so with both empty the ids are stored but nothing loads.
            mSelectedCategoryId = data.getLongExtra(FiltersActivity.KEY_SELECTED_CATEGORY_ID, mSelectedCategoryId);
            mSelectedQuarterId = data.getLongExtra(FiltersActivity.KEY_SELECTED_QUARTER_ID, mSelectedQuarterId);
            searchPois();
        }
    }

    private void setScrollListener() {
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Loads more when the first visible position comes within three rows of the last
                // screenful. Example: 25 rows, 8 visible and first visible at 14 give 25-8-3=14 <=
                // 14, so page two loads if mTotalResults is above 25.
                int visibleItemCount = mRecyclerView.getChildCount();
                int totalItemCount = mAdapter.getItemCount();
                int firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();

                if (!mIsLoadMoreRequested) {
                    if (totalItemCount > 0) {
                        if ((totalItemCount - visibleItemCount - 3) <= firstVisibleItem) {
                            if (totalItemCount < mTotalResults) {
                                mIsLoadMoreRequested = true;
                                // A loader row is appended so progress shows at the end of the
                                // list; the offset below uses the count taken before this row,
                                // here 25.
                                mAdapter.add(new SearchRecyclerAdapter.LoaderItemObject());
                                mAdapter.notifyDataSetChanged();
                                hideKeyboard();
                                mSearchDataTask = new SearchDataTask(mWhatText, mWhereText, mSelectedCategoryId, mSelectedQuarterId, totalItemCount);
                                mSearchDataTask.run();
                            }
                        }
                    }
                }
            }
        });
    }

    private class SearchDataTask extends DataLoadTask<PoiSearchResult> {
        /**
         * The query is captured when the task is built, so later edits to the fields do not change
         * which search a page belongs to.
         */
        private final int mPageStart;
        private final String mWhat;
        private final String mWhere;
        private final long mCategoryId;
        private final long mQuarterId;

        private SearchDataTask(String what, String where, long categoryId, long quarterId, int pageStart) {
            this.mWhat = what;
            this.mWhere = where;
            this.mCategoryId = categoryId;
            this.mQuarterId = quarterId;
            this.mPageStart = pageStart;
        }

        @Override
        protected void onStartLoading() {
            super.onStartLoading();
            mImvSearch.setVisibility(View.GONE);
        }

        @Override
        protected void onEndLoading(boolean success, boolean hasData, PoiSearchResult data, Exception exception) {
            if (mIsLoadMoreRequested && (!success || !hasData || data.items == null || data.items.isEmpty())) {
                // A failed or empty next page drops its loader row and keeps the loaded rows in
                // view; the next scroll asks for the page again.
                mAdapter.remove(mAdapter.getItemCount() - 1);
                mAdapter.notifyDataSetChanged();
                mIsLoadMoreRequested = false;
            } else if (!success) {
                mLoaderLayout.showStatusText(getString(R.string.unable_to_load_data));
            } else if (!hasData || data.items == null || data.items.isEmpty()) {
                mLoaderLayout.showStatusText(getString(R.string.no_data_avail));
            } else {
                mLoaderLayout.showContents();
                // The total is refreshed from every loaded page, first or next.
                mTotalResults = data.totalCount;
                // A fresh search clears the old rows, including any loader row left by a cancelled
                // next page, and collapses the search fields behind the expand bar.
                if (!mIsLoadMoreRequested) {
                    mAdapter.clear();
                    mLayoutExpand.setVisibility(View.VISIBLE);
                    mLayoutSearchFields.setVisibility(View.GONE);
                }
                // After a loaded page the trailing loader row is removed and the page flag cleared
                // here. This needs more than one item in the list.
                if (mAdapter.getItemCount() > 1) {
                    Object object = mAdapter.getItemAt(mAdapter.getItemCount() - 1);
                    if (object instanceof SearchRecyclerAdapter.LoaderItemObject) {
                        mAdapter.remove(mAdapter.getItemCount() - 1);
                        mIsLoadMoreRequested = false;
                    }
                }
                // Rows are added only when the task had some what or where text; otherwise the
                // list stays empty and the check below shows the no-results text.
                if (!TextUtils.isEmpty(mWhat) || !TextUtils.isEmpty(mWhere)) {
                    mAdapter.addAll(data.items);
                }
                mAdapter.notifyDataSetChanged();
                if (mAdapter.getItemCount() == 0) {
                    mLoaderLayout.showStatusText(getString(R.string.no_search_results));
                }
            }
        }

        @Override
        protected PoiSearchResult loadInBackground() throws Exception {
            // Asks for PAGE_SIZE items starting at mPageStart, for example start 50 once the list
            // holds 50 rows.
            return DataManager.getInstance(SearchActivity.this).getDataProvider()
                    .searchPois(mWhat, mWhere, mCategoryId, mQuarterId, null, 0.0, PAGE_SIZE, mPageStart);
        }
    }
}
