/*
 * A list card for one poi: place label, name, district, rating text and stars, distance from the
 * user, HTML description, and a paged image gallery with a dot indicator. setData binds all of it
 * and stores the item position, which each callback passes back, so the owning list can keep
 * per-item state such as expanded description or current page and restore it through
 * setDescriptionVisibility and the pagePosition argument. A tap on the card or an image opens the
 * poi's own screen, and the arrow button toggles the description.
 */
package de.zalberel.android.views.poi;

import android.content.Context;
import android.location.Location;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.Spannable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import de.zalberel.android.R;
import de.zalberel.android.models.Poi;
import de.zalberel.android.screens.poi.PoiImagePageAdapter;
import de.zalberel.android.util.NavUtils;
import de.zalberel.android.util.UiUtils;
import de.zalberel.android.views.common.CirclePageIndicator;
import de.zalberel.android.views.common.RateBoxView;

import java.util.Locale;

public class PoiItemView extends FrameLayout implements View.OnClickListener, ViewPager.OnPageChangeListener, PoiImagePageAdapter.ImageClickListener {

    private Poi mPoi;
    private TextView mTxvPoiPlace;
    private TextView mTxvPoiName;
    private TextView mTxvPoiDistrict;
    private TextView mTxvPoiPoints;
    private RateBoxView mRateViewPoi;
    private TextView mTxvPoiDistance;
    private TextView mTxvPoiDistanceUnit;
    private ViewPager mPoiViewPager;
    private TextView mTxvPoiDescription;
    private ImageButton mImgBtnExpand;
    private CirclePageIndicator mCirclePageIndicator;

    private OnArrowClickListener mOnArrowClickListener;
    private OnPageChangeListener mOnPageChangeListener;

    private int mItemPosition;
    private FrameLayout mPoiImageLayout;

    public PoiItemView(Context context) {
        super(context);
        init(context);
    }

    public PoiItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PoiItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        UiUtils.ensureMinPaddingDp(this, 0, 0, 0, 3);
        UiUtils.ensureLayoutWidth(this, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        setBackgroundColor(getResources().getColor(R.color.app_white_gradient_end));
        LayoutInflater.from(context).inflate(R.layout.item_poi_view, this, true);
        mTxvPoiPlace = (TextView) findViewById(R.id.txv_poi_place);
        mTxvPoiName = (TextView) findViewById(R.id.txv_poi_name);
        mTxvPoiDistrict = (TextView) findViewById(R.id.txv_poi_district);
        mTxvPoiPoints = (TextView) findViewById(R.id.txv_poi_points);
        mRateViewPoi = (RateBoxView) findViewById(R.id.rate_view_poi);
        mTxvPoiDistance = (TextView) findViewById(R.id.txv_poi_distance);
        mTxvPoiDistanceUnit = (TextView) findViewById(R.id.txv_poi_distance_unit);
        mPoiViewPager = (ViewPager) findViewById(R.id.poi_view_pager);
        mImgBtnExpand = (ImageButton) findViewById(R.id.img_btn_poi_expand);
        mTxvPoiDescription = (TextView) findViewById(R.id.txv_poi_description);
        mCirclePageIndicator = (CirclePageIndicator) findViewById(R.id.page_indicator_images);
        mPoiImageLayout = (FrameLayout) findViewById(R.id.layout_poi_image);
        FrameLayout layoutItemView = (FrameLayout) findViewById(R.id.layout_poi_item_view);
        mCirclePageIndicator.setFillColor(getResources().getColor(R.color.app_white));
        mCirclePageIndicator.setPageColor(getResources().getColor(android.R.color.transparent));
        mCirclePageIndicator.setStrokeColor(getResources().getColor(R.color.app_white));
        mCirclePageIndicator.setStrokeWidth(UiUtils.dpToPixels(getContext(), 1.0F));
        mCirclePageIndicator.setRadius(UiUtils.dpToPixels(getContext(), 5.0F));
        mCirclePageIndicator.setCentered(true);
        // Page events reach this view through the indicator, which is attached to the pager in
        // setData.
        mCirclePageIndicator.setOnPageChangeListener(this);
        mImgBtnExpand.setOnClickListener(this);
        // The whole card area is clickable and opens the poi, like an image tap.
        layoutItemView.setOnClickListener(this);
    }

    /**
     * itemPosition is kept for listener callbacks; pagePosition selects which image page is shown
     * after binding.
     */
    public void setData(Poi poiData, Location currentLocation, int itemPosition, int pagePosition) {
        mPoi = poiData;
        mItemPosition = itemPosition;
        // For rank 2 the label reads "<place> 2:".
        mTxvPoiPlace.setText(getResources().getString(R.string.place) + " " + poiData.rank + ":");
        mTxvPoiName.setText(poiData.name);
        // Locale.ENGLISH fixes the decimal point, so a rating of 4.256 shows as "4.26" and not
        // "4,26".
        mTxvPoiPoints.setText(String.format(Locale.ENGLISH, "%.2f", poiData.poiRating) + " " + getResources().getString(R.string.points_out_of_5));
        mRateViewPoi.setRating(poiData.poiRating);
        // The parsed HTML is wrapped in a Spannable, the type removeUnderlines takes and returns.
        Spannable spannedText = Spannable.Factory.getInstance().newSpannable(Html.fromHtml(poiData.description));
        Spannable processedText = UiUtils.removeUnderlines(spannedText);
        mTxvPoiDescription.setText(processedText);
        // Without a location the distance views are not touched and keep their earlier text.
        if (currentLocation != null) {
            // The provider string is only a label on this Location object.
            Location poiLoc = new Location("Poi");
            poiLoc.setLatitude(poiData.latitude);
            poiLoc.setLongitude(poiData.longitude);
            // distanceTo gives meters along the earth's surface; formatting and unit choice are
            // left to UiUtils.
            float distance = currentLocation.distanceTo(poiLoc);
            mTxvPoiDistance.setText(UiUtils.getReadableDistance(distance));
            mTxvPoiDistanceUnit.setText(UiUtils.getDistanceUnit(distance));
        }
        mTxvPoiDistrict.setText(poiData.quarterName);
        // A new adapter on each bind, with this view as its image click listener.
        PoiImagePageAdapter imagePageAdapter = new PoiImagePageAdapter(getContext(), poiData.images, this);
        mPoiViewPager.setAdapter(imagePageAdapter);
        mCirclePageIndicator.setViewPager(mPoiViewPager);
        mCirclePageIndicator.setCurrentItem(pagePosition);
        // a single image needs no page indicator
        if (imagePageAdapter.getCount() == 1) {
            mCirclePageIndicator.setVisibility(GONE);
        } else {
            mCirclePageIndicator.setVisibility(VISIBLE);
        }
    }

    public void setOnPageChangeListener(OnPageChangeListener mOnPageChangeListener) {
        this.mOnPageChangeListener = mOnPageChangeListener;
    }

    public void setImageVisibility(int visibility) {
        mPoiImageLayout.setVisibility(visibility);
    }

    public void setOnArrowClickListener(OnArrowClickListener listener) {
        mOnArrowClickListener = listener;
    }

    /**
     * Keeps the arrow icon in step with the description: collapse arrow while shown, expand arrow
     * while hidden.
     */
    public void setDescriptionVisibility(boolean visible) {
        if (visible) {
            mTxvPoiDescription.setVisibility(VISIBLE);
            mImgBtnExpand.setImageResource(R.drawable.ic_arrow_collapse);
        } else {
            mTxvPoiDescription.setVisibility(GONE);
            mImgBtnExpand.setImageResource(R.drawable.ic_arrow_expand);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_btn_poi_expand:
                // The current visibility decides the direction; the listener hears of the change
                // after it is applied, with the stored item position.
                if (mTxvPoiDescription.getVisibility() == VISIBLE) {
                    setDescriptionVisibility(false);
                    if (mOnArrowClickListener != null)
                        mOnArrowClickListener.onDescriptionCollapsed(mItemPosition);
                } else {
                    setDescriptionVisibility(true);
                    if (mOnArrowClickListener != null)
                        mOnArrowClickListener.onDescriptionExpanded(mItemPosition);
                }
                break;
            case R.id.layout_poi_item_view:
                // Before the first setData mPoi is null and the tap does nothing.
                if (mPoi != null) {
                    NavUtils.openScreen(getContext(), mPoi);
                }
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Called repeatedly while dragging, each time with the index of the leftmost visible page,
        // so the listener may hear the same position many times.
        if (mOnPageChangeListener != null)
            mOnPageChangeListener.onPageChanged(position, mItemPosition);
    }

    @Override
    public void onPageSelected(int position) {
        if (mOnPageChangeListener != null)
            mOnPageChangeListener.onPageChanged(position, mItemPosition);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    public interface OnArrowClickListener {

        /**
         * Called when clicked on the expand arrow
         *
         * @param viewPosition position of the item view
         */
        void onDescriptionExpanded(final int viewPosition);

        /**
         * Called when clicked on the collapse arrow
         *
         * @param viewPosition position of the item view
         */
        void onDescriptionCollapsed(final int viewPosition);
    }

    public interface OnPageChangeListener {

        /**
         * Called whenever the view pager is scrolled or a page is selected
         *
         * @param newPagePosition current page position in the view pager
         * @param itemPosition    position of the item view
         */
        void onPageChanged(final int newPagePosition, final int itemPosition);
    }

    @Override
    public void onImageClicked() {
        if (mPoi != null) {
            NavUtils.openScreen(getContext(), mPoi);
        }
    }
}
