/*
 * DownloadItemView is a vertical card that advertises or confirms an offline data package, with
 * its texts chosen from SettingsStore flags. init sets the starting state once. While the view is
 * attached, it is subscribed to the default EventBus, and each TaskState it receives runs the same
 * state selection again. A running download or one waiting for confirmation then also counts as
 * bought.
 */
package de.zalberel.android.views.download;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import de.zalberel.android.R;
import de.zalberel.android.core.service.TaskState;
import de.zalberel.android.data.SettingsStore;
import de.zalberel.android.util.UiUtils;

public class DownloadItemView extends LinearLayout {
	private TextView mTxvDownloadTitle;
	private TextView mTxvDownloadSubtitle;
	private TextView mTxvBuyPacket;
	private TextView mTxvPhotosReviews;
	/**
	 * A single static Spanned is built once from HTML, with a font colour on its middle part, and
	 * is shared by every instance.
	 */
	private static final Spanned LOGO_TEXT = Html.fromHtml("top" + "<font color=\"#fc8f01\">10</font>" + "berlin");

	public DownloadItemView(Context context) {
		super(context);
		init(context);
	}

	public DownloadItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DownloadItemView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		// The minimum bottom padding and the layout size rules are applied before inflating, so
		// they hold whatever attributes the view was created with.
		UiUtils.ensureMinPaddingDp(this, 0, 0, 0, 6);
		UiUtils.ensureLayoutHeight(this, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		LayoutInflater.from(context).inflate(R.layout.item_download_view, this, true);
		mTxvDownloadTitle = (TextView) findViewById(R.id.txv_download_title);
		mTxvDownloadSubtitle = (TextView) findViewById(R.id.txv_download_subtitle);
		mTxvBuyPacket = (TextView) findViewById(R.id.txv_buy_offline_packet);
		mTxvPhotosReviews = (TextView) findViewById(R.id.txv_photos_reviews);
		TextView txvTop10 = (TextView) findViewById(R.id.txv_top_10_download);
		txvTop10.setTypeface(UiUtils.getZektonTypeFace(context));
		txvTop10.setText(LOGO_TEXT);
		// There are three states, checked in order. If offline data is installed, the whole card
		// is hidden. If the purchase is verified, a thank-you text is shown and the buy and photo
		// lines are hidden. Otherwise the buy offer is shown with its price and size.
		if (SettingsStore.getInstance(getContext()).isOfflineDataInstalled()) {
			setVisibility(GONE);
		} else if (SettingsStore.getInstance(getContext()).isPurchaseVerified()) {
			mTxvDownloadTitle.setText(getContext().getString(R.string.thanks_for_buy_packet));
			mTxvDownloadSubtitle.setText(getContext().getString(R.string.enjoy_offline_use));
			mTxvBuyPacket.setVisibility(GONE);
			mTxvPhotosReviews.setVisibility(GONE);
		} else {
			mTxvDownloadTitle.setText(getContext().getString(R.string.save_roaming_fees));
			mTxvDownloadSubtitle.setText(getContext().getString(R.string.save_yourself_from_roaming));
			// The buy line is the buy label, a space, the price from SettingsStore, then on a new
			// line the total-size label and the formatted size in parentheses.
			String text = getContext().getString(R.string.buy_offline_package) + " "
					+ SettingsStore.getInstance(getContext()).getOfflinePrice() + "\n(" + getContext().getString(R.string.total_size)
					+ UiUtils.getFormattedFileSize(SettingsStore.getInstance(getContext()).getOfflineSize()) + ")";
			mTxvBuyPacket.setText(text);
			mTxvBuyPacket.setVisibility(VISIBLE);
			mTxvPhotosReviews.setVisibility(VISIBLE);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// registerSticky delivers the last sticky TaskState at once, so the texts catch up with a
		// download that started before this view was attached. The unregister on detach ends
		// delivery to views that are no longer shown.
		EventBus.getDefault().registerSticky(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		EventBus.getDefault().unregister(this);
	}

	// Updates the texts according to the current download task state
	public void onEventMainThread(TaskState state) {
		// Unlike init, a RUNNING or WAITING_FOR_CONFIRMATION state also selects the thank-you
		// texts. No branch here sets the card's own visibility back to VISIBLE.
		if (SettingsStore.getInstance(getContext()).isOfflineDataInstalled()) {
			setVisibility(GONE);
		} else if (SettingsStore.getInstance(getContext()).isPurchaseVerified() || state == TaskState.RUNNING
				|| state == TaskState.WAITING_FOR_CONFIRMATION) {
			mTxvDownloadTitle.setText(getContext().getString(R.string.thanks_for_buy_packet));
			mTxvDownloadSubtitle.setText(getContext().getString(R.string.enjoy_offline_use));
			mTxvBuyPacket.setVisibility(GONE);
			mTxvPhotosReviews.setVisibility(GONE);
		} else {
			mTxvDownloadTitle.setText(getContext().getString(R.string.save_roaming_fees));
			mTxvDownloadSubtitle.setText(getContext().getString(R.string.save_yourself_from_roaming));
			String text = getContext().getString(R.string.buy_offline_package) + " "
					+ SettingsStore.getInstance(getContext()).getOfflinePrice() + "\n(" + getContext().getString(R.string.total_size)
					+ UiUtils.getFormattedFileSize(SettingsStore.getInstance(getContext()).getOfflineSize()) + ")";
			mTxvBuyPacket.setText(text);
			mTxvBuyPacket.setVisibility(VISIBLE);
			mTxvPhotosReviews.setVisibility(VISIBLE);
		}
	}
}
