package de.zalberel.android.views.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.zalberel.android.R;
import de.zalberel.android.util.UiUtils;

/**
 * Share icon with its word that reports clicks to its ShareClickListener.
 */
public class ShareButton extends LinearLayout implements View.OnClickListener {

	private ShareClickListener mShareClickListener;

	public ShareButton(Context context) {
		super(context);
		init(context);
	}

	public ShareButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ShareButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		setGravity(Gravity.CENTER_VERTICAL);
		ImageView imvShare = new ImageView(context);
		imvShare.setImageResource(R.drawable.ic_share_white);
		addView(imvShare);
		TextView txvShare = new TextView(context);
		txvShare.setText(R.string.share);
		txvShare.setTextColor(getResources().getColor(R.color.app_white));
		txvShare.setPadding(UiUtils.dpToPixels(context, 4), 0, 0, 0);
		addView(txvShare);
		setContentDescription(context.getString(R.string.share));
		setClickable(true);
		setOnClickListener(this);
	}

	/**
	 * A null listener makes clicks do nothing.
	 */
	public void setShareClickListener(ShareClickListener shareClickListener) {
		mShareClickListener = shareClickListener;
	}

	@Override
	public void onClick(View v) {
		if (mShareClickListener != null) {
			mShareClickListener.onShareClicked();
		}
	}

	public interface ShareClickListener {
		void onShareClicked();
	}
}
