package de.zalberel.android.views.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Container that shows either its content (the children declared in the layout), a progress
 * spinner or a status text. The content is shown until another state is requested.
 */
public class LoaderLayout extends FrameLayout {

	private ProgressBar mProgressBar;
	private TextView mTxvStatus;

	public LoaderLayout(Context context) {
		super(context);
		init(context);
	}

	public LoaderLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LoaderLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mProgressBar = new ProgressBar(context);
		mProgressBar.setIndeterminate(true);
		mProgressBar.setVisibility(GONE);
		addView(mProgressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

		mTxvStatus = new TextView(context);
		mTxvStatus.setGravity(Gravity.CENTER);
		int padding = (int) (16 * getResources().getDisplayMetrics().density);
		mTxvStatus.setPadding(padding, padding, padding, padding);
		mTxvStatus.setVisibility(GONE);
		addView(mTxvStatus, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	public void showProgress() {
		setContentVisibility(GONE);
		mTxvStatus.setVisibility(GONE);
		mProgressBar.setVisibility(VISIBLE);
	}

	public void showContents() {
		mProgressBar.setVisibility(GONE);
		mTxvStatus.setVisibility(GONE);
		setContentVisibility(VISIBLE);
	}

	public void showStatusText(String text) {
		setContentVisibility(GONE);
		mProgressBar.setVisibility(GONE);
		mTxvStatus.setText(text);
		mTxvStatus.setVisibility(VISIBLE);
	}

	private void setContentVisibility(int visibility) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child != mProgressBar && child != mTxvStatus) {
				child.setVisibility(visibility);
			}
		}
	}
}
