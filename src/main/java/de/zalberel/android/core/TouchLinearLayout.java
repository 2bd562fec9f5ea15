package de.zalberel.android.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * LinearLayout whose touch interception can be decided by a handler.
 */
public class TouchLinearLayout extends LinearLayout {

    public interface TouchInterceptHandler {
        /**
         * @return true to intercept the touch, so the children do not get it
         */
        boolean OnInterceptTouch(MotionEvent event);
    }

    private TouchInterceptHandler mInterceptHandler;

    public TouchLinearLayout(Context context) {
        super(context);
    }

    public TouchLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * A null handler restores the default behaviour.
     */
    public void setInterceptHandler(TouchInterceptHandler interceptHandler) {
        mInterceptHandler = interceptHandler;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mInterceptHandler != null) {
            return mInterceptHandler.OnInterceptTouch(ev);
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches taken by the handler are consumed here.
        if (mInterceptHandler != null) {
            return true;
        }
        return super.onTouchEvent(event);
    }
}
