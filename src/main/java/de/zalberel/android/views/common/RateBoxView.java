/*
 * RateBoxView draws a five-box rating bar whose boxes are squares as tall as the view, then paints
 * orange boxes over them for the rating set through setRating. Box i spans from i * h + 5 + 5 * i
 * to that left edge plus h, so the boxes sit 5 px apart after a 5 px left margin. With a height of
 * 20, box 0 covers 5..25 and box 1 covers 30..50.
 */
package de.zalberel.android.views.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import de.zalberel.android.R;

public class RateBoxView extends View {
	private Paint mPaint = new Paint();
	private float mRating;

	public RateBoxView(Context context) {
		super(context);
	}

	public RateBoxView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RateBoxView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Each box is a square, so its width is the view height. leftBoundary starts at 5 and
		// grows by 5 for each box, which puts a 5 px gap between boxes.
		int boxHeight = getHeight();
		int boxWidth = boxHeight;
		int leftBoundary = 5;
		int boundaryCoefficient = 5;

		// drawing background boxes
		mPaint.setColor(getResources().getColor(R.color.app_blue));
		int i;
		for (i = 0; i < 5; i++) {
			canvas.drawRect(i * boxWidth + leftBoundary, 0, i * boxWidth + leftBoundary + boxWidth, boxHeight, mPaint);
			leftBoundary += boundaryCoefficient;
		}

		// drawing orange boxes
		if (mRating != 0) {
			leftBoundary = 5; // restore leftBoundary value
			mPaint.setColor(getResources().getColor(R.color.app_orange));
			int intRating = (int) mRating;
			for (i = 0; i < intRating; i++) {
				canvas.drawRect(i * boxWidth + leftBoundary, 0, i * boxWidth + leftBoundary + boxWidth, boxHeight,
						mPaint);
				leftBoundary += boundaryCoefficient;
			}

			// drawing rest part of rating
			float floatRating = mRating % 1;
			// The fractional part of the rating becomes a partial box after the full ones. For a
			// rating of 2.5 with height 20, the loop ends at i = 2, left is 2 * 20 + 15 = 55, and
			// a 10 px wide orange strip is drawn.
			int partBoxWidth = (int) (boxWidth * floatRating);
			if (partBoxWidth > 0 && partBoxWidth < boxWidth) {
				canvas.drawRect(i * boxWidth + leftBoundary, 0, i * boxWidth + leftBoundary + partBoxWidth, boxHeight,
						mPaint);
			}
		}
	}

	public void setRating(float rating) {
		mRating = rating;
		invalidate();
	}
}
