/*
 * Drives the filter list: a flat run of String section headers, CategoryFilter rows and
 * QuarterFilter rows, each type bound by its own view manager. The selection is one category id
 * and one quarter id held on the adapter, with -1 meaning none. Row listeners write these ids and
 * call notifyDataSetChanged, so every visible row is rebound and only rows whose id matches show
 * as selected. The caller sets the ids and the hit-count flag before showing the list and reads
 * the ids back when the user applies.
 */
package de.zalberel.android.screens.search;

import android.content.Context;
import android.view.ViewGroup;

import de.zalberel.android.models.Category;
import de.zalberel.android.models.Quarter;
import de.zalberel.android.views.recyclerview.BaseAdapter;
import de.zalberel.android.views.recyclerview.Holder;
import de.zalberel.android.views.recyclerview.ViewManager;
import de.zalberel.android.views.search.FilterItemView;
import de.zalberel.android.views.search.FilterSectionView;

public class FilterRecyclerAdapter extends BaseAdapter<Void> {
    /**
     * Deselecting any row also resets to -1, which is the id of a list's "All" row when it has
     * one, so that row then shows as selected.
     */
    private long mSelectedCategoryId = -1;
    private long mSelectedQuarterId = -1;
    /**
     * The setters below do not notify the list, so rows pick up new values only on their next bind
     * and the caller has to notify after setting them.
     */
    private boolean mShowHitCount;

    public FilterRecyclerAdapter(Context context) {
        super(context, null);
        // CategoryFilter and QuarterFilter rows both use FilterItemView; String items become
        // section titles.
        register(CategoryFilter.class, new FilterCategoryViewManager());
        register(QuarterFilter.class, new FilterQuarterViewManager());
        register(String.class, new FilterSectionViewManager());
    }

    public long getSelectedCategoryId() {
        return mSelectedCategoryId;
    }

    public long getSelectedQuarterId() {
        return mSelectedQuarterId;
    }

    public void setSelectedCategoryId(long selectedCategoryId) {
        this.mSelectedCategoryId = selectedCategoryId;
    }

    public void setSelectedQuarterId(long selectedQuarterId) {
        this.mSelectedQuarterId = selectedQuarterId;
    }

    public void setShowHitCount(boolean showHitCount) {
        this.mShowHitCount = showHitCount;
    }

    /**
     * Section headers only show a title and take no part in selection.
     */
    private class FilterSectionViewManager implements ViewManager<String, FilterSectionView, Void> {

        @Override
        public FilterSectionView createView(Context context, ViewGroup parent) {
            return new FilterSectionView(context);
        }

        @Override
        public void bindData(FilterSectionView view, String data, int position, Void state, Holder holder, BaseAdapter<Void> adapter) {
            view.setTitle(data);
        }
    }

    private class FilterCategoryViewManager implements ViewManager<CategoryFilter, FilterItemView, Void> {

        @Override
        public FilterItemView createView(Context context, ViewGroup parent) {
            return new FilterItemView(context);
        }

        @Override
        public void bindData(FilterItemView view, CategoryFilter data, int position, Void state, Holder holder, BaseAdapter<Void> adapter) {
            // Selection is worked out again on each bind because row views are reused for other
            // positions.
            view.setData(data, mShowHitCount);
            if (data.mCategory.id == mSelectedCategoryId) {
                view.setSelected(true);
            } else {
                view.setSelected(false);
            }
            // Selecting stores the reported id and deselecting clears it to -1; the full rebind
            // then removes the old highlight. Example: with 7 selected, a tap on 12 sets the id to
            // 12 and row 7 rebinds unselected.
            view.setOnFilterSelectionListener(new FilterItemView.OnFilterSelectionListener() {
                @Override
                public void onItemSelected(long id, boolean isSelected) {
                    if (isSelected) {
                        mSelectedCategoryId = id;
                    } else {
                        mSelectedCategoryId = -1;
                    }
                    notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Same flow as the category manager but on the quarter id, so the category and quarter choices
     * stay independent.
     */
    private class FilterQuarterViewManager implements ViewManager<QuarterFilter, FilterItemView, Void> {

        @Override
        public FilterItemView createView(Context context, ViewGroup parent) {
            return new FilterItemView(context);
        }

        @Override
        public void bindData(FilterItemView view, QuarterFilter data, int position, Void state, Holder holder, BaseAdapter<Void> adapter) {
            view.setData(data, mShowHitCount);
            if (data.mQuarter.id == mSelectedQuarterId) {
                view.setSelected(true);
            } else {
                view.setSelected(false);
            }
            view.setOnFilterSelectionListener(new FilterItemView.OnFilterSelectionListener() {
                @Override
                public void onItemSelected(long id, boolean isSelected) {
                    if (isSelected) {
                        mSelectedQuarterId = id;
                    } else {
                        mSelectedQuarterId = -1;
                    }
                    notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Pairs a category with its hit count; the activity gives its "All" row a count of -1.
     */
    public static final class CategoryFilter {
        public Category mCategory;
        public int mHitCount;

        public CategoryFilter(Category category, int hitCount) {
            this.mCategory = category;
            this.mHitCount = hitCount;
        }
    }

    /**
     * Same pairing for a quarter and its hit count.
     */
    public static final class QuarterFilter {
        public Quarter mQuarter;
        public int mHitCount;

        public QuarterFilter(Quarter quarter, int hitCount) {
            this.mQuarter = quarter;
            this.mHitCount = hitCount;
        }
    }
}
