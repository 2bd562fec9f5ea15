/*
 * Shows a poi list's HTML description with a share row, plus a more/less toggle that expands the
 * description past four lines or collapses it again. The toggle's current label is its state:
 * equal to the "more" string means collapsed. A global layout listener, added once in init, checks
 * after each layout whether the collapsed text is cut off and shows or hides the toggle; onClick
 * switches line limit, ellipsis, label and arrow icon together.
 */
package de.zalberel.android.views.poi;

import android.content.Context;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.zalberel.android.R;
import de.zalberel.android.models.PoiList;
import de.zalberel.android.util.UiUtils;
import de.zalberel.android.views.common.ShareButton;
import de.zalberel.android.views.common.ShareItemView;

public class PoiListDescriptionView extends LinearLayout implements View.OnClickListener {

    private TextView mTxvPoiDescription;
    private TextView mTxvMore;
    private ShareItemView mShareItemView;

    public PoiListDescriptionView(Context context) {
        super(context);
        init(context);
    }

    public PoiListDescriptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PoiListDescriptionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        UiUtils.ensureLayoutWidth(this, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        LayoutInflater.from(context).inflate(R.layout.item_poi_description_share, this, true);
        mShareItemView = (ShareItemView) findViewById(R.id.share_view_poi_list_description);
        mTxvPoiDescription = (TextView) findViewById(R.id.txv_poi_list_description);
        mTxvMore = (TextView) findViewById(R.id.txv_description_more);
        mTxvMore.setOnClickListener(this);
        // Added once here, since setData runs on every rebind.
        ViewTreeObserver vto = mTxvPoiDescription.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new LayoutListener());
    }

    /**
     * The share title is "<top 10> " followed by the list name. The layout listener sees the line
     * count of the new text on the next layout pass.
     */
    public void setData(PoiList poiDescriptionModel, ShareButton.ShareClickListener shareClickListener) {
        mShareItemView.setShareTitle(getContext().getString(R.string.top_10) + " " + poiDescriptionModel.name);
        mShareItemView.setShareClickListener(shareClickListener);
        // Same HTML handling as the poi cards: parse, wrap as Spannable, strip underlines.
        Spannable spannedText = Spannable.Factory.getInstance().newSpannable(Html.fromHtml(poiDescriptionModel.description));
        Spannable processedText = UiUtils.removeUnderlines(spannedText);
        mTxvPoiDescription.setText(processedText);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txv_description_more:
                // State is read back from the label text, so the label and R.string.more must
                // match exactly for the toggle to work.
                if (mTxvMore.getText().toString().equals(getResources().getString(R.string.more))) {
                    // Integer.MAX_VALUE lifts the line limit, and a null ellipsize stops the last
                    // line from being cut.
                    mTxvPoiDescription.setMaxLines(Integer.MAX_VALUE);
                    mTxvPoiDescription.setEllipsize(null);
                    mTxvMore.setText(getResources().getString(R.string.less));
                    mTxvMore.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_less, 0);
                } else {
                    // The limit of 4 has to agree with the listener, which checks for exactly 4
                    // lines and looks at line index 3, the fourth.
                    mTxvPoiDescription.setMaxLines(4);
                    mTxvPoiDescription.setEllipsize(TextUtils.TruncateAt.END);
                    mTxvMore.setText(getResources().getString(R.string.more));
                    mTxvMore.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_more, 0);
                }
                break;
        }
    }

    // shows the "more" button only while the collapsed description is cut off
    private class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        @Override
        public void onGlobalLayout() {
            // In the expanded state visibility is left alone, so "less" stays shown.
            if (mTxvMore.getText().toString().equals(getResources().getString(R.string.more))) {
                Layout layout = mTxvPoiDescription.getLayout();
                // With the 4-line limit, text needing 6 lines lays out as 4 lines with an ellipsis
                // on index 3, so the toggle shows; a 3-line text has no index 3 to cut and hides
                // it. The layout is null before the first layout pass.
                if (layout != null && layout.getLineCount() == 4 && layout.getEllipsisCount(3) > 0)
                    mTxvMore.setVisibility(VISIBLE);
                else
                    mTxvMore.setVisibility(GONE);
            }
        }
    }

}
