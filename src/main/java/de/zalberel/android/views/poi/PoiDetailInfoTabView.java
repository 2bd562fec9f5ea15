/*
 * Shows the info tab of a place: an address block, the district, tappable phone, email and website
 * lines, and two lists of label/value rows for opening hours and location notes. init inflates the
 * layout once and sends taps on the address, phone, email and web lines to onClick. setData fills
 * the views from a Poi and keeps it in mPoiData, which onClick reads to start a dial, mail or
 * browser action. An address tap goes to the registered OnPoiAddressListener instead. setData can
 * be called again for another place, because both row containers are emptied before they are
 * refilled.
 */
package de.zalberel.android.views.poi;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.zalberel.android.R;
import de.zalberel.android.models.Poi;
import de.zalberel.android.util.ExternalIntentUtils;
import de.zalberel.android.util.UiUtils;

import java.util.Map;

public class PoiDetailInfoTabView extends LinearLayout implements View.OnClickListener {

    private PoiDetailTransportView mTransportView;
    private TextView mTxvPoiAddress;
    private TextView mTxvPoiDistrict;
    private TextView mTxvPoiPhone;
    private TextView mTxvPoiEmail;
    private TextView mTxvPoiWeb;
    private LinearLayout mLayoutOpeningTimes;
    private LinearLayout mLayoutInfo;
    private PoiBookingView mPoiBookingView;
    private TextView mTxvPoiBusinessHours, mTxvPoiImportantInfo;
    /**
     * Set by setData and null until then. While it is null, onClick ignores taps on phone, email
     * and web.
     */
    private Poi mPoiData;
    /**
     * Receives address taps. It may stay null, and then those taps do nothing.
     */
    private OnPoiAddressListener mOnPoiAddressListener;

    public PoiDetailInfoTabView(Context context) {
        super(context);
        init(context);
    }

    public PoiDetailInfoTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);

    }

    public PoiDetailInfoTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Shared by all three constructors. The layout is inflated with attachToRoot set to true, so
     * its views become children of this layout and the findViewById lookups below find them. Each
     * cast assumes the layout id belongs to a view of that type.
     */
    private void init(Context context) {
        setOrientation(VERTICAL);
        UiUtils.ensureLayoutWidth(this, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        UiUtils.ensureMinPaddingDp(this, 4, 0, 4, 0);
        LayoutInflater.from(context).inflate(R.layout.view_poi_detail_info_tab, this, true);

        mTransportView = (PoiDetailTransportView) findViewById(R.id.ptv_transport_view);
        mTxvPoiAddress = (TextView) findViewById(R.id.txv_poi_address);
        mTxvPoiDistrict = (TextView) findViewById(R.id.txv_poi_district);
        mTxvPoiPhone = (TextView) findViewById(R.id.txv_poi_phone);
        mTxvPoiEmail = (TextView) findViewById(R.id.txv_poi_email);
        mTxvPoiWeb = (TextView) findViewById(R.id.txv_poi_web);
        mLayoutOpeningTimes = (LinearLayout) findViewById(R.id.layout_poi_timings);
        mLayoutInfo = (LinearLayout) findViewById(R.id.layout_poi_imp_information);
        mPoiBookingView = (PoiBookingView)findViewById(R.id.poi_info_booking_view);
        mTxvPoiBusinessHours = (TextView) findViewById(R.id.txv_business_hours);
        mTxvPoiImportantInfo = (TextView) findViewById(R.id.txv_important_information);


        // The district line and the extra-info rows get no listener, so only these four lines
        // react to taps.
        mTxvPoiPhone.setOnClickListener(this);
        mTxvPoiEmail.setOnClickListener(this);
        mTxvPoiWeb.setOnClickListener(this);
        mTxvPoiAddress.setOnClickListener(this);
    }

    /**
     * poiDetail must not be null, since its fields are read directly. userLocation is only handed
     * on to the transport view.
     */
    public void setData(Poi poiDetail,Location userLocation) {
        // Individual Poi Details
        mPoiData = poiDetail;
        mPoiBookingView.setData(poiDetail);
        // Builds a multi-line block with the name on the first line and each comma-separated part
        // of the address, trimmed, on its own line. For name "Museum" and address "Main St 1,
        // 10115 City" the text is "Museum\nMain St 1\n10115 City". With an empty or null address
        // only the name is shown.
        String address = poiDetail.name;
        if (!TextUtils.isEmpty(poiDetail.address)) {
            String[] splitResult = poiDetail.address.split(",");
            for (String result : splitResult) {
                address = address + "\n" + result.trim();
            }
        }
        mTransportView.setData(poiDetail,userLocation);
        mTxvPoiAddress.setText(address);
        mTxvPoiDistrict.setText(poiDetail.quarterName);


        // An empty or null contact value hides its line, and a value shows it. onClick checks the
        // same condition before acting.
        if (!TextUtils.isEmpty(poiDetail.phone)) {
            mTxvPoiPhone.setText(poiDetail.phone);
            mTxvPoiPhone.setVisibility(View.VISIBLE);
        } else {
            mTxvPoiPhone.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(poiDetail.email)) {
            mTxvPoiEmail.setText(poiDetail.email);
            mTxvPoiEmail.setVisibility(View.VISIBLE);
        } else {
            mTxvPoiEmail.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(poiDetail.website)) {
            mTxvPoiWeb.setText(poiDetail.website);
            mTxvPoiWeb.setVisibility(View.VISIBLE);
        } else {
            mTxvPoiWeb.setVisibility(View.GONE);
        }

        // An empty or null map (the parser gives null when the place has none) hides only the
        // header. The container below is still cleared, so it ends up empty.
        if (poiDetail.openingHours == null || poiDetail.openingHours.isEmpty()) {
            mTxvPoiBusinessHours.setVisibility(View.GONE);
        } else {
            mTxvPoiBusinessHours.setVisibility(View.VISIBLE);
        }
        mLayoutOpeningTimes.removeAllViews();
        if (poiDetail.openingHours != null) {
            // Adds one PoiExtraInfoView per entry, with the key as the label and the value as the
            // text, in the map's iteration order.
            for (Map.Entry<String, String> mapEntry : poiDetail.openingHours.entrySet()) {
                PoiExtraInfoView poiExtraInfoView = new PoiExtraInfoView(getContext());
                poiExtraInfoView.setData(mapEntry.getKey().toString(), mapEntry.getValue().toString());
                mLayoutOpeningTimes.addView(poiExtraInfoView);
            }
        }
        // Uses the same pattern as opening hours: the header follows whether locationInfo has
        // entries, and the container is rebuilt on every call.
        if (poiDetail.locationInfo == null || poiDetail.locationInfo.isEmpty()) {
            mTxvPoiImportantInfo.setVisibility(View.GONE);
        } else {
            mTxvPoiImportantInfo.setVisibility(View.VISIBLE);
        }
        mLayoutInfo.removeAllViews();
        if (poiDetail.locationInfo != null) {
            for (Map.Entry<String, String> mapEntry : poiDetail.locationInfo.entrySet()) {
                PoiExtraInfoView poiExtraInfoView = new PoiExtraInfoView(getContext());
                poiExtraInfoView.setData(mapEntry.getKey().toString(), mapEntry.getValue().toString());
                mLayoutInfo.addView(poiExtraInfoView);
            }
        }
    }

    public void setOnPoiAddressListener(OnPoiAddressListener onPoiAddressListener){
        mOnPoiAddressListener =onPoiAddressListener;
    }

    /**
     * Dispatches on the clicked view's id. Phone, email and web check the stored value again
     * because the listener is attached in init, before any data exists.
     */
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        switch (viewId) {
            case R.id.txv_poi_address:
                // Without a listener the address tap is ignored. PoiDetailTabsView registers
                // itself here to switch to its map tab.
                if(mOnPoiAddressListener != null){
                    mOnPoiAddressListener.onAddressClick();
                }
                break;
            case R.id.txv_poi_phone:
                if (mPoiData != null && !TextUtils.isEmpty(mPoiData.phone)) {
                    ExternalIntentUtils.dialNumber(mPoiData.phone, getContext());

                }
                break;
            case R.id.txv_poi_email:
                if (mPoiData != null && !TextUtils.isEmpty(mPoiData.email)) {
                    ExternalIntentUtils.sendEmail(mPoiData.email, getContext());
                }
                break;
            case R.id.txv_poi_web:
                if (mPoiData != null && !TextUtils.isEmpty(mPoiData.website)) {
                    ExternalIntentUtils.openUrl(mPoiData.website, getContext());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Implemented by the host that owns this tab. It is called with no arguments when the address
     * block is tapped.
     */
    public interface OnPoiAddressListener{
        void onAddressClick();
    }
}
