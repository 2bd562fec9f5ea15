/*
 * Feeds a RecyclerView with two kinds of rows and picks the view manager by the class of each
 * item: PoiList items become PoiListItemView and ShareItemObject items become ShareItemView. It
 * records which list rows have their description expanded, keyed by adapter position, so that a
 * recycled view is rebound with the right state. Expansions are reported to an
 * OnViewExpandListener, and the share click listener is passed through to each share row.
 */
package de.zalberel.android.screens.category;

import android.content.Context;
import android.view.ViewGroup;

import de.zalberel.android.models.PoiList;
import de.zalberel.android.views.category.PoiListItemView;
import de.zalberel.android.views.common.ShareButton;
import de.zalberel.android.views.common.ShareItemView;
import de.zalberel.android.views.recyclerview.BaseAdapter;
import de.zalberel.android.views.recyclerview.Holder;
import de.zalberel.android.views.recyclerview.ViewManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Adapter to show items and sharing options for all Poi lists.
 * Objects of type PoiList result in the render of PoiListItemView.
 * Data of type ShareItemObject result in the render of ShareItemView.
 */
public class PoiListRecyclerAdapter extends BaseAdapter<Void> {

    /**
     * Expanded state per adapter position, where a position without an entry counts as collapsed.
     * Entries are keyed by position, not by item, so they stay with positions if items are
     * inserted or removed.
     */
    private Map<Integer, Boolean> mPosDescriptionMap = new HashMap<>();
    private OnViewExpandListener mOnViewExpandListener;

    public static final class ShareItemObject {
        private final String mTitle;

        public ShareItemObject(String title) {
            mTitle = title;
        }
    }

    private final ShareButton.ShareClickListener mShareClickListener;

    public PoiListRecyclerAdapter(Context context, ShareButton.ShareClickListener shareClickListener, OnViewExpandListener onViewExpandListener) {
        super(context, null);
        mShareClickListener = shareClickListener;
        this.mOnViewExpandListener = onViewExpandListener;
        // Registers one view manager for each item class handled here.
        register(PoiList.class, new PoiListViewManager());
        register(ShareItemObject.class, new ShareViewManager());
    }

    /**
     * Handles interaction with the list item.
     *
     * Creates , binds the ShareItemObject and 'implicitly' the ShareItemView.
     */
    private class ShareViewManager implements ViewManager<ShareItemObject, ShareItemView, Void> {
        @Override
        public ShareItemView createView(Context context, ViewGroup parent) {
            return new ShareItemView(context);
        }

        @Override
        public void bindData(ShareItemView view, ShareItemObject data, int position, Void state, Holder holder, BaseAdapter<Void> adapter) {
            view.setShareTitle(data.mTitle);
            view.setShareClickListener(mShareClickListener);
        }
    }

    private class PoiListViewManager implements ViewManager<PoiList, PoiListItemView, Void> {
        @Override
        public PoiListItemView createView(Context context, ViewGroup parent) {
            return new PoiListItemView(context);
        }

        @Override
        public void bindData(PoiListItemView view, PoiList data, int position, Void state, Holder holder, BaseAdapter<Void> adapter) {
            view.setData(data, position);
            // Restores the expand state from the map on every bind, because the view may have
            // shown another position before.
            view.setDescriptionVisibility(mPosDescriptionMap.containsKey(position) && mPosDescriptionMap.get(position) ? true : false);

            //only top 5 (position 0 is the share item) should be displayed as full view
            if(position <= 5) {
                view.showFullView(true);
            } else {
                view.showFullView(false);
            }

            // A new listener is set on each bind, so the callbacks record state for the position
            // they report.
            view.setOnArrowClickListener(new PoiListItemView.OnArrowClickListener() {
                @Override
                public void onDescriptionCollapsed(int position) {
                    mPosDescriptionMap.put(position, false);
                }

                @Override
                public void onDescriptionExpanded(int position) {
                    // The state is stored before the listener is notified, so a rebind caused by
                    // its scroll already sees the row as expanded.
                    mPosDescriptionMap.put(position, true);
                    if(mOnViewExpandListener != null) {
                        mOnViewExpandListener.onViewExpanded(position);
                    }
                }
            });
        }
    }

    /**
     * The listener interface for receiving view events on the PoiListItemView.
     */
    public interface OnViewExpandListener {
        void onViewExpanded(int position);
    }
}
