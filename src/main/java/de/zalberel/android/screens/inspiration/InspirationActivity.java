/*
 * Loads inspiration POIs for the user's location together with the category list, deals them
 * alternately into two RecyclerView columns and keeps both columns scrolling up and down on their
 * own. The load starts in onCreate with whatever position requestPosition returns, and each
 * non-null location update cancels it and starts a fresh one. After a load, or two seconds after
 * the finger is lifted, a column's Updater is posted on the main-thread handler. It then re-posts
 * itself every 100 ms until it is removed on touch-down, before a new load's post, or in
 * onDestroy.
 */
package de.zalberel.android.screens.inspiration;

import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import de.zalberel.android.R;
import de.zalberel.android.core.App;
import de.zalberel.android.core.BaseActivity;
import de.zalberel.android.core.DataLoadTask;
import de.zalberel.android.data.DataManager;
import de.zalberel.android.models.Category;
import de.zalberel.android.models.PoiSearchItem;
import de.zalberel.android.models.ResultPage;
import de.zalberel.android.util.PositionManager;
import de.zalberel.android.views.common.LoaderLayout;

import java.util.List;
import java.util.Random;

public class InspirationActivity extends BaseActivity implements PositionManager.PositionListener, View.OnTouchListener {

    private static final int LEFT_SCROLL_Y = 5;
    private static final int RIGHT_SCROLL_Y = 7;
    private static final long AUTO_SCROLL_INTERVAL = 100;
    private static final long AUTO_SCROLL_RESUME_DELAY = 2000; // delay to resume auto scroll after a touch
    /**
     * One handler carries both columns' Updater chains, so removeCallbacks on one Updater never
     * touches the other column.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Updater mLeftUpdater = new Updater(true);
    private final Updater mRightUpdater = new Updater(false);
    private LoaderLayout mLoaderLayout;
    private Location mUserLocation;
    private PositionManager mPositionManager;
    private RecyclerView mRecyclerViewLeft;
    private RecyclerView mRecyclerViewRight;
    private TextView mInspirationDesc;
    private InspirationRecyclerAdapter mAdapterLeft;
    private InspirationRecyclerAdapter mAdapterRight;
    private GetInspirationPoisTask mGetPoisTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inspiration);
        String description = getIntent().getStringExtra("extraCatTitle");

        mPositionManager = new PositionManager(this);
        // Called again in onStart and cancelled in onStop, so position updates are requested only
        // while the screen is visible.
        mUserLocation = mPositionManager.requestPosition(this);

        mRecyclerViewLeft = (RecyclerView) findViewById(R.id.rcv_inspiration_left);
        mRecyclerViewRight = (RecyclerView) findViewById(R.id.rcv_inspiration_right);

        mLoaderLayout = (LoaderLayout) findViewById(R.id.loader_layout_inspiration);
        mInspirationDesc = (TextView) findViewById(R.id.txv_inspirations);

        mRecyclerViewLeft.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerViewRight.setLayoutManager(new LinearLayoutManager(this));

        mAdapterLeft = new InspirationRecyclerAdapter(this);
        mAdapterRight = new InspirationRecyclerAdapter(this);

        mRecyclerViewLeft.setAdapter(mAdapterLeft);
        mRecyclerViewRight.setAdapter(mAdapterRight);
        mInspirationDesc.setText(description);

        mRecyclerViewLeft.setOnTouchListener(this);
        mRecyclerViewRight.setOnTouchListener(this);

        mGetPoisTask = new GetInspirationPoisTask();

        App.trackScreenView("Inspirations");
        mGetPoisTask.run();
    }

    @Override
    protected String getScreenName() {
        return "Inspiration";
    }

    @Override
    protected void onStart() {
        super.onStart();
        mUserLocation = mPositionManager.requestPosition(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        mPositionManager.cancelRequest(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mGetPoisTask != null)
            mGetPoisTask.cancel();

        mHandler.removeCallbacks(mLeftUpdater);
        mHandler.removeCallbacks(mRightUpdater);

    }

    @Override
    public boolean onLocationUpdated(Location location) {
        // Returns true only when the location is null; once a location has been used to restart
        // the load it returns false.
        boolean retry = true;

        if (location != null) {
            mUserLocation = location;
            if (mGetPoisTask != null)
                mGetPoisTask.cancel();
            mGetPoisTask = new GetInspirationPoisTask();
            mGetPoisTask.run();
            retry = false;
        }

        return retry;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (v.getId() == R.id.rcv_inspiration_left) {

            // Touch-down stops that column's scroll chain and touch-up restarts it after two
            // seconds; any other action, including ACTION_CANCEL, leaves the schedule unchanged.
            if (event.getAction() == MotionEvent.ACTION_UP) {

                mHandler.postDelayed(mLeftUpdater, AUTO_SCROLL_RESUME_DELAY);
            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mHandler.removeCallbacks(mLeftUpdater);
            }
        } else if (v.getId() == R.id.rcv_inspiration_right) {

            if (event.getAction() == MotionEvent.ACTION_UP) {

                mHandler.postDelayed(mRightUpdater, AUTO_SCROLL_RESUME_DELAY);
            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mHandler.removeCallbacks(mRightUpdater);
            }
        }

        // Returning false leaves the touch to the RecyclerView, so the user can still scroll by
        // hand.
        return false;
    }

    private class InspirationResult {
        private final List<PoiSearchItem> mPoiSearchItems;
        private final List<Category> mCategories;

        private InspirationResult(List<PoiSearchItem> poiSearchItems, List<Category> categories) {
            this.mPoiSearchItems = poiSearchItems;
            this.mCategories = categories;
        }
    }

    private class GetInspirationPoisTask extends DataLoadTask<InspirationResult> {

        @Override
        protected void onStartLoading() {
            super.onStartLoading();
            mLoaderLayout.showProgress();
        }

        @Override
        protected void onEndLoading(boolean success, boolean hasData, InspirationResult result, Exception error) {

            if (!success)
                mLoaderLayout.showStatusText(getString(R.string.unable_to_load_data));

            else if (hasData && (result.mPoiSearchItems != null && !result.mPoiSearchItems.isEmpty())) {

                mLoaderLayout.showContents();
                mAdapterLeft.clear();
                mAdapterRight.clear();

                List<PoiSearchItem> itemList = result.mPoiSearchItems;
                Random random = new Random();
                random.nextInt(itemList.size());

                // Fill left and right columns
                for (int i = 0; i < itemList.size(); i++) {

                    // Even indices go left and odd ones right; five items give the left column
                    // items 0, 2 and 4 and the right column items 1 and 3.
                    if (i % 2 == 0) {

                        mAdapterLeft.add(itemList.get(i));
                    } else {
                        mAdapterRight.add(itemList.get(i));
                    }

                }

                mAdapterLeft.setCategories(result.mCategories);
                mAdapterRight.setCategories(result.mCategories);
                mAdapterLeft.notifyDataSetChanged();
                mAdapterRight.notifyDataSetChanged();

                // Removing before posting keeps at most one pending Updater per column; a second
                // completed load would otherwise start a second chain and double that column's
                // scroll rate.
                mHandler.removeCallbacks(mLeftUpdater);
                mHandler.postDelayed(mLeftUpdater, AUTO_SCROLL_RESUME_DELAY);

                mHandler.removeCallbacks(mRightUpdater);
                mHandler.postDelayed(mRightUpdater, AUTO_SCROLL_RESUME_DELAY);

            } else
                mLoaderLayout.showStatusText(getString(R.string.no_data_avail));
        }

        @Override
        protected InspirationResult loadInBackground() throws Exception {

            // Runs off the main thread and passes the current mUserLocation along with 40 and 0.
            ResultPage<PoiSearchItem> result = DataManager.getInstance(InspirationActivity.this)
                    .getDataProvider().getInspirationPois(mUserLocation, 40, 0);

            List<Category> categories = DataManager.getInstance(InspirationActivity.this).getDataProvider()
                    .getCategories();

            // Only the page's items are kept; the categories are handed to both adapters so each
            // POI can be shown with its category.
            return new InspirationResult(result.items, categories);
        }
    }

    private final class Updater implements Runnable {

        /**
         * Chooses the column this runner scrolls and the runnable it re-posts.
         */
        boolean isLeft;
        /**
         * 0 before scrolling has started, then 1 for down and -1 for up; each tick scrolls dir
         * times the column's step.
         */
        int dir;
        /**
         * Cooldown in ticks after a reversal, during which the edge checks are skipped so the list
         * can move off the edge instead of flipping again on every tick.
         */
        int dirSwitched;

        public Updater(boolean left) {
            isLeft = left;
        }

        public void run() {
            RecyclerView view;
            if (isLeft) {
                view = mRecyclerViewLeft;
            } else {
                view = mRecyclerViewRight;
            }

            int offset = view.computeVerticalScrollOffset();

            // While dir is still 0 the step is 0, so motion begins only once the column reports
            // offset 0.
            if (offset == 0 && dir == 0) {
                // At the top, no scroll has started yet
                dir = 1;
            } else if (dirSwitched == 0) {

                LinearLayoutManager lm = (LinearLayoutManager) view.getLayoutManager();
                int firstPos = lm.findFirstCompletelyVisibleItemPosition();
                int lastPos = lm.findLastCompletelyVisibleItemPosition();
                View firstView = lm.findViewByPosition(firstPos);
                View lastView = lm.findViewByPosition(lastPos);

                // These holders are non-null only when the first or last adapter item is laid out;
                // comparing their views with the completely visible edge views tells whether that
                // end is fully on screen.
                RecyclerView.ViewHolder lastVH = view.findViewHolderForAdapterPosition(view.getAdapter().getItemCount() - 1);
                RecyclerView.ViewHolder firstVH = view.findViewHolderForAdapterPosition(0);

                // Reverse the direction if the last item is completely visible
                if (lastVH != null && lastView != null && lastVH.itemView == lastView) {
                    dir = -dir;
                    // Three ticks of cooldown: at the bottom dir goes from 1 to -1, then three
                    // runs lower dirSwitched 3, 2, 1 to 0 while the left column moves up 5 px each
                    // time, and only then are the edges checked again.
                    dirSwitched = 3;
                }

                // Reverse the direction if the first item is completely visible
                if (firstVH != null && firstView != null && firstVH.itemView == firstView) {
                    // If the first and last items are both fully visible, both checks fire and the
                    // two flips cancel, leaving dir as it was with the cooldown still set.
                    dir = -dir;
                    dirSwitched = 3;
                }

            } else {

                dirSwitched = dirSwitched > 0 ? dirSwitched -1 : 0;
            }

            if (isLeft) {

                // The left column moves 5 px and the right 7 px per 100 ms tick, so the two
                // columns drift at different speeds.
                mRecyclerViewLeft.smoothScrollBy(0, dir * LEFT_SCROLL_Y);
                mHandler.postDelayed(mLeftUpdater, AUTO_SCROLL_INTERVAL);
            } else {

                mRecyclerViewRight.smoothScrollBy(0, dir * RIGHT_SCROLL_Y);
                mHandler.postDelayed(mRightUpdater, AUTO_SCROLL_INTERVAL);
            }
        }
    }
}
