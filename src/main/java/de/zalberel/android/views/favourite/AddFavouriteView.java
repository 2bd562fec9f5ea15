/*
 * Shows a dialog that the back key and outside touches cannot close, for choosing which favourite
 * group a favourite is saved to. On creation it starts a load task that reads all favourites and
 * collects their distinct group names in first-seen order. It fills a RecyclerView with one
 * tappable row per group, or shows a status text when there are none or loading fails. The user
 * can save to the general favourite group, reveal the group list, or open AddFavouriteGroupView to
 * name a new group, and each of these choices ends in onGroupSelected, which forwards the name to
 * the listener set by setOnGroupSelectListener. The load task is cancelled when the dialog leaves
 * the window.
 */
package de.zalberel.android.views.favourite;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.zalberel.android.R;
import de.zalberel.android.core.DataLoadTask;
import de.zalberel.android.data.DataManager;
import de.zalberel.android.data.local.models.Favorite;
import de.zalberel.android.util.DividerDecoration;
import de.zalberel.android.views.common.LoaderLayout;
import de.zalberel.android.views.recyclerview.BaseAdapter;
import de.zalberel.android.views.recyclerview.Holder;
import de.zalberel.android.views.recyclerview.ViewManager;

import java.util.ArrayList;
import java.util.List;

public class AddFavouriteView extends Dialog implements View.OnClickListener, AddFavouriteGroupView.OnGroupSelectListener {

    private TextView mSelectGroup;
    private TextView mAddGroup;
    private LinearLayout mSaveFavorite;
    private LoaderLayout mLoaderLayout;
    /**
     * Kept so the running load can be cancelled in onDetachedFromWindow once the dialog leaves the
     * window.
     */
    private GetFavouritesLoadTask mLoadTask;
    private Context mContext;

    private FavGroupsAdapter mAdapter;
    private RecyclerView mRecyclerView;
    /**
     * Outer listener for the chosen group name. The calls to it have no null check, so it must be
     * set before the user can pick a group.
     */
    private OnGroupSelectListener mOnGroupSelectListener;

    public AddFavouriteView(final Context context) {
        super(context);
        mContext = context;
        init(context);
    }

    @SuppressLint("InflateParams")
    private void init(final Context context) {
        setTitle(context.getString(R.string.add_favorite));
        final View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_add_favourite, null, false);
        setContentView(contentView);
        // Back presses and outside touches cannot close the dialog; it closes only through its own
        // buttons or a group row.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        final WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        width = width * 4 / 5;

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = width;
        params.gravity = Gravity.CENTER;

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view_groups);
        mSaveFavorite = (LinearLayout) findViewById(R.id.txv_save_favorite);
        mAddGroup = (TextView) findViewById(R.id.txv_add_group);
        mSelectGroup = (TextView) findViewById(R.id.txv_select_group);
        mLoaderLayout = (LoaderLayout) findViewById(R.id.layout_loader_groups);
        // The group list and its loader stay hidden until the user taps the select-group option.
        mLoaderLayout.setVisibility(View.GONE);
        final TextView btnAddFavouriteCancel = (TextView) findViewById(R.id.btn_add_favourite_cancel);

        mAdapter = new FavGroupsAdapter(context);

        final RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter);

        final int dividerColor = context.getResources().getColor(R.color.app_light_gray);
        mRecyclerView.addItemDecoration(new DividerDecoration(dividerColor, dividerColor, 0.0f, getContext()));

        mAddGroup.setOnClickListener(this);
        mSaveFavorite.setOnClickListener(this);
        mSelectGroup.setOnClickListener(this);
        btnAddFavouriteCancel.setOnClickListener(this);

        // Loading starts while the dialog is being built, before show(), so the group rows can
        // already be filled by the time the user reveals them.
        mLoadTask = new GetFavouritesLoadTask();
        mLoadTask.run();

    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mLoadTask != null) {
            mLoadTask.cancel();
        }
    }

    private class GetFavouritesLoadTask extends DataLoadTask<List<Favorite>> {

        @Override
        protected List<Favorite> loadInBackground() throws Exception {
            // Returns every stored favourite; the group names are derived from them in
            // onEndLoading.
            return DataManager.getInstance(AddFavouriteView.this.getContext()).getDataProvider().getFavorites();
        }

        @Override
        protected void onStartLoading() {
            super.onStartLoading();
            mLoaderLayout.showProgress();
        }

        @Override
        protected void onEndLoading(boolean success, boolean hasData, final List<Favorite> result, Exception e) {
            // The progress indicator is replaced before the outcome is checked, so success, an
            // empty result and failure all end with either rows or a status text.
            mLoaderLayout.showContents();
            if (success) {
                if (result != null && result.size() > 0) {
                    // Distinct group names in first-seen order: favourites in groups A, B, A give
                    // [A, B]. The contains call scans the list, so the work grows with the number
                    // of favourites times the number of groups.
                    List<String> groups = new ArrayList<>();
                    for (Favorite favorite : result) {
                        if (!groups.contains(favorite.group)) {
                            groups.add(favorite.group);
                        }
                    }
                    AddFavouriteView.this.setData(groups);
                } else {
                    // A successful load with no favourites is reported as no groups found.
                    mLoaderLayout.showStatusText(AddFavouriteView.this.getContext().getString(R.string.no_groups_found));
                }

            } else {
                mLoaderLayout.showStatusText(AddFavouriteView.this.getContext().getString(R.string.unable_to_load_data));
            }

        }
    }

    private void setData(final List<String> groups) {
        // Appends to the adapter rather than replacing its contents; the task runs once per
        // dialog, so the rows are filled once.
        mAdapter.addAll(groups);
        mAdapter.notifyDataSetChanged();
    }


    public void setOnGroupSelectListener(OnGroupSelectListener onGroupSelectListener) {
        mOnGroupSelectListener = onGroupSelectListener;
    }

    @Override
    public void onClick(View v) {
        final InputMethodManager systemService = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        switch (v.getId()) {
            case R.id.txv_save_favorite:
                final String generalFav = getContext().getString(R.string.general_favorite);
                // Saves under the general favourite group name from resources, through the same
                // onGroupSelected path as a picked group.
                onGroupSelected(generalFav);
                Toast.makeText(mContext, getContext().getString(R.string.favorite_saved), Toast.LENGTH_SHORT).show();
                dismiss();
                break;
            case R.id.txv_add_group:
                // The new-group dialog gets this object as its listener, so its confirmed name
                // still reaches the outer listener through onGroupSelected after this dialog has
                // been dismissed below.
                AddFavouriteGroupView addFavGroupView = new AddFavouriteGroupView(getContext());
                addFavGroupView.setOnGroupSelectListener(this);
                addFavGroupView.show();
                dismiss();
                break;
            case R.id.btn_add_favourite_cancel:
                dismiss();
                break;
            case R.id.btn_add_group_confirm:
                if (mAdapter.mGroupViewManager.mSelectedGroupName != null) {
                    mOnGroupSelectListener.onGroupSelected(mAdapter.mGroupViewManager.mSelectedGroupName);
                    final String message = getContext().getString(R.string.favorite_saved_to_list) + " " + mAdapter.mGroupViewManager.mSelectedGroupName;
                    Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                    dismiss();
                }
                break;
            case R.id.txv_select_group:
                // Swaps the two option rows for the group list.
                mSaveFavorite.setVisibility(View.GONE);
                mSelectGroup.setVisibility(View.GONE);
                mLoaderLayout.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onGroupSelected(String groupName) {
        // The single exit for a chosen group: the group rows, the general-favourite option and the
        // new-group dialog all call it.
        mOnGroupSelectListener.onGroupSelected(groupName);
    }

    private class FavGroupsAdapter extends BaseAdapter<Void> {

        /**
         * One manager instance serves all rows, so mSelectedGroupName holds the last tapped group.
         */
        private final GroupViewManager mGroupViewManager = new GroupViewManager();

        private FavGroupsAdapter(Context context) {
            super(context, null);
            // Every String item in the adapter is created and bound by this manager.
            register(String.class, mGroupViewManager);
        }

        private class GroupViewManager implements ViewManager<String, TextView, Void> {

            String mSelectedGroupName;

            @Override
            public TextView createView(final Context context, final ViewGroup parent) {
                return (TextView) LayoutInflater.from(context).inflate(R.layout.item_fav_group_view, parent, false);
            }

            @Override
            public void bindData(final TextView view, final String data, final int itemIndex, Void state, Holder holder, BaseAdapter<Void> baseAdapter) {
                view.setText(data);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // One tap records the choice, forwards it and closes the dialog; list rows
                        // have no separate confirm step.
                        mSelectedGroupName = data;
                        AddFavouriteView.this.onGroupSelected(mSelectedGroupName);
                        AddFavouriteView.this.dismiss();
                    }
                });

            }
        }

    }

    public interface OnGroupSelectListener {
        public abstract void onGroupSelected(String groupName);
    }

}
