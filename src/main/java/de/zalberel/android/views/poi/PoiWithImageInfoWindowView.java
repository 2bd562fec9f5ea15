/*
 * Fills an info-window bubble with a point of interest's name, list name and category icon. The
 * three setData overloads take a favorite, a search result or a plain POI. Each one loads the
 * category icon asynchronously only when the category has a non-empty icon URL, and picks a bubble
 * color: orange for favorites, blue for plain POIs, and chosen by the flag for search results.
 * init sets blue as the default before any data is set.
 */
package de.zalberel.android.views.poi;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.zalberel.android.R;
import de.zalberel.android.data.DataManager;
import de.zalberel.android.data.local.models.Favorite;
import de.zalberel.android.models.Category;
import de.zalberel.android.models.Poi;
import de.zalberel.android.models.PoiSearchItem;
import de.zalberel.android.util.UiUtils;

public class PoiWithImageInfoWindowView extends LinearLayout {

    private TextView      mTxvPoiName;
    private TextView      mTxvPoiListName;
    private ImageView     mImvPoiCategory;
    private LinearLayout  mLayoutInfo;

    public PoiWithImageInfoWindowView(Context context) {
        super(context);
        init(context);
    }

    public PoiWithImageInfoWindowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PoiWithImageInfoWindowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        // Sets the view's layout parameters to wrap content in both directions.
        UiUtils.ensureLayoutHeight(this, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        LayoutInflater.from(context).inflate(R.layout.view_poi_with_image_info_window, this, true);
        mTxvPoiName = (TextView) findViewById(R.id.txv_poi_name);
        mTxvPoiListName = (TextView) findViewById(R.id.txv_poi_list_name);
        mImvPoiCategory = (ImageView) findViewById(R.id.imv_poi_category);
        mLayoutInfo = (LinearLayout) findViewById(R.id.ll_info_window);
        // Blue is the default bubble until a setData call picks a color.
        mLayoutInfo.setBackgroundResource(R.drawable.ic_map_pop_up_blue);
    }

    public void setData(Favorite favorite, Category category) {
        mTxvPoiName.setText(favorite.name);
        mTxvPoiListName.setText(favorite.listName);
        // With no category icon URL the image view is left as the layout defines it.
        if (category != null && category.icon != null && !TextUtils.isEmpty(category.icon.url)) {
            DataManager.getInstance(getContext()).loadImage(category.icon.url).into(mImvPoiCategory);
        }
        // Favorites always get the orange bubble.
        mLayoutInfo.setBackgroundResource(R.drawable.ic_map_pop_up_orange);
    }

    public void setData(PoiSearchItem searchItem, Category category, boolean isFav) {
        mTxvPoiName.setText(searchItem.name);
        mTxvPoiListName.setText(searchItem.listName);
        if (category != null && category.icon != null && !TextUtils.isEmpty(category.icon.url)) {
            DataManager.getInstance(getContext()).loadImage(category.icon.url).into(mImvPoiCategory);
        }
        // A search result is drawn orange only when the caller marks it as a favorite.
        if (isFav) {
            mLayoutInfo.setBackgroundResource(R.drawable.ic_map_pop_up_orange);
        } else {
            mLayoutInfo.setBackgroundResource(R.drawable.ic_map_pop_up_blue);
        }
    }

    public void setData(Poi poi, Category category) {
        mTxvPoiName.setText(poi.name);
        mTxvPoiListName.setText(poi.listName);
        if (category != null && category.icon != null && !TextUtils.isEmpty(category.icon.url)) {
            DataManager.getInstance(getContext()).loadImage(category.icon.url).into(mImvPoiCategory);
        }
        // Plain POIs are always drawn blue, whatever their favorite state.
        mLayoutInfo.setBackgroundResource(R.drawable.ic_map_pop_up_blue);
    }
}
