/*
 * Binds a poi's booking title, subtitle and image into an inflated layout, and opens the poi's
 * booking link when the view is tapped. setData stores the poi for the click handler and sets
 * visibility, while onClick reads that stored poi.
 */
package de.zalberel.android.views.poi;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.zalberel.android.R;
import de.zalberel.android.data.DataManager;
import de.zalberel.android.models.Poi;
import de.zalberel.android.util.ExternalIntentUtils;
import de.zalberel.android.util.UiUtils;

/**
 * This is like short description view which shows up online poi booking details
 */
public class PoiBookingView extends LinearLayout implements View.OnClickListener {

	private TextView mTxvOnlineBookingTitle;
	private TextView mTxvOnlineBookingSubtitle;
	private ImageView mImvOnlineBooking;
	private Poi mPoiData;

	public PoiBookingView(Context context) {
		super(context);
		init(context);
	}

	public PoiBookingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);

	}

	public PoiBookingView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	/**
	 * The whole view is its own click listener, so a tap anywhere in it reaches onClick.
	 */
	private void init(Context context) {

		// Layout Methods
		this.setOrientation(LinearLayout.VERTICAL);
		UiUtils.ensureLayoutWidth(this, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		LayoutInflater.from(context).inflate(R.layout.item_poi_booking_view,
				this, true);

		mTxvOnlineBookingTitle = (TextView) this.findViewById(R.id.txv_online_booking_title);
		mTxvOnlineBookingSubtitle = (TextView) this.findViewById(R.id.txv_online_booking_subtitle);
		mImvOnlineBooking = (ImageView) this.findViewById(R.id.imv_online_booking);

		this.setOnClickListener(this);
	}

	public void setData(Poi poi) {
		mPoiData = poi;

		// Shown for a poi with booking info and hidden for one without, so a view bound again
		// follows the later poi.
		if (poi.hasBookingInfo) {
			this.setVisibility(View.VISIBLE);

			mTxvOnlineBookingTitle.setText(poi.bookingTitle);
			mTxvOnlineBookingSubtitle.setText(poi.bookingSubtitle);

			// bookingImg must be non-null here. With an empty url the image view is left as it
			// was, so a rebound view keeps its earlier image.
			if(!TextUtils.isEmpty(poi.bookingImg.url)) {
				DataManager.getInstance(getContext()).loadImage(poi.bookingImg.url)
				.placeholder(R.drawable.ic_poi_tickets).into(mImvOnlineBooking);
			}

		} else {
			this.setVisibility(View.GONE);
		}

	}

	@Override
	public void onClick(View view) {

		// Only clicks on this view itself count. A tap before setData, or with an empty booking
		// url, does nothing.
		if (view.getId() == this.getId()) {
			if (mPoiData != null && !TextUtils.isEmpty(mPoiData.bookingUrl)) {
				ExternalIntentUtils.openUrl(mPoiData.bookingUrl, this.getContext());
			}
		}

	}

}
