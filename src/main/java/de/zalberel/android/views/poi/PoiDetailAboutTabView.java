/*
 * Shows a poi's HTML description as styled text without link underlines, above a booking view that
 * receives the same poi. setData fills both parts.
 */
package de.zalberel.android.views.poi;

import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.zalberel.android.R;
import de.zalberel.android.models.Poi;
import de.zalberel.android.util.UiUtils;

/**
 * This is about tab view in poi detail view holder
 */
public class PoiDetailAboutTabView extends LinearLayout {

	private TextView mTxvPoiAbout;
	private PoiBookingView mPoiBookingView;

	public PoiDetailAboutTabView(Context context) {
		super(context);
		this.init(context);
	}

	public PoiDetailAboutTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init(context);
	}

	public PoiDetailAboutTabView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.init(context);
	}

	/**
	 * The booking view is looked up by id in the inflated layout, so that layout must contain a
	 * PoiBookingView under that id for the cast to succeed.
	 */
	private void init(Context context) {

		// Layout Methods
		this.setOrientation(LinearLayout.VERTICAL);

		LayoutInflater.from(context).inflate(R.layout.view_poi_detail_about_tab, this, true);

		mTxvPoiAbout = (TextView) this.findViewById(R.id.txv_poi_detail_about);
		mPoiBookingView = (PoiBookingView) this.findViewById(R.id.poi_about_booking_view);

	}

	/**
	 * The HTML is wrapped in a new Spannable so its link spans can be replaced before the text is
	 * shown.
	 */
	public void setData(Poi poi) {
		// Remove underlines from html links
		Spannable spans = Spannable.Factory.getInstance().newSpannable(Html.fromHtml(poi.description));
		spans = UiUtils.removeUnderlines(spans);
		mTxvPoiAbout.setText(spans);

		// The booking view decides its own visibility from the poi's booking flag.
		mPoiBookingView.setData(poi);

	}

}
