/*
 * Binds PoiSearchItem rows to InspirationPoiItemView in the inspiration columns. Each row's
 * category is looked up by id in the list handed over through setCategories.
 */
package de.zalberel.android.screens.inspiration;

import android.content.Context;
import android.view.ViewGroup;

import de.zalberel.android.models.Category;
import de.zalberel.android.models.PoiSearchItem;
import de.zalberel.android.views.inspiration.InspirationPoiItemView;
import de.zalberel.android.views.recyclerview.BaseAdapter;
import de.zalberel.android.views.recyclerview.Holder;
import de.zalberel.android.views.recyclerview.ViewManager;

import java.util.List;

public class InspirationRecyclerAdapter extends BaseAdapter<Void> {
    private List<Category> mCategories;

    public InspirationRecyclerAdapter(Context context) {
        super(context, null);
        // Rows holding a PoiSearchItem are created and bound by PoiViewManager.
        register(PoiSearchItem.class, new PoiViewManager());
    }

    /**
     * Keeps the list reference as given and does not refresh rows; the caller triggers the rebind
     * with notifyDataSetChanged.
     */
    public void setCategories(List<Category> categories) {
        this.mCategories = categories;
    }

    private class PoiViewManager implements ViewManager<PoiSearchItem, InspirationPoiItemView, Void> {

        @Override
        public InspirationPoiItemView createView(Context context, ViewGroup parent) {
            return new InspirationPoiItemView(context);
        }

        @Override
        public void bindData(InspirationPoiItemView view, PoiSearchItem data, int position, Void state, Holder holder, BaseAdapter<Void> adapter) {

            Category itemCategory = null;

            // With no list set or no matching id, the view gets a null category.
            if (mCategories != null) {

                for (Category category : mCategories) {

                    // The scan has no break, so if several categories share the id the last one
                    // wins.
                    if (category.id == data.categoryId) {
                        itemCategory = category;
                    }
                }
            }

            view.setData(data, itemCategory);
        }
    }
}
