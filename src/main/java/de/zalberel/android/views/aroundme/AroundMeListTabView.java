/*
 * Shows the around-me places as a paged list. setData appends each page and removes the loader row
 * left by the previous request; a scroll listener watches for the end of the list and, while fewer
 * rows than the reported total are shown, asks the OnLoadMoreListener for the next page and
 * appends a loader row. mIsLoadMoreRequested and mTotalPois link the two sides so only one request
 * is outstanding at a time.
 */
package de.zalberel.android.views.aroundme;

import android.content.Context;
import android.location.Location;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import de.zalberel.android.R;
import de.zalberel.android.core.App;
import de.zalberel.android.models.PoiSearchItem;
import de.zalberel.android.screens.aroundme.AroundMeRecyclerAdapter;
import de.zalberel.android.util.UiUtils;

import java.util.List;

public class AroundMeListTabView extends FrameLayout {

    private RecyclerView mRecyclerView;
    private AroundMeRecyclerAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private OnLoadMoreListener mOnLoadMoreListener;

    /**
     * Total from the last setData call; no more pages are requested once the adapter holds this
     * many rows.
     */
    private int mTotalPois = 0;

    /**
     * True from a load-more request until setData removes the loader row or clearData drops it,
     * which blocks duplicate requests.
     */
    private boolean mIsLoadMoreRequested;

    ///////////////////Interfaces
    public interface OnLoadMoreListener {
        public void onLoadMore(int startPosition);
    }


    public AroundMeListTabView(Context context) {
        super(context);
        init(context);
    }


    public AroundMeListTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }


    public AroundMeListTabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }


    private void init(Context context) {
        UiUtils.ensureLayoutWidth(this, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        LayoutInflater.from(context).inflate(R.layout.recycler_view_with_loader, this, true);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mLayoutManager = new LinearLayoutManager(context);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new AroundMeRecyclerAdapter(context, null);
        mRecyclerView.setAdapter(mAdapter);

        setScrollListener();
    }


    public void setData(List<PoiSearchItem> data, Location userLocation, int totalPois, List<Long> favouriteList) {
        mTotalPois = totalPois;

        //if loader shown remove it first
        if (mAdapter.getItemCount() > 1) {
            Object lastItem = mAdapter.getItemAt(mAdapter.getItemCount() - 1);
            if (lastItem instanceof AroundMeRecyclerAdapter.LoaderItemObject) {
                mAdapter.remove(mAdapter.getItemCount() - 1);
                mIsLoadMoreRequested = false;
            }
        }

        // Null data still passes the favourite ids and refreshes the list; the user location is
        // only updated along with data.
        if (data != null) {
            mAdapter.addAll(data);
            mAdapter.setUserLocation(userLocation);
        }

        mAdapter.addFavouriteIds(favouriteList);
        mAdapter.notifyDataSetChanged();

        App.logDebug("Around Me - Set data called, total count " + mAdapter.getItemCount());
    }


    /**
     * mTotalPois is kept, and resetting the flag lets a newly filled list request pages again.
     */
    public void clearData() {
        mAdapter.clear();
        mIsLoadMoreRequested = false;
    }


    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        mOnLoadMoreListener = onLoadMoreListener;
    }


    private void setScrollListener() {
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Child count is the number of rows the RecyclerView currently holds, used as the
                // visible count.
                int visibleItemCount = mRecyclerView.getChildCount();
                int totalItemCount = mAdapter.getItemCount();
                int firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();

                //if load more is not already called or load more view is not presented
                if (!mIsLoadMoreRequested && (totalItemCount > 0)) {
                    //check whether the end of the list is near
                    if (((totalItemCount - visibleItemCount) - 3) <= firstVisibleItem) {
                        if (totalItemCount < mTotalPois) {
                            // Without a listener nothing is requested and the flag stays false, so
                            // the check repeats on every scroll.
                            if (mOnLoadMoreListener != null) {
                                App.logDebug("Around Me - Load more called with start position " + totalItemCount);
                                mIsLoadMoreRequested = true;
                                // The start position is the item count taken before the loader row
                                // is added, the index of the first missing item: 40 rows of 45
                                // asks from 40.
                                mOnLoadMoreListener.onLoadMore(totalItemCount);
                                mAdapter.add(new AroundMeRecyclerAdapter.LoaderItemObject());
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }

            }
        });
    }
}
