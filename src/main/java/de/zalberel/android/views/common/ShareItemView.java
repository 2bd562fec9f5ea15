/*
 * ShareItemView is a horizontal row made from a layout resource that holds a title text and a
 * ShareButton. Every constructor runs init, so both child references are set before setShareTitle
 * or setShareClickListener can be called.
 */
package de.zalberel.android.views.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.zalberel.android.R;
import de.zalberel.android.util.UiUtils;

public class ShareItemView extends LinearLayout {
	private TextView mTxvShareTitle;
	private ShareButton mBtnShare;

	public ShareItemView(Context context) {
		super(context);
		init(context);
	}

	public ShareItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ShareItemView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		setOrientation(HORIZONTAL);
		UiUtils.ensureLayoutWidth(this, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Inflating with attachToRoot true adds the layout's children directly to this
		// LinearLayout, so the findViewById lookups below search this view.
		LayoutInflater.from(context).inflate(R.layout.item_share_view, this, true);
		mTxvShareTitle = (TextView) findViewById(R.id.txv_share_title);
		mBtnShare = (ShareButton) findViewById(R.id.btn_share_view);
	}

	public void setShareTitle(String title) {
		mTxvShareTitle.setText(title);
	}

	/**
	 * This only forwards the listener to the inner ShareButton, so clicks elsewhere in the row do
	 * not reach it.
	 */
	public void setShareClickListener(ShareButton.ShareClickListener clickListener) {
		mBtnShare.setShareClickListener(clickListener);
	}
}
