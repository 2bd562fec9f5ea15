/*
 * DownloadStatusView shows a download's progress, or a question to the user, in a panel with an
 * info text, a progress bar and two buttons. Each of the three public methods fully reconfigures
 * the visible controls and sets the button listeners. The callers' Listener objects then receive
 * the user's choice: nothing for a cancel, YesNo for a confirmation, or RetryProceed after a
 * failure. Which method was called last decides what the panel shows.
 */
package de.zalberel.android.views.download;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.zalberel.android.R;
import de.zalberel.android.core.service.Listener;
import de.zalberel.android.data.install.RetryProceed;
import de.zalberel.android.data.install.YesNo;
import de.zalberel.android.util.UiUtils;

public class DownloadStatusView extends LinearLayout {
	private Button mBtnNegative;
	private Button mBtnPositive;
	private ProgressBar mProgressBar;
	private TextView mTxvInfo;

	public DownloadStatusView(Context context) {
		super(context);
		init(context);
	}

	public DownloadStatusView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DownloadStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		UiUtils.ensureLayoutWidth(this, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		LayoutInflater.from(context).inflate(R.layout.view_download_status, this, true);
		mProgressBar = (ProgressBar) findViewById(R.id.pb_download_status);
		mTxvInfo = (TextView) findViewById(R.id.txv_info_download);
		mBtnPositive = (Button) findViewById(R.id.btn_positive_download);
		mBtnNegative = (Button) findViewById(R.id.btn_negative_download);
		// The indeterminate and determinate drawables are tinted separately, so the bar is orange
		// in either mode.
		int colorOrange = getContext().getResources().getColor(R.color.app_orange);
		mProgressBar.getIndeterminateDrawable().setColorFilter(colorOrange, PorterDuff.Mode.SRC_IN);
		mProgressBar.getProgressDrawable().setColorFilter(colorOrange, PorterDuff.Mode.SRC_IN);
	}

	/**
	 * This switches to progress mode. The positive button is hidden and loses its listener, and
	 * the negative button becomes a cancel button. The progress value, message and indeterminate
	 * flag are all applied on each call, so it can be called again for every update.
	 */
	public void setProgress(boolean indeterminate, int progress, String message, final Listener<Void> listener) {
		mBtnPositive.setVisibility(GONE);
		mBtnPositive.setOnClickListener(null);
		mProgressBar.setVisibility(VISIBLE);
		mBtnNegative.setVisibility(VISIBLE);
		mBtnNegative.setText(getContext().getString(R.string.cancel));
		mBtnNegative.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener is removed on the first click, so a second tap cannot report a
				// cancel twice until setProgress installs a new one.
				mBtnNegative.setOnClickListener(null);
				if (listener != null) {
					listener.onUpdate(null);
				}
			}
		});
		mProgressBar.setProgress(progress);
		mTxvInfo.setText(message);
		mProgressBar.setIndeterminate(indeterminate);
	}

	public void offerConfirmation(String message, final Listener<YesNo> listener) {
		// INVISIBLE keeps the progress bar's space in the layout, so the panel does not change
		// height while waiting for the answer.
		mProgressBar.setVisibility(INVISIBLE);
		mTxvInfo.setText(message);
		mBtnPositive.setVisibility(VISIBLE);
		mBtnPositive.setText(getContext().getString(R.string.ok));
		mBtnNegative.setVisibility(VISIBLE);
		mBtnNegative.setText(getContext().getString(R.string.cancel));
		// One listener serves both buttons and tells them apart by view identity: the negative
		// button reports NO and the positive button reports YES. With a null listener, clicks do
		// nothing.
		final View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					if (v == mBtnNegative) {
						listener.onUpdate(YesNo.NO);
					} else if (v == mBtnPositive) {
						listener.onUpdate(YesNo.YES);
					}
				}
			}
		};
		mBtnPositive.setOnClickListener(onClickListener);
		mBtnNegative.setOnClickListener(onClickListener);
	}

	/**
	 * Here the positive button reports RETRY, and the negative one, labelled OK, reports PROCEED.
	 * The progress bar is GONE, so its space collapses, unlike in offerConfirmation.
	 */
	public void offerRetryOrProceed(String message, final Listener<RetryProceed> listener) {
		mProgressBar.setVisibility(GONE);
		mBtnPositive.setVisibility(VISIBLE);
		mBtnPositive.setText(getContext().getString(R.string.retry));
		mBtnNegative.setVisibility(VISIBLE);
		mBtnNegative.setText(getContext().getString(R.string.ok));
		mTxvInfo.setText(message);
		final View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					if (v == mBtnPositive) {
						listener.onUpdate(RetryProceed.RETRY);
					} else if (v == mBtnNegative) {
						listener.onUpdate(RetryProceed.PROCEED);
					}
				}
			}
		};
		mBtnNegative.setOnClickListener(onClickListener);
		mBtnPositive.setOnClickListener(onClickListener);
	}

}
