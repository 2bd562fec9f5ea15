package de.zalberel.android.views.common;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * This scroll view will tunnel all touch events inside the registered views to
 * their respective handlers instead of scrolling with them.
 */
public class TunnelScrollView extends ScrollView {
	private View[] mTunnelViews;
	private final Rect mRect = new Rect();

	public TunnelScrollView(Context context) {
		super(context);
	}

	public TunnelScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TunnelScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Set the views which touch events will be tunneled.
	 * 
	 * @param tunnelViews
	 */
	public void setHitViews(View[] tunnelViews) {
		mTunnelViews = tunnelViews;
	}

	@Override
	public boolean onInterceptTouchEvent(@NonNull MotionEvent ev) {
		// With no tunnel views set, this behaves as a plain ScrollView.
		if (mTunnelViews == null || mTunnelViews.length < 1) {
			return super.onInterceptTouchEvent(ev);
		}

		boolean hit = false;
		for (View v : mTunnelViews) {
			// The rect is reused, and it only counts when the view is at least partly visible.
			boolean visible = v.getGlobalVisibleRect(mRect);
			if (mRect.contains((int) ev.getRawX(), (int) ev.getRawY()) && visible) {
				hit = true;
			} else {
				hit = false;
			}
			if (hit) {
				break;
			}
		}
		// When a tunnel view is hit, super is not called, so the ScrollView never sees that event
		// for drag tracking and the child keeps the gesture.
		if (!hit && super.onInterceptTouchEvent(ev)) {
			return true;
		}
		return false;
	}
}
