/*
 * Draws one category tile: a title, a thumbnail image and a small icon, loaded by URL through
 * DataManager, for either a Category or a Conf.ExtraCat. Each setData stores the bound object and
 * clears the other kind, so onClick can hand both fields to the listener with exactly one of them
 * set. The tile listens to its own clicks.
 */
package de.zalberel.android.views.category;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.zalberel.android.R;
import de.zalberel.android.data.DataManager;
import de.zalberel.android.models.Category;
import de.zalberel.android.models.Conf;

public class CategoryThumbnailView extends LinearLayout implements View.OnClickListener {


    private ImageView mImvThumbnail;
    private TextView mTxvTitle;
    private ImageView mImvIcon;
    /**
     * After any setData call, at most one of mCategory and mExtraCat is non-null. Both are null
     * before the first call.
     */
    private Category mCategory;
    private OnCategoryClickListener mOnCategoryClickListener;
    private Conf.ExtraCat mExtraCat;

    public CategoryThumbnailView(Context context) {
        super(context);
        init(context);
    }

    public CategoryThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CategoryThumbnailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_category_thumbnail, this, true);
        mImvThumbnail = (ImageView) findViewById(R.id.imv_category_thumbnail);
        mTxvTitle = (TextView) findViewById(R.id.txv_category_title);
        mImvIcon = (ImageView) findViewById(R.id.imv_category_icon);

        setOnClickListener(this);

    }

    /**
     * category, its image and its icon must be non-null, because their url fields are read
     * directly. An empty url only skips the load.
     */
    public void setData(Category category) {
        mCategory = category;
        mExtraCat = null;
        mTxvTitle.setText(category.name);
        // The placeholder is set first, so a category with an empty image url shows it instead of
        // the previous category's picture.
        mImvThumbnail.setImageResource(R.drawable.img_category_placeholder);

        if (!TextUtils.isEmpty(category.image.url)) {
            DataManager
                    .getInstance(getContext())
                    .loadImage(category.image.url)
                    .placeholder(R.drawable.img_category_placeholder)
                    .into(mImvThumbnail);
        }
        // Emptied first so a reused tile does not keep the previous icon when there is none.
        DataManager.getInstance(getContext()).cancelImageLoad(mImvIcon);
        mImvIcon.setImageDrawable(null);
        if (!TextUtils.isEmpty(category.icon.url)) {
            DataManager
                    .getInstance(getContext())
                    .loadImage(category.icon.url)
                    .into(mImvIcon);
        }
    }

    public void setData(Conf.ExtraCat extraCat) {
        // The other kind's field is cleared, so a reused tile reports only what it shows.
        mExtraCat = extraCat;
        mCategory = null;
        mTxvTitle.setText(extraCat.name);
        mImvThumbnail.setImageResource(R.drawable.img_category_placeholder);

        // Unlike the Category form, a missing image or icon object is allowed here and is treated
        // like an empty url.
        if (extraCat.image != null) {
            if (!TextUtils.isEmpty(extraCat.image.url)) {
                DataManager
                        .getInstance(getContext())
                        .loadImage(extraCat.image.url)
                        .placeholder(R.drawable.img_category_placeholder)
                        .into(mImvThumbnail);

            }
        }

        DataManager.getInstance(getContext()).cancelImageLoad(mImvIcon);
        mImvIcon.setImageDrawable(null);
        if (extraCat.icon != null) {
            if (!TextUtils.isEmpty(extraCat.icon.url)) {
                DataManager
                        .getInstance(getContext())
                        .loadImage(extraCat.icon.url)
                        .into(mImvIcon);

            }
        }

    }

    public void setOnCategoryClickListener(OnCategoryClickListener onCategoryClickListener) {
        mOnCategoryClickListener = onCategoryClickListener;
    }

    @Override
    public void onClick(View v) {
        // The listener is registered on this view only, so v is this view. The null tests below
        // make a tap before any setData, or with no listener set, do nothing.
        if (v.getId() == getId() && mOnCategoryClickListener != null) {
            if (mExtraCat != null || mCategory != null) {
                mOnCategoryClickListener.onCategoryClicked(mCategory, mExtraCat);

            }
        }
    }

    /**
     * The listener gets exactly one non-null argument: the Category or the ExtraCat the tile was
     * last bound to.
     */
    public interface OnCategoryClickListener {
        void onCategoryClicked(Category cat, Conf.ExtraCat extraCat);
    }
}
