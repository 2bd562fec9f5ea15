package de.zalberel.android.views.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import de.zalberel.android.R;

/**
 * Share icon that reports clicks to its ShareClickListener.
 */
public class ShareButton extends FrameLayout implements View.OnClickListener {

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
		ImageView imvShare = new ImageView(context);
		imvShare.setImageResource(R.drawable.ic_share_white);
		addView(imvShare, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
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
