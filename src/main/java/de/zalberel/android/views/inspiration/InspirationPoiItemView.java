/*
 * Shows one search result as a tappable tile with the place image and its category icon. setData
 * stores the PoiSearchItem and loads or clears both images through the DataManager fetched in
 * init. A tap on the parent layout opens the stored item with NavUtils.
 */
package de.zalberel.android.views.inspiration;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import de.zalberel.android.R;
import de.zalberel.android.data.DataManager;
import de.zalberel.android.models.Category;
import de.zalberel.android.models.PoiSearchItem;
import de.zalberel.android.util.NavUtils;
import de.zalberel.android.util.UiUtils;

public class InspirationPoiItemView extends FrameLayout implements View.OnClickListener {

    private PoiSearchItem mPoiSearchItem;
    private ImageView mImvPoi;
    private ImageView mImvCategory;
    private DataManager mDataManager;


    public InspirationPoiItemView(Context context) {
        super(context);
        init(context);
    }

    public InspirationPoiItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public InspirationPoiItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        UiUtils.ensureLayoutWidth(this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        UiUtils.ensureMinPaddingDp(this, 0, 0, 0, 2);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.item_inspiration_view, this, true);

        mImvPoi = (ImageView) findViewById(R.id.imv_poi_img);
        mImvCategory = (ImageView) findViewById(R.id.imv_inspiration_category);

        // Fetched once here and reused by every setData call for both loading and cancelling
        // images.
        mDataManager = DataManager.getInstance(context);

        findViewById(R.id.parent_layout_inspiration).setOnClickListener(this);
    }

    public void setData(PoiSearchItem poiSearchItem, Category category) {
        mPoiSearchItem = poiSearchItem;

        // The item may be null. Clicks are then ignored, and the image is emptied as for an item
        // without an image URL.
        if (poiSearchItem != null && !TextUtils.isEmpty(poiSearchItem.imageUrl)) {
            // The picture is requested at no more than 600 by 600, only scaled down and centred
            // inside that box, with the category placeholder shown until it arrives.
            mDataManager
                    .loadImage(poiSearchItem.imageUrl)
                    .placeholder(R.drawable.img_category_placeholder)
                    .resize(600, 600)
                    .onlyScaleDown()
                    .centerInside()
                    .into(mImvPoi);
        } else {
            // A reused tile must not keep the previous result's image or its pending load.
            mDataManager.cancelImageLoad(mImvPoi);
            mImvPoi.setImageDrawable(null);
        }

        // The icon needs a category, an icon object and a non-empty URL; if any of them is
        // missing, the same cancel-and-clear step as for the place image runs on mImvCategory.
        if (category != null && category.icon != null && !TextUtils.isEmpty(category.icon.url)) {
            mDataManager
                    .loadImage(category.icon.url)
                    .into(mImvCategory);
        } else {
            mDataManager.cancelImageLoad(mImvCategory);
            mImvCategory.setImageDrawable(null);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the parent layout registers this listener in init, so it is the one id handled
        // here.
        switch (view.getId()) {
            case R.id.parent_layout_inspiration:
                if (mPoiSearchItem != null) {
                    NavUtils.openScreen(getContext(), mPoiSearchItem);
                }
                break;
        }
    }
}
