/*
 * Shows the header of a place's detail view: a swipeable image pager with a page indicator, the
 * current image's title and credit, and a block of up to four named ratings plus a total. setData
 * builds a PoiImagePageAdapter over poi.images, binds the indicator to the pager, selects the
 * requested image and fills the rating block. init registers this view as the indicator's
 * page-change listener. onPageSelected updates the caption from the stored Poi and passes the
 * position on to an optional OnPageChangeListener. The stored Poi is the shared state between
 * setData and the page callbacks.
 */
package de.zalberel.android.views.poi;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.zalberel.android.R;
import de.zalberel.android.models.Image;
import de.zalberel.android.models.Poi;
import de.zalberel.android.screens.poi.PoiImagePageAdapter;
import de.zalberel.android.util.UiUtils;
import de.zalberel.android.views.common.CirclePageIndicator;
import de.zalberel.android.views.common.RateBoxView;

import java.util.Iterator;
import java.util.Locale;

public class PoiDetailItemView extends LinearLayout implements ViewPager.OnPageChangeListener {

    private ViewPager mViewPager;
    private CirclePageIndicator mPageIndicator;
    private RateBoxView mRateView1, mRateView2, mRateView3, mRateView4, mRateViewTotal;
    private LinearLayout mLlRatings;
    private TextView mTxvPoiSubtitle, mTxvPoiPhotoCredit;
    private TextView mTxvRatingTitle1, mTxvRatingTitle2, mTxvRatingTitle3, mTxvRatingTitle4;
    private TextView mTxvRating1, mTxvRating2, mTxvRating3, mTxvRating4, mTxvRatingTotal;
    /**
     * The Poi from the last setData call. onPageSelected reads its images for captions and skips
     * the caption update while it is null.
     */
    private Poi mPoi;
    /**
     * Optional outside listener, told after the caption is updated for each selected page.
     */
    private OnPageChangeListener mOnPageChangeListener;

    public PoiDetailItemView(Context context) {
        super(context);
        init(context);
    }

    public PoiDetailItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);

    }

    public PoiDetailItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);

    }

    /**
     * Shared by all constructors. It inflates the layout into this view and then looks up the
     * pager, captions and the four rating title, value and box triples plus the total.
     */
    private void init(final Context context) {
        setOrientation(VERTICAL);
        UiUtils.ensureLayoutWidth(this, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        LayoutInflater.from(context).inflate(R.layout.item_poi_detail_view, this, true);

        mViewPager = (ViewPager) findViewById(R.id.poi_detail_view_pager);
        mPageIndicator = (CirclePageIndicator) findViewById(R.id.poi_page_indicator_images);
        mTxvPoiSubtitle = (TextView) findViewById(R.id.txv_poi_subtitle);
        mTxvPoiPhotoCredit = (TextView) findViewById(R.id.txv_poi_photo_credit);

        mLlRatings = (LinearLayout) findViewById(R.id.ll_ratings);
        mTxvRatingTitle1 = (TextView) findViewById(R.id.txv_poi_rating_1_title);
        mTxvRatingTitle2 = (TextView) findViewById(R.id.txv_poi_rating_2_title);
        mTxvRatingTitle3 = (TextView) findViewById(R.id.txv_poi_rating_3_title);
        mTxvRatingTitle4 = (TextView) findViewById(R.id.txv_poi_rating_4_title);
        mTxvRating1 = (TextView) findViewById(R.id.txv_poi_rating_1);
        mTxvRating2 = (TextView) findViewById(R.id.txv_poi_rating_2);
        mTxvRating3 = (TextView) findViewById(R.id.txv_poi_rating_3);
        mTxvRating4 = (TextView) findViewById(R.id.txv_poi_rating_4);

        mTxvRatingTotal = (TextView) findViewById(R.id.txv_poi_rating_total);
        mRateView1 = (RateBoxView) findViewById(R.id.view_poi_rating_1);
        mRateView2 = (RateBoxView) findViewById(R.id.view_poi_rating_2);
        mRateView3 = (RateBoxView) findViewById(R.id.view_poi_rating_3);
        mRateView4 = (RateBoxView) findViewById(R.id.view_poi_rating_4);
        mRateViewTotal = (RateBoxView) findViewById(R.id.view_poi_rating_total);

        // The current page is a white filled dot and the other pages are white outlined dots on a
        // transparent fill. The 1 dp stroke and 5 dp radius are converted to pixels for the screen
        // density.
        mPageIndicator.setFillColor(getResources().getColor(R.color.app_white));
        mPageIndicator.setPageColor(getResources().getColor(android.R.color.transparent));
        mPageIndicator.setStrokeColor(getResources().getColor(R.color.app_white));
        mPageIndicator.setStrokeWidth(UiUtils.dpToPixels(getContext(), 1));
        mPageIndicator.setRadius(UiUtils.dpToPixels(getContext(), 5));
        mPageIndicator.setOnPageChangeListener(this);

    }

    public void setData(Poi poi, int imagePosition) {

        mPoi = poi;
        // A new adapter is built on each call, so the pages follow the given poi.images.
        PoiImagePageAdapter imagePagerAdapter = new PoiImagePageAdapter(getContext(), poi.images, null);
        mViewPager.setAdapter(imagePagerAdapter);
        mPageIndicator.setViewPager(mViewPager);
        // The starting image is selected through the indicator, which was bound to the pager on
        // the line above.
        mPageIndicator.setCurrentItem(imagePosition);
        // A single image hides the dots. Zero images, or more than one, leave them visible.
        if (imagePagerAdapter.getCount() == 1) {
            mPageIndicator.setVisibility(View.GONE);
        } else {
            mPageIndicator.setVisibility(View.VISIBLE);
        }
        // Ranks outside 1..10 hide the ratings block.
        if (poi.rank >= 1 && poi.rank <= 10) {
            mLlRatings.setVisibility(VISIBLE);
            // Fills at most four slots from namedRatings in its key iteration order, each guarded
            // by hasNext. With fewer keys the remaining slots are not touched, and keys after the
            // fourth are ignored. Values are printed with two decimals in English format, so 4.5
            // becomes "4.50", and the same value as a float sets the box.
            Iterator<String> keyNames = poi.namedRatings.keySet().iterator();
            if (keyNames.hasNext()) {
                String keyName = keyNames.next();
                mTxvRatingTitle1.setText(keyName);
                mTxvRating1.setText(String.format(Locale.ENGLISH, "%.2f", poi.namedRatings.get(keyName)));
                mRateView1.setRating(poi.namedRatings.get(keyName).floatValue());
            }
            if (keyNames.hasNext()) {
                String keyName = keyNames.next();
                mTxvRatingTitle2.setText(keyName);
                mTxvRating2.setText(String.format(Locale.ENGLISH, "%.2f", poi.namedRatings.get(keyName)));
                mRateView2.setRating(poi.namedRatings.get(keyName).floatValue());
            }
            if (keyNames.hasNext()) {
                String keyName = keyNames.next();
                mTxvRatingTitle3.setText(keyName);
                mTxvRating3.setText(String.format(Locale.ENGLISH, "%.2f", poi.namedRatings.get(keyName)));
                mRateView3.setRating(poi.namedRatings.get(keyName).floatValue());
            }
            if (keyNames.hasNext()) {
                String keyName = keyNames.next();
                mTxvRatingTitle4.setText(keyName);

                mTxvRating4.setText(String.format(Locale.ENGLISH, "%.2f", poi.namedRatings.get(keyName)));
                mRateView4.setRating(poi.namedRatings.get(keyName).floatValue());
            }
            // The total comes from poiRating, not from the named values, and uses the same
            // two-decimal format.
            mRateViewTotal.setRating(poi.poiRating);
            mTxvRatingTotal.setText(String.format(Locale.ENGLISH, "%.2f", poi.poiRating));
        } else {
            mLlRatings.setVisibility(GONE);
        }

        // The caption is set only when images has more than imagePosition entries. Otherwise the
        // previous title and credit stay.
        if (poi.images != null && poi.images.size() > imagePosition) {
            Image image = poi.images.get(imagePosition);
            mTxvPoiSubtitle.setText(image.title);
            mTxvPoiPhotoCredit.setText(image.alt);
        }

    }


    public void setOnPageChangeListener(OnPageChangeListener onPageChangeListener) {
        mOnPageChangeListener = onPageChangeListener;
    }

    /**
     * Left empty because only a finished selection updates the caption.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Guards against a selection before setData and against positions past the end of the
        // image list.
        if (mPoi != null && mPoi.images != null && position < mPoi.images.size()) {
            Image img = mPoi.images.get(position);
            mTxvPoiSubtitle.setText(img.title);
            mTxvPoiPhotoCredit.setText(img.alt);
        }

        if (mOnPageChangeListener != null) {
            mOnPageChangeListener.onPageChanged(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Reports the selected pager position after the caption has been updated.
     */
    public interface OnPageChangeListener {
        void onPageChanged(int position);
    }
}
