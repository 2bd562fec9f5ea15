/*
 * Shows two tappable transport options for a point of interest: a taxi link read from the settings
 * store and opened as an external URL, and a transit screen started with the poi and the user's
 * location. Every constructor runs init, which inflates the layout into this view and makes this
 * view the click listener for both text views. setData only stores values for the next transit
 * tap; until it supplies a non-null location, that tap shows a toast instead of opening the
 * screen.
 */
package de.zalberel.android.views.poi;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.zalberel.android.R;
import de.zalberel.android.data.SettingsStore;
import de.zalberel.android.models.Poi;
import de.zalberel.android.screens.bvg.BvgActivity;
import de.zalberel.android.util.ExternalIntentUtils;
import de.zalberel.android.util.UiUtils;

public class PoiDetailTransportView extends LinearLayout implements View.OnClickListener {

    private SettingsStore mSettingStore;
    private Poi mPoi;
    private Location mUserLocation;

    public PoiDetailTransportView(Context context) {
        super(context);
        init(context);
    }

    public PoiDetailTransportView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PoiDetailTransportView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // The settings store is read once here; the taxi URL itself is looked up fresh on each
        // tap.
        mSettingStore = SettingsStore.getInstance(context);
        setOrientation(VERTICAL);
        UiUtils.ensureLayoutWidth(this, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // With attachToRoot true the inflated children are added directly to this LinearLayout, so
        // it is their vertical parent.
        LayoutInflater.from(context).inflate(R.layout.item_poi_detail_transport, this, true);
        TextView txvTaxiService = (TextView) findViewById(R.id.txv_poi_taxi);
        TextView txvBvgBerlin = (TextView) findViewById(R.id.txv_poi_bvg);
        txvTaxiService.setOnClickListener(this);
        txvBvgBerlin.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txv_poi_taxi:
                ExternalIntentUtils.openUrl(mSettingStore.getTaxiUrl(), getContext());
                break;
            case R.id.txv_poi_bvg:
                // The transit screen needs the user's position, so with no location only a short
                // toast is shown.
                if (mUserLocation == null) {
                    Toast.makeText(getContext(), R.string.location_not_available, Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(getContext(), BvgActivity.class);
                    intent.putExtra(BvgActivity.KEY_POI_MODEL, mPoi);
                    intent.putExtra(BvgActivity.KEY_USER_LOCATION, mUserLocation);
                    getContext().startActivity(intent);
                }
                break;
        }
    }

    /**
     * Only stores the values; nothing is redrawn, and they are read on the next click.
     */
    public void setData(Poi poi, Location currentLocation) {
        mPoi = poi;
        mUserLocation = currentLocation;
    }

}
