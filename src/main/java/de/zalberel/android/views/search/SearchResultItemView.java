/*
 * Renders one point of interest in a search result list and opens its screen on tap. The
 * constructors call init, which styles the row, inflates the layout and caches its child views.
 * setData stores the item and fills the name, list name, rating, distance from the user and image.
 * The click handler uses the stored item, so it does nothing until setData has run.
 */
package de.zalberel.android.views.search;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.zalberel.android.R;
import de.zalberel.android.data.DataManager;
import de.zalberel.android.models.PoiSearchItem;
import de.zalberel.android.util.NavUtils;
import de.zalberel.android.util.UiUtils;
import de.zalberel.android.views.common.RateBoxView;

import java.util.Locale;

/**
 * Single view in search result list.
 */
public class SearchResultItemView extends LinearLayout implements View.OnClickListener {

    private TextView mTxvPoiName;
    private TextView mTxvPoiList;
    private TextView mTxvPoiRating;
    private RateBoxView mRateViewPoi;
    private ImageView mImvPoi;
    private TextView mTxvPoiDistance;
    private TextView mTxvPoiDistanceUnit;
    /**
     * Null until setData is called; onClick checks for this before navigating.
     */
    private PoiSearchItem mSearchItem;

    public SearchResultItemView(final Context context) {
        super(context);
        init(context);
    }

    public SearchResultItemView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SearchResultItemView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Sets minimum paddings of 2, 0, 2 and 2 dp and a white background on the row before the
     * layout is inflated into it.
     */
    private void init(final Context context) {
        setOrientation(HORIZONTAL);
        UiUtils.ensureMinPaddingDp(this, 2, 0, 2, 2);

        setBackgroundColor(context.getResources().getColor(R.color.app_white_gradient_start));

        UiUtils.ensureLayoutWidth(this, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        LayoutInflater.from(context).inflate(R.layout.item_search_result, this, true);
        mTxvPoiName = (TextView) findViewById(R.id.txv_search_poi_name);
        mTxvPoiList = (TextView) findViewById(R.id.txv_search_poi_list);
        mTxvPoiDistance = (TextView) findViewById(R.id.txv_search_poi_distance);
        mTxvPoiDistanceUnit = (TextView) findViewById(R.id.txv_search_poi_distance_unit);
        mTxvPoiRating = (TextView) findViewById(R.id.txv_search_poi_points);
        mRateViewPoi = (RateBoxView) findViewById(R.id.rate_search_view_poi);
        mImvPoi = (ImageView) findViewById(R.id.imv_search_poi);

        // The click listener sits on the inner layout view, so taps are handled through that
        // view's id.
        findViewById(R.id.layout_search_result).setOnClickListener(this);
    }

    public void setData(final PoiSearchItem searchItem, final Location userLocation) {
        mSearchItem = searchItem;
        mTxvPoiName.setText(searchItem.name);
        mTxvPoiList.setText(searchItem.listName);
        // Locale.ENGLISH fixes the decimal point, so a rating of 4.5 shows as "4.50" followed by
        // the points text whatever the device language.
        mTxvPoiRating.setText(String.format(Locale.ENGLISH, "%.2f", searchItem.rating) + " " + getResources().getString(R.string.points_out_of_5));
        mRateViewPoi.setRating(searchItem.rating);
        // A rating of exactly 0 hides both the text and the stars; any other value shows them.
        if (searchItem.rating == 0) {
            mTxvPoiRating.setVisibility(View.GONE);
            mRateViewPoi.setVisibility(View.GONE);
        } else {
            mTxvPoiRating.setVisibility(View.VISIBLE);
            mRateViewPoi.setVisibility(View.VISIBLE);
        }

        // Without a user location the distance and unit views are not touched and keep whatever
        // text they held before.
        if (userLocation != null) {
            final Location poiLoc = new Location("Poi");
            poiLoc.setLatitude(searchItem.latitude);
            poiLoc.setLongitude(searchItem.longitude);

            // distanceTo gives the straight-line distance in meters; UiUtils turns that number
            // into the shown value and its unit.
            final float distance = userLocation.distanceTo(poiLoc);
            mTxvPoiDistance.setText(UiUtils.getReadableDistance(distance));
            mTxvPoiDistanceUnit.setText(UiUtils.getDistanceUnit(distance));
        }

        // With no image URL, no load starts; a load for the previous item is cancelled and the
        // image view emptied.
        if (!TextUtils.isEmpty(searchItem.imageUrl)) {
            // The placeholder drawable is shown while the image is loading.
            DataManager.getInstance(getContext()).loadImage(searchItem.imageUrl).placeholder(R.drawable.img_category_placeholder).into(mImvPoi);

        } else {
            DataManager.getInstance(getContext()).cancelImageLoad(mImvPoi);
            mImvPoi.setImageDrawable(null);
        }
    }

    /**
     * Opens the screen for the stored item; taps before any data is bound are ignored.
     */
    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.layout_search_result:
                if (null != mSearchItem) {
                    NavUtils.openScreen(getContext(), mSearchItem);
                }
                break;
        }
    }
}
