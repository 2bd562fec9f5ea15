/*
 * Shows a list row followed by POI rows in a recycler. A PoiList item is bound to a description
 * view that carries the share listener, and each Poi item is bound to an item view. Two maps keyed
 * by adapter position remember each POI row's page and whether its description is open, so a
 * reused view gets that state back when it is bound again. The listeners set during binding write
 * into those maps. Location and share listener are read at bind time, so the setters only affect
 * rows bound after the call.
 */
package de.zalberel.android.screens.poi;

import android.content.Context;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;

import de.zalberel.android.models.Poi;
import de.zalberel.android.models.PoiList;
import de.zalberel.android.views.common.ShareButton;
import de.zalberel.android.views.poi.PoiItemView;
import de.zalberel.android.views.poi.PoiListDescriptionView;
import de.zalberel.android.views.recyclerview.BaseAdapter;
import de.zalberel.android.views.recyclerview.Holder;
import de.zalberel.android.views.recyclerview.ViewManager;

import java.util.HashMap;
import java.util.Map;

public class PoiItemRecyclerAdapter extends BaseAdapter<Void> {

    /**
     * Page index per adapter position, written by the page-change listener. A position with no
     * entry is shown at page 0. Entries are only added or overwritten here, never removed.
     */
    private Map<Integer, Integer> mItemPagePositionMap = new HashMap<Integer, Integer>();
    /**
     * Description state per adapter position: true means expanded, and a missing entry or false
     * means collapsed.
     */
    private Map<Integer, Boolean> mPosDescriptionMap = new HashMap<Integer, Boolean>();
    private boolean mShowPoiImage;
    private Location mUserLocation;
    private ShareButton.ShareClickListener mShareClickListener;
    private OnViewExpandListener mOnViewExpandListener;

    public PoiItemRecyclerAdapter(final Context context, final boolean showPoiImage, final Location userLocation, final ShareButton.ShareClickListener shareClickListener, final OnViewExpandListener onViewExpandListener) {
        super(context, null);
        mShowPoiImage = showPoiImage;
        mUserLocation = userLocation;
        mShareClickListener = shareClickListener;
        mOnViewExpandListener = onViewExpandListener;

        // PoiList items get the description manager and Poi items get the item manager.
        register(PoiList.class, new PoiDescriptionViewManager());
        register(Poi.class, new PoiItemViewManager());
    }

    public void setUserLocation(final Location userLocation) {
        mUserLocation = userLocation;
    }

    public void setShareClickListener(final ShareButton.ShareClickListener shareClickListener) {
        mShareClickListener = shareClickListener;
    }

    private class PoiItemViewManager implements ViewManager<Poi, PoiItemView, Void> {
        @Override
        public PoiItemView createView(final Context context, final ViewGroup parent) {
            return new PoiItemView(context);
        }

        @Override
        public void bindData(PoiItemView view, Poi data, final int itemPosition, Void state, Holder holder, BaseAdapter<Void> adapter) {
            // Restore page position on scrolling
            int page = 0;
            // If position 5 was last left on page 2, rebinding position 5 passes page 2 to the
            // view. A position never paged passes 0.
            if (mItemPagePositionMap.containsKey(itemPosition)) {
                page = mItemPagePositionMap.get(itemPosition);
            }
            view.setData(data, mUserLocation, itemPosition, page);

            // Has POI image?
            if (mShowPoiImage) {
                view.setImageVisibility(View.VISIBLE);
            } else {
                view.setImageVisibility(View.GONE);
            }

            // Restore collapsed/expanded state of description on scrolling
            view.setDescriptionVisibility(
                    mPosDescriptionMap.containsKey(itemPosition) && mPosDescriptionMap.get(itemPosition)
            );

            // Listener receives current page position
            view.setOnPageChangeListener(new PoiItemView.OnPageChangeListener() {
                @Override
                public void onPageChanged(final int page, final int itemPosition) {
                    // Keyed by the position the view reports, which the view was given through
                    // setData.
                    mItemPagePositionMap.put(itemPosition, page);
                }
            });

            // Listener for expand/collapse arrow
            view.setOnArrowClickListener(new PoiItemView.OnArrowClickListener() {
                @Override
                public void onDescriptionCollapsed(final int itemPosition) {
                    mPosDescriptionMap.put(itemPosition, false);
                }

                @Override
                public void onDescriptionExpanded(final int position) {
                    // The map uses the position the view reports, while the callback below gets
                    // the position captured when this row was bound.
                    mPosDescriptionMap.put(position, true);
                    // With no expand listener, expanding only records the state. Collapsing never
                    // notifies anyone.
                    if (mOnViewExpandListener != null) {
                        mOnViewExpandListener.onViewExpanded(itemPosition);
                    }
                }
            });
        }
    }

    private class PoiDescriptionViewManager implements ViewManager<PoiList, PoiListDescriptionView, Void> {
        @Override
        public PoiListDescriptionView createView(final Context context, final ViewGroup parent) {
            return new PoiListDescriptionView(context);
        }

        @Override
        public void bindData(PoiListDescriptionView view, PoiList data, final int position, Void state, Holder holder, BaseAdapter<Void> adapter) {
            // The share listener is read at bind time, so a listener set through
            // setShareClickListener reaches only views bound afterwards.
            view.setData(data, mShareClickListener);
        }
    }

    /**
     * Told the bound position of a POI row whose description was just expanded.
     */
    public interface OnViewExpandListener {
        void onViewExpanded(int cellPosition);
    }

}
