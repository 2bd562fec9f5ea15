/*
 * A compact horizontal view showing a poi's rank, a "place" label with that rank, and its name;
 * init inflates the layout and sets the rank's typeface, and setData fills the three texts.
 */
package de.zalberel.android.views.poi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.zalberel.android.R;
import de.zalberel.android.models.Poi;
import de.zalberel.android.util.UiUtils;

public class PoiInfoWindowView extends LinearLayout {

    private TextView mTxvPoiRank;
    private TextView mTxvPlace;
    private TextView mTxvPoiName;

    public PoiInfoWindowView(Context context) {
        super(context);
        init(context);
    }

    public PoiInfoWindowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PoiInfoWindowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        UiUtils.ensureLayoutHeight(this, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        LayoutInflater.from(context).inflate(R.layout.view_poi_info_window, this, true);
        mTxvPoiRank = (TextView) findViewById(R.id.txv_poi_rank);
        mTxvPlace = (TextView) findViewById(R.id.txv_poi_place);
        mTxvPoiName = (TextView) findViewById(R.id.txv_poi_name);
        // The custom typeface is applied once, and only to the rank text.
        mTxvPoiRank.setTypeface(UiUtils.getZektonTypeFace(context));
    }

    public void setData(Poi poi) {
        // Converted to String, since setText(int) would read an int as a string resource id.
        mTxvPoiRank.setText(String.valueOf(poi.rank));
        // For rank 3 this reads "<place> 3", using the localized place string.
        mTxvPlace.setText(getContext().getResources().getString(R.string.place) + " " + poi.rank);
        mTxvPoiName.setText(poi.name);
    }

}
