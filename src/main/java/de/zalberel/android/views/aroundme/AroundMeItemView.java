/*
 * Shows one place as a list row: name, list name, rating as text and boxes, distance from the user
 * with its unit, and an image loaded through DataManager. All three constructors go through init,
 * which inflates the row and finds its views; setData then fills them and stores the item, which a
 * tap on the inner layout passes to NavUtils to open that place.
 */
package de.zalberel.android.views.aroundme;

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

public class AroundMeItemView extends LinearLayout implements View.OnClickListener {

    private ImageView mImvPoi;
    private TextView mTxvPoiName;
    private TextView mTxvPoiListName;
    private TextView mTxvPoiPoints;
    private RateBoxView mRateViewPoi;
    private TextView mTxvPoiDistance;
    private TextView mTxvPoiDistanceUnits;


    private PoiSearchItem mData;


    public AroundMeItemView(Context context) {
        super(context);
        init(context);
    }


    public AroundMeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }


    public AroundMeItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }


    private void init(Context context) {
        setOrientation(LinearLayout.HORIZONTAL);
        UiUtils.ensureLayoutWidth(this, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The 2 dp on left, right and bottom is only a minimum; the top keeps whatever it has.
        UiUtils.ensureMinPaddingDp(this, 2, 0, 2, 2);

        setBackgroundColor(context.getResources().getColor(R.color.app_blue));
        // attachToRoot true makes the inflated views children of this LinearLayout, so
        // findViewById below searches them.
        LayoutInflater.from(context).inflate(R.layout.item_around_me, this, true);

        LinearLayout layoutAroundMe = (LinearLayout) findViewById(R.id.layout_around_me);
        mImvPoi = (ImageView) findViewById(R.id.imv_around_me_poi);
        mTxvPoiName = (TextView) findViewById(R.id.txv_around_me_poi_name);
        mTxvPoiListName = (TextView) findViewById(R.id.txv_around_me_poi_list);
        mTxvPoiPoints = (TextView) findViewById(R.id.txv_around_me_poi_points);
        mRateViewPoi = (RateBoxView) findViewById(R.id.rate_around_me_view_poi);
        mTxvPoiDistance = (TextView) findViewById(R.id.txv_around_me_poi_distance);
        mTxvPoiDistanceUnits = (TextView) findViewById(R.id.txv_around_me_poi_distance_unit);

        // Only the inner layout listens for taps, so the padding strip around it doesn't react.
        layoutAroundMe.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_around_me:
                // mData is null until setData runs, so a tap before that does nothing.
                if (mData != null)
                    NavUtils.openScreen(getContext(), mData);
                break;
        }
    }


    public void setData(PoiSearchItem item, Location userLocation, boolean isFavourite) {
        mData = item;
        mTxvPoiName.setText(item.name);
        mTxvPoiListName.setText(item.listName);
        // Always two decimals with a dot: a rating of 3.5 shows as "3.50 " followed by the points
        // text.
        mTxvPoiPoints.setText(String.format(Locale.ENGLISH, "%.2f", item.rating) + ' ' + getResources().getString(R.string.points_out_of_5));
        mRateViewPoi.setRating(item.rating);

        // With no user location the distance views are left as they are.
        if (userLocation != null) {
            Location poiLoc = new Location("Poi");
            poiLoc.setLatitude(item.latitude);
            poiLoc.setLongitude(item.longitude);
            // distanceTo gives metres, and the same value goes to both helpers so number and unit
            // agree: 1500 gives "1.5" and " km".
            float dist = userLocation.distanceTo(poiLoc);
            mTxvPoiDistance.setText(UiUtils.getReadableDistance(dist));
            mTxvPoiDistanceUnits.setText(UiUtils.getDistanceUnit(dist));
        }

        // With an empty URL no load is started; a load for the previous place is cancelled and
        // mImvPoi emptied.
        if (!TextUtils.isEmpty(item.imageUrl)) {
            DataManager.getInstance(getContext()).loadImage(item.imageUrl).placeholder(R.drawable.img_category_placeholder).into(mImvPoi);
        } else {
            DataManager.getInstance(getContext()).cancelImageLoad(mImvPoi);
            mImvPoi.setImageDrawable(null);
        }

        //if poi is favourite, set name and list name color to orange
        if (isFavourite) {
            mTxvPoiName.setTextColor(getContext().getResources().getColor(R.color.app_orange));
            mTxvPoiListName.setTextColor(getContext().getResources().getColor(R.color.app_orange));
        }
        else {
            // Both branches set the colour, so a view shown earlier as favourite is reset to blue
            // for a non-favourite item.
            mTxvPoiName.setTextColor(getContext().getResources().getColor(R.color.app_blue));
            mTxvPoiListName.setTextColor(getContext().getResources().getColor(R.color.app_blue));
        }
    }
}
