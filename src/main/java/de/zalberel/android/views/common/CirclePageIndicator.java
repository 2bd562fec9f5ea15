package de.zalberel.android.views.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws one circle per page of the bound ViewPager; the current page's circle is filled.
 */
public class CirclePageIndicator extends View implements PageIndicator {

	private final Paint mPaintPageFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mRadius;
	private boolean mCentered;
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private int mCurrentPage;

	public CirclePageIndicator(Context context) {
		super(context);
		init();
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CirclePageIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mPaintPageFill.setStyle(Paint.Style.FILL);
		mPaintStroke.setStyle(Paint.Style.STROKE);
		mPaintFill.setStyle(Paint.Style.FILL);
		mRadius = 3 * getResources().getDisplayMetrics().density;
	}

	public void setFillColor(int fillColor) {
		mPaintFill.setColor(fillColor);
		invalidate();
	}

	public void setPageColor(int pageColor) {
		mPaintPageFill.setColor(pageColor);
		invalidate();
	}

	public void setStrokeColor(int strokeColor) {
		mPaintStroke.setColor(strokeColor);
		invalidate();
	}

	public void setStrokeWidth(float strokeWidth) {
		mPaintStroke.setStrokeWidth(strokeWidth);
		requestLayout();
		invalidate();
	}

	public void setRadius(float radius) {
		mRadius = radius;
		requestLayout();
		invalidate();
	}

	public void setCentered(boolean centered) {
		mCentered = centered;
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view) {
		mViewPager = view;
		// Replaces any earlier listener of the pager, so rebinding the same pager does not add a
		// second one.
		mViewPager.setOnPageChangeListener(this);
		mCurrentPage = mViewPager.getCurrentItem();
		requestLayout();
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		if (mViewPager != null) {
			mViewPager.setCurrentItem(item);
		}
		mCurrentPage = item;
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		requestLayout();
		invalidate();
	}

	private int getCount() {
		PagerAdapter adapter = mViewPager != null ? mViewPager.getAdapter() : null;
		return adapter != null ? adapter.getCount() : 0;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		mCurrentPage = position;
		invalidate();
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getCount();
		float stroke = mPaintStroke.getStrokeWidth();
		int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * mRadius + Math.max(0, count - 1) * mRadius + stroke + 1);
		int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * mRadius + stroke + 1);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		if (count == 0) {
			return;
		}
		// Circles are 2 radii wide with one radius of space between them.
		float step = 3 * mRadius;
		float stroke = mPaintStroke.getStrokeWidth();
		float left = getPaddingLeft() + mRadius + stroke / 2;
		if (mCentered) {
			float contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
			left = getPaddingLeft() + (contentWidth - (count - 1) * step) / 2;
		}
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < count; i++) {
			float cx = left + i * step;
			canvas.drawCircle(cx, cy, mRadius, i == mCurrentPage ? mPaintFill : mPaintPageFill);
			if (stroke > 0) {
				canvas.drawCircle(cx, cy, mRadius, mPaintStroke);
			}
		}
	}
}
