/*
 * Shows all favourites in one vertical list, each group as a header item followed by its
 * favourites, with an edit checkbox that turns drag-to-reorder on and off. setData groups the
 * favourites by their group field in first-seen order and appends the headers and items to the
 * adapter. In edit mode a DragSortRecycler, serving as both item decoration and touch listener,
 * lets the user drag a favourite by its handle. onItemMoved then moves the favourite, gives it the
 * group of the header the adapter finds near its new position, and stores the change through the
 * data provider. New group names that arrive through onGroupSelected are appended as headers.
 */
package de.zalberel.android.views.favourite;

import android.content.Context;
import android.location.Location;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import de.zalberel.android.R;
import de.zalberel.android.core.App;
import de.zalberel.android.data.DataManager;
import de.zalberel.android.data.local.models.Favorite;
import de.zalberel.android.screens.favourites.FavouritesRecyclerAdapter;
import de.zalberel.android.views.recyclerview.DragSortRecycler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * A view to display favourite list vertically.
 */

public class FavouriteListTabView extends LinearLayout implements DragSortRecycler.OnItemMovedListener, CompoundButton.OnCheckedChangeListener, AddFavouriteView.OnGroupSelectListener {

    private RecyclerView mRecyclerView;
    private CheckBox mChkBoxFavEdit;
    private FavouritesRecyclerAdapter mAdapter;
    /**
     * Still null when the adapter is built in init; setUserLocation hands the later value to the
     * adapter.
     */
    private Location mUserLocation;
    private DragSortRecycler mDragSortRecycler;


    public FavouriteListTabView(Context context) {
        super(context);
        init(context);
    }

    public FavouriteListTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FavouriteListTabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }


    private void init(final Context context) {
        setOrientation(VERTICAL);

        LayoutInflater.from(context).inflate(R.layout.view_fav_list_tab, this, true);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view_fav);
        mChkBoxFavEdit = (CheckBox) findViewById(R.id.chk_box_fav_edit);

        final RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new FavouritesRecyclerAdapter(context, mUserLocation);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setItemAnimator(null);

        mDragSortRecycler = new DragSortRecycler();
        mDragSortRecycler.setAutoScrollWindow(0.1f);
        mDragSortRecycler.setAutoScrollSpeed(0.4f);
        // The dragged row is drawn at alpha 0.4 over the given background colour.
        mDragSortRecycler.setFloatingAlpha(0.4f);
        mDragSortRecycler.setFloatingBgColor(getResources().getColor(R.color.app_white_gradient_end));
        // A drag can start only from the view with this id inside a row.
        mDragSortRecycler.setViewHandleId(R.id.img_btn_fav_edit);
        mDragSortRecycler.setOnItemMovedListener(this);

        // The scroll listener stays attached for the life of the view; the decoration and touch
        // listener are added only in edit mode.
        mRecyclerView.setOnScrollListener(mDragSortRecycler.getScrollListener());
        mChkBoxFavEdit.setOnCheckedChangeListener(this);

    }

    @Override
    public void onItemMoved(int from, int to) {
        Object movedItem = mAdapter.getItemAt(from);
        // Only favourites move, and never to position 0, which keeps a header above every
        // favourite. Dragging a header, or dropping at the very top, changes nothing.
        if (movedItem instanceof Favorite && to > 0) {

            mAdapter.move(from, to);

            // The adapter finds the header (String) position nearest the new index, and the
            // favourite takes that group, so a favourite dropped under the header TRAVEL gets the
            // group TRAVEL.
            final int groupPosition = mAdapter.findNearestPositionOfType(String.class, to, true);

            String group = (String) mAdapter.getItemAt(groupPosition);
            Favorite favorite = (Favorite) mAdapter.getItemAt(to);
            favorite.group = group;
            mAdapter.notifyDataSetChanged();

            // A failed save is logged and not rethrown, so the list keeps the new order even when
            // storage was not updated.
            try {
                DataManager.getInstance(getContext()).getDataProvider().addOrUpdateFavorite(favorite);
            } catch (Exception e) {
                App.logError("Error in updating database", e);
            }

        }

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.chk_box_fav_edit) {
            if (isChecked) {
                mChkBoxFavEdit.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_ok, 0, 0, 0);
                mChkBoxFavEdit.setText(getContext().getString(R.string.done));
                // Decoration and touch listener are added together here and removed together on
                // uncheck.
                mRecyclerView.addItemDecoration(mDragSortRecycler);
                mRecyclerView.addOnItemTouchListener(mDragSortRecycler);
            } else {
                mChkBoxFavEdit.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_fav_edit, 0, 0, 0);
                mChkBoxFavEdit.setText(getContext().getString(R.string.edit));
                mRecyclerView.removeItemDecoration(mDragSortRecycler);
                mRecyclerView.removeOnItemTouchListener(mDragSortRecycler);
            }

            // The adapter gets the same mode, and the full refresh redraws every row with it.
            mAdapter.setEditable(isChecked);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onGroupSelected(String groupName) {
        // The name is appended as a header at the end of the list, with no favourites under it
        // yet.
        mAdapter.add(groupName);
        mAdapter.notifyDataSetChanged();
    }

    public void setUserLocation(Location userLocation) {
        mUserLocation = userLocation;
        if (mAdapter != null) {
            mAdapter.setUserLocation(mUserLocation);
            mAdapter.notifyDataSetChanged();
        }
    }


    public void setData(List<Favorite> favoriteList) {

        // A LinkedHashMap keeps groups in order of first appearance: favourites f1 (A), f2 (B), f3
        // (A) become A, f1, f3, B, f2. The rows are appended after anything the adapter already
        // holds.
        LinkedHashMap<String, List<Favorite>> favoritesMap = new LinkedHashMap<>();

        for (Favorite favorite : favoriteList) {
            List<Favorite> favorites = favoritesMap.get(favorite.group);

            if (favorites == null) {
                favorites = new ArrayList<>();
                favoritesMap.put(favorite.group, favorites);
            }

            favorites.add(favorite);
        }

        for (String group : favoritesMap.keySet()) {
            mAdapter.add(group);
            mAdapter.addAll(favoritesMap.get(group));
        }
        mAdapter.notifyDataSetChanged();

    }

}
