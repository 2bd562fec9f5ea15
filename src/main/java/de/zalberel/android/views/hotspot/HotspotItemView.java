/*
 * Shows one hotspot as a horizontal row: the constructors inflate item_hotspot_view and keep its
 * child views, and setData then fills the name, list name, like count, distance and image from a
 * Poi and the user's location.
 */
package de.zalberel.android.views.hotspot;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.zalberel.android.R;
import de.zalberel.android.data.DataManager;
import de.zalberel.android.models.Poi;
import de.zalberel.android.util.UiUtils;

public class HotspotItemView extends LinearLayout {

    private TextView mTxvHotspotName;
    private TextView mTxvHotspotListName;
    private TextView mTxvHotspotLikes;
    private TextView mTxvHotspotDistance;
    private TextView mTxvHotspotDistanceUnit;
    private LinearLayout mLayoutDistance;
    private ImageView mImvHotspot;


    public HotspotItemView(Context context) {
        super(context);

        init(context);
    }

    public HotspotItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public HotspotItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    /**
     * Orientation, the padding values (1, 0, 1, 1 dp) and the width settings are applied before
     * inflating, so the inflated children are laid out in a row inside that padding.
     */
    private void init(Context context) {
        setOrientation(LinearLayout.HORIZONTAL);

        UiUtils.ensureMinPaddingDp(this, 1, 0, 1, 1);
        UiUtils.ensureLayoutWidth(this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        setBackgroundColor(context.getResources().getColor(R.color.app_blue));

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.item_hotspot_view, this, true);

        mImvHotspot = (ImageView) findViewById(R.id.imv_hotspot);
        mTxvHotspotName = (TextView) findViewById(R.id.txv_hotspot_name);
        mTxvHotspotListName = (TextView) findViewById(R.id.txv_hotspot_list_name);
        mTxvHotspotLikes = (TextView) findViewById(R.id.txv_hotspot_likes);
        mTxvHotspotDistance = (TextView) findViewById(R.id.txv_hotspot_distance);
        mTxvHotspotDistanceUnit = (TextView) findViewById(R.id.txv_hotspot_distance_unit);
        mLayoutDistance = (LinearLayout) findViewById(R.id.layout_hotspot_distance);
    }

    public void setData(Poi poi, Location location) {
        mTxvHotspotName.setText(poi.name);
        mTxvHotspotListName.setText(poi.listName);
        mTxvHotspotLikes.setText(String.valueOf(poi.likes));

        // With a location, the distance in metres to the Poi's coordinates goes to UiUtils to be
        // split into a number and a unit. Without one, the distance row becomes INVISIBLE rather
        // than GONE, so it keeps its space and the rest of the row stays in place.
        if (location != null) {
            mLayoutDistance.setVisibility(View.VISIBLE);
            Location poiLocation = new Location("Poi");
            poiLocation.setLatitude(poi.latitude);
            poiLocation.setLongitude(poi.longitude);

            float distance = location.distanceTo(poiLocation);

            mTxvHotspotDistance.setText(UiUtils.getReadableDistance(distance));
            mTxvHotspotDistanceUnit.setText(UiUtils.getDistanceUnit(distance));

        } else {
            mLayoutDistance.setVisibility(INVISIBLE);
        }

        // The image is requested only when the Poi has a main image with a non-empty URL;
        // otherwise mImvHotspot keeps whatever it showed before.
        if (poi.mainImage != null && !TextUtils.isEmpty(poi.mainImage.url)) {
            DataManager.getInstance(getContext()).loadImage(poi.mainImage.url).into(mImvHotspot);
        }
    }
}
