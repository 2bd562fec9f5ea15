/*
 * Slides a side view in from the right while moving the content view left by the same distance,
 * measured once from the side view's width. mOpened becomes true or false only when the side
 * view's animation ends, which is also when the listener is told. While the menu opens, stays open
 * or closes, the content view routes intercepted touches here, and any such touch closes the menu.
 */
package de.zalberel.android.core;

import android.animation.Animator;
import android.content.Context;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;

public class SlideInViewAnimator implements TouchLinearLayout.TouchInterceptHandler {

    public interface Listener {
        /**
         * Called when the slide-in animation has finished.
         */
        void onSlideViewOpened();

        /**
         * Called when the slide-out animation has finished.
         */
        void onSlideViewClosed();
    }

    private static final Interpolator INTERPOLATOR = new FastOutSlowInInterpolator();
    private static final long DURATION = 300; //300ms

    private final TouchLinearLayout mContentView;
    private final View mSlidingView;
    /**
     * Distance both views travel: the side view's measured width, capped at the screen width.
     */
    private final int mTranslationX;
    private boolean mOpened = false;
    private Listener mListener;

    public SlideInViewAnimator(Context context, TouchLinearLayout baseContentView, View slidingView) {
        mContentView = baseContentView;
        mSlidingView = slidingView;

        mTranslationX = measureOffset(context, slidingView);
        mSlidingView.setTranslationX(mTranslationX); //By default the menu always should be off screen
    }

    //calculate the width of the side menu and keep track of it
    private int measureOffset(Context context, View slidingView) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;
        // The side view may take any width up to the screen width and must fill the screen height.
        // E.g. a 1080-pixel screen and a menu measuring 800 give an offset of 800, so the content
        // moves to -800 while the menu slides from 800 to 0.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.AT_MOST);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.EXACTLY);
        slidingView.measure(widthSpec, heightSpec);
        int width = slidingView.getMeasuredWidth();
        return Math.min(screenWidth, width);
    }

    public void open() {
        // The flag changes only when an animation ends, so during an opening animation this guard
        // still passes and a second call restarts both views from their starting positions.
        if (mOpened) {
            return;
        }

        SimpleAnimatorListener endListener = new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mOpened = true;
                if (mListener != null) {
                    mListener.onSlideViewOpened();
                }
            }
        };

        mContentView.clearAnimation();
        mContentView.setInterceptHandler(this);
        mContentView.setTranslationX(0); //start mContentView from its resting position
        // A view's property animator keeps its listener between runs, so setting null stops an
        // earlier listener from firing; only the side view's animation reports the end.
        mContentView.animate()
                .setListener(null)
                .translationXBy(-mTranslationX) //Animate mContentview over (mSlidingview slides in from right)
                .setDuration(DURATION)
                .setInterpolator(INTERPOLATOR)
                .start();

        mSlidingView.clearAnimation();
        mSlidingView.setTranslationX(mTranslationX); //Set mSlidingview off screen
        mSlidingView.animate()
                .setListener(endListener)
                .translationXBy(-mTranslationX) //slide in mSlidingview from right
                .setDuration(DURATION)
                .setInterpolator(INTERPOLATOR)
                .start();
    }

    public void close() {
        if (!mOpened) {
            return;
        }

        SimpleAnimatorListener endListener = new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mOpened = false;
                mContentView.setInterceptHandler(null);
                if (mListener != null) {
                    mListener.onSlideViewClosed();
                }
            }
        };

        mContentView.clearAnimation();
        // Touches stay intercepted during the closing animation and are released only once it
        // ends.
        mContentView.setInterceptHandler(this);
        // Both views jump to their fully open positions before animating, so closing always covers
        // the whole distance.
        mContentView.setTranslationX(-mTranslationX); //Animate mContentview back in from -mTranslationX
        mContentView.animate()
                .setListener(null)
                .translationXBy(mTranslationX) //slide contentview back into place
                .setInterpolator(INTERPOLATOR)
                .setDuration(DURATION)
                .start();

        mSlidingView.clearAnimation();
        mSlidingView.setTranslationX(0); //Reset mSlidingview to 0
        mSlidingView.animate()
                .setListener(endListener)
                .translationXBy(mTranslationX) //slide out mSlidingview to right
                .setInterpolator(INTERPOLATOR)
                .setDuration(DURATION)
                .start();
    }

    public void toggle() {
        // Decides by mOpened, which changes only at an animation's end, so toggling during an
        // opening animation restarts the opening.
        if (mOpened) {
            close();
        } else {
            open();
        }
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    @Override
    public boolean OnInterceptTouch(MotionEvent event) {
        close();
        return true;
    }
}
