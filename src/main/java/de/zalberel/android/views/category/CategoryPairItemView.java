/*
 * Shows two category tiles side by side, so a row can also hold a single tile. Either Category
 * objects or Conf.ExtraCat entries are bound, and one click listener is shared by both tiles.
 */
package de.zalberel.android.views.category;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import de.zalberel.android.R;
import de.zalberel.android.models.Category;
import de.zalberel.android.models.Conf;
import de.zalberel.android.util.UiUtils;

public class CategoryPairItemView extends LinearLayout {

    private CategoryThumbnailView mCategoryLeftView;
    private CategoryThumbnailView mCategoryRightView;

    public CategoryPairItemView(Context context) {
        super(context);
        init(context);
    }

    public CategoryPairItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CategoryPairItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        UiUtils.ensureMinPaddingDp(this, 3, 3, 3, 0);
        UiUtils.ensureLayoutHeight(this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        LayoutInflater.from(context).inflate(R.layout.item_categories_pair, this, true);
        mCategoryLeftView = (CategoryThumbnailView) findViewById(R.id.category_thumbnail_left);
        mCategoryRightView = (CategoryThumbnailView) findViewById(R.id.category_thumbnail_right);
    }

    /**
     * The left category must not be null, since the tile reads its fields directly. A missing
     * right category makes its tile INVISIBLE, which keeps that tile's space in the row.
     */
    public void setData(Category categoryLeft, Category categoryRight) {
        mCategoryLeftView.setData(categoryLeft);
        if (categoryRight != null) {
            mCategoryRightView.setVisibility(View.VISIBLE);
            mCategoryRightView.setData(categoryRight);
        } else {
            mCategoryRightView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Works like the Category form, except that a missing right entry is set GONE and so gives up
     * its space in the row.
     */
    public void setData(Conf.ExtraCat extraCatLeft, Conf.ExtraCat extraCatRight) {
        mCategoryLeftView.setData(extraCatLeft);
        if (extraCatRight != null) {
            mCategoryRightView.setVisibility(View.VISIBLE);
            mCategoryRightView.setData(extraCatRight);
        } else {
            mCategoryRightView.setVisibility(View.GONE);
        }
    }

    /**
     * Both tiles share one listener, and each tile reports the Category or ExtraCat it holds, so
     * no side needs to be passed.
     */
    public void setOnCategoryClickListener(CategoryThumbnailView.OnCategoryClickListener onCategoryClickListener) {
        mCategoryLeftView.setOnCategoryClickListener(onCategoryClickListener);
        mCategoryRightView.setOnCategoryClickListener(onCategoryClickListener);
    }
}
