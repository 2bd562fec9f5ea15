/*
 * Shows one saved favourite place as a list row: setData fills the name, list name and rating,
 * adds the distance when a location is given, and starts the image load. A tap on the row opens
 * the place through NavUtils, and a tap on the delete button hands the favourite and its row
 * position to the registered OnFavDeleteListener. The edit-mode shift in setData uses mViewOffset,
 * which onLayout sets from the edit panel's width, so a row must have been laid out before that
 * shift has any size.
 */
package de.zalberel.android.views.favourite;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.zalberel.android.R;
import de.zalberel.android.data.DataManager;
import de.zalberel.android.data.local.models.Favorite;
import de.zalberel.android.util.NavUtils;
import de.zalberel.android.util.UiUtils;
import de.zalberel.android.views.common.RateBoxView;

import java.util.Locale;

public class FavouritePoiItemView extends FrameLayout implements View.OnClickListener {

    /**
     * Receives the favourite and position from the last setData call; the row removes nothing
     * itself, so the receiver must change the data and the list.
     */
    public interface OnFavDeleteListener {
        public void onFavDelete(Favorite favorite, int position);
    }

    private OnFavDeleteListener mOnFavDeleteListener;

    private int mPosition;
    /**
     * Static, so all rows share it: it holds the edit panel width from whichever row was laid out
     * last, and it stays 0 until the first layout, in which case setData shifts nothing.
     */
    private static int mViewOffset;

    private TextView mTxvPoiName;
    private TextView mTxvPoiList;
    private TextView mTxvPoiDistance;
    private TextView mTxvPoiDistanceUnit;
    private TextView mTxvPoiRating;
    private RateBoxView mRateViewPoi;
    private ImageView mImvPoi;
    private ImageButton mImgBtnDelete;
    private LinearLayout mLayoutItem;
    private LinearLayout mLayoutEdit;
    private boolean mOpened;
    private Favorite mFavorite;

    public FavouritePoiItemView(Context context) {
        super(context);

        init(context);
    }

    public FavouritePoiItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public FavouritePoiItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    /**
     * The layout is inflated with this view as parent and attached to it, so the findViewById
     * calls below search inside this row.
     */
    private void init(Context context) {
        UiUtils.ensureLayoutWidth(this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        UiUtils.ensureMinPaddingDp(this, 0, 0, 0, 2);

        setBackgroundColor(context.getResources().getColor(R.color.app_blue));

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.item_favourite_poi, this, true);

        mTxvPoiName = (TextView) findViewById(R.id.txv_fav_poi_name);
        mTxvPoiList = (TextView) findViewById(R.id.txv_fav_poi_list);
        mTxvPoiDistance = (TextView) findViewById(R.id.txv_fav_poi_distance);
        mTxvPoiDistanceUnit = (TextView) findViewById(R.id.txv_fav_poi_distance_unit);
        mTxvPoiRating = (TextView) findViewById(R.id.txv_fav_poi_points);
        mRateViewPoi = (RateBoxView) findViewById(R.id.rate_fav_view_poi);
        mImvPoi = (ImageView) findViewById(R.id.imv_fav_poi);

        mLayoutItem = (LinearLayout) findViewById(R.id.layout_favorite_item);
        mLayoutEdit = (LinearLayout) findViewById(R.id.layout_fav_edit);
        mImgBtnDelete = (ImageButton) findViewById(R.id.img_btn_fav_delete);

        mLayoutItem.setOnClickListener(this);
        mImgBtnDelete.setOnClickListener(this);

    }

    public void setData(Favorite favorite, Location location, int position, boolean isEditAvailable) {

        mFavorite = favorite;

        mPosition = position;
        mTxvPoiName.setText(favorite.name);
        mTxvPoiList.setText(favorite.listName);
        // Locale.ENGLISH keeps a dot as the decimal separator in any device language; a rating of
        // 4.5 shows as "4.50", then a space and the points_out_of_5 string.
        mTxvPoiRating.setText(String.format(Locale.ENGLISH, "%.2f", favorite.rating) + " " + getResources().getString(R.string.points_out_of_5));

        mRateViewPoi.setRating(favorite.rating);

        // distanceTo gives metres between the two points; "Poi" is only a provider label on the
        // temporary Location.
        if (location != null) {
            Location poiLocation = new Location("Poi");
            poiLocation.setLatitude(favorite.latitude);
            poiLocation.setLongitude(favorite.longitude);

            float distance = location.distanceTo(poiLocation);

            mTxvPoiDistance.setText(UiUtils.getReadableDistance(distance));
            mTxvPoiDistanceUnit.setText(UiUtils.getDistanceUnit(distance));
        }

        if (!TextUtils.isEmpty(favorite.imageUrl)) {
            DataManager.getInstance(getContext()).loadImage(favorite.imageUrl).placeholder(R.drawable.img_category_placeholder).into(mImvPoi);
        }

        // With a 120 px edit panel, edit mode moves the row 120 px left and gives it 120 px of
        // left padding; the else branch resets both, so a view bound again for a non-edit row
        // loses the shift.
        if (isEditAvailable) {
            mLayoutItem.setTranslationX(-mViewOffset);
            mLayoutItem.setPadding(mViewOffset, 0, 0, 0);
        } else {

            mLayoutItem.setTranslationX(0);
            mLayoutItem.setPadding(0, 0, 0, 0);
        }

    }

    public void setOnFavDeleteListener(OnFavDeleteListener listener) {
        mOnFavDeleteListener = listener;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.img_btn_fav_delete:
                if (mOnFavDeleteListener != null && mFavorite != null) {
                    mOnFavDeleteListener.onFavDelete(mFavorite, mPosition);
                }
                break;

            case R.id.layout_favorite_item:
                if (mFavorite != null) {
                    NavUtils.openScreen(getContext(), mFavorite);
                }
                break;
        }
    }

    @Override
    protected void onLayout(boolean isChanged, int left, int top, int right, int bottom) {
        super.onLayout(isChanged, left, top, right, bottom);

        // Read after super.onLayout, when the edit panel has been placed and has its width; it is
        // written to the shared static field.
        mViewOffset = mLayoutEdit.getWidth();
    }
}
