/*
 * Shows an arrow pointing toward a target location with the distance beside it, fed by a Compass
 * that runs only while the view is attached. setData gives the compass its target, and the compass
 * reports rotation and distance through onUpdateData and availability through
 * onUpdateDataAvailable.
 */
package de.zalberel.android.views.poi;

import android.content.Context;
import android.location.Location;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.zalberel.android.R;
import de.zalberel.android.util.Compass;
import de.zalberel.android.util.UiUtils;

public class CompassView extends LinearLayout implements Compass.CompassListener {
	private ImageView mArrowView;
	private TextView mDistanceText;
	private TextView mDistanceUnit;
	private Compass mCompass;

	public CompassView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Inflates the arrow and the two distance texts into this horizontal row. The compass is
	 * created here but only starts on attach.
	 */
	private void init(Context context) {
		this.setOrientation(LinearLayout.HORIZONTAL);
		UiUtils.ensureLayoutWidthAndHeight(this, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		LayoutInflater.from(context).inflate(R.layout.view_compass, this, true);
		mArrowView = (ImageView) findViewById(R.id.imv_compass_arrow);
		mDistanceText = (TextView) findViewById(R.id.txv_compass_dist);
		mDistanceUnit = (TextView) findViewById(R.id.txv_compass_unit);

		mCompass = new Compass(context);
		mCompass.setCompassListener(this);
	}

	public CompassView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CompassView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		mCompass.start();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mCompass.stop();
	}

	public void setData(Location poiLocation) {
		mCompass.setTargetLocation(poiLocation);

	}

	@Override
	public void onUpdateData(float rotation, float distInMeters) {
		// The distance in meters is split into a readable number and a separate unit label.
		mArrowView.setRotation(rotation);
		mDistanceText.setText(UiUtils.getReadableDistance(distInMeters));
		mDistanceUnit.setText(UiUtils.getDistanceUnit(distInMeters));
	}

	@Override
	public void onUpdateDataAvailable(boolean dataAvailable) {
		// INVISIBLE rather than GONE keeps the view's space in the layout while no data is
		// available.
		this.setVisibility(dataAvailable ? View.VISIBLE : View.INVISIBLE);

	}

}
