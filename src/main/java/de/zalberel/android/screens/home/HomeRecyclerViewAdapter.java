/*
 * Adapter for the home list, built on BaseAdapter, which picks a view manager for each item by
 * that item's class. The constructor registers three pairs of item class and manager: a share row,
 * a row of two categories, and the download row. Each manager's createView builds the row view,
 * and its bindData fills it from the item and wires up its clicks. Taps on a category and on the
 * share button are sent to NavUtils and to the listener passed into the constructor.
 */
package de.zalberel.android.screens.home;

import android.content.Context;
import android.util.Pair;
import android.view.ViewGroup;

import de.zalberel.android.models.Category;
import de.zalberel.android.models.Conf;
import de.zalberel.android.util.NavUtils;
import de.zalberel.android.views.category.CategoryPairItemView;
import de.zalberel.android.views.category.CategoryThumbnailView;
import de.zalberel.android.views.common.ShareButton;
import de.zalberel.android.views.common.ShareItemView;
import de.zalberel.android.views.download.DownloadPackageViewManager;
import de.zalberel.android.views.recyclerview.BaseAdapter;
import de.zalberel.android.views.recyclerview.Holder;
import de.zalberel.android.views.recyclerview.ViewManager;

public class HomeRecyclerViewAdapter extends BaseAdapter<Void> {

    private final ShareButton.ShareClickListener mShareClickListener;

    public HomeRecyclerViewAdapter(Context context, ShareButton.ShareClickListener shareClickListener) {
        super(context, null);
        mShareClickListener = shareClickListener;
        // Items are matched by exact class, so only a ShareItemObject reaches this manager.
        register(ShareItemObject.class, new ShareViewManager());
        // Registered with the raw Pair class, so pairs of Category and pairs of Conf.ExtraCat both
        // come to CategoryPairViewManager.
        register(Pair.class, new CategoryPairViewManager());
        register(DownloadPackageViewManager.DownloadItemObject.class, new DownloadPackageViewManager());
    }

    private class CategoryPairViewManager implements ViewManager<Pair, CategoryPairItemView, Void> {

        @Override
        public CategoryPairItemView createView(Context context, ViewGroup parent) {
            return new CategoryPairItemView(context);
        }

        @Override
        public void bindData(CategoryPairItemView view, final Pair data, int position, Void state, Holder holder, BaseAdapter<Void> adapter) {
            // The kind of pair is decided by its first element only; the second may be null when
            // the list was padded to an even length. Casting null is allowed, so such a pair still
            // binds. A pair whose first element is neither type is left unbound.
            if(data.first instanceof Category){
                view.setData((Category)data.first, (Category)data.second);
            }else if(data.first instanceof Conf.ExtraCat){
                view.setData((Conf.ExtraCat)data.first, (Conf.ExtraCat)data.second);
            }
            // The click listener gets either a category or an extra category; a category is opened
            // when present, otherwise an extra category, and a click with both null does nothing.
            view.setOnCategoryClickListener(new CategoryThumbnailView.OnCategoryClickListener() {
                @Override
                public void onCategoryClicked(Category category, Conf.ExtraCat extraCat) {
                    if(category!=null){
                        NavUtils.openScreen(getContext(), category);
                    }else if(extraCat!=null){
                        NavUtils.openScreen(getContext(), extraCat);
                    }
                }
            });
        }
    }

    /**
     * Item type for the share row, holding only the title that ShareViewManager shows.
     */
    public static final class ShareItemObject {
        private final String mTitle;

        public ShareItemObject(String title) {
            mTitle = title;
        }
    }

    private class ShareViewManager implements ViewManager<ShareItemObject, ShareItemView, Void> {

        @Override
        public ShareItemView createView(Context context, ViewGroup parent) {
            return new ShareItemView(context);
        }

        @Override
        public void bindData(ShareItemView view, ShareItemObject data, int position, Void state, Holder holder, BaseAdapter<Void> adapter) {
            view.setShareTitle(data.mTitle);
            // Share taps go to the listener given to the adapter's constructor, which on the home
            // screen is the activity.
            view.setShareClickListener(mShareClickListener);
        }
    }

}
