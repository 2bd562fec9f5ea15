/*
 * TouchProxyView forwards every touch it receives to a chosen target view, moving the event's
 * coordinates from this view's frame into the target's frame. Without a target, it handles touches
 * as a plain View.
 */
package de.zalberel.android.views.common;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class TouchProxyView extends View {
	private final int[] mPosition = new int[2];
	private final int[] mTargetPosition = new int[2];
	private View mTargetView;

	public TouchProxyView(Context context) {
		super(context);
	}

	public TouchProxyView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TouchProxyView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setTargetView(View targetView) {
		mTargetView = targetView;
	}

	@Override
	public boolean onTouchEvent(@NonNull MotionEvent event) {
		if (mTargetView != null) {
			getLocationInWindow(mPosition);
			mTargetView.getLocationInWindow(mTargetPosition);
			float tx = event.getX();
			float ty = event.getY();
			// Shifting by the difference of the two window positions maps the point into target
			// coordinates. With the proxy at window x 100 and the target at x 40, a touch at local
			// x 10 reaches the target at x 70.
			tx += mPosition[0] - mTargetPosition[0];
			ty += mPosition[1] - mTargetPosition[1];
			event.setLocation(tx, ty);
			return mTargetView.dispatchTouchEvent(event);
		} else {
			return super.onTouchEvent(event);
		}
	}
}
