/*
 * A one-line horizontal row. setPoiListName fills its text with the
 * R.string.all_results_from_top_10 string, a space and a list name.
 */
package de.zalberel.android.views.poi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.zalberel.android.R;
import de.zalberel.android.util.UiUtils;

public class PoiDetailResultsView extends LinearLayout {

    private TextView mTxvTop10Result;

    public PoiDetailResultsView(Context context) {
        super(context);
        init(context);
    }

    public PoiDetailResultsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PoiDetailResultsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    private void init(final Context context) {

        setOrientation(HORIZONTAL);
        UiUtils.ensureLayoutWidth(this, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        LayoutInflater.from(context).inflate(R.layout.item_poi_detail_results, this, true);

        mTxvTop10Result = (TextView) findViewById(R.id.txv_results_top_10);
    }

    public void setPoiListName(String displayName) {

        // For a list named "Berlin" the text is that string, a space, then "Berlin". A null name
        // is appended as the text "null" by string concatenation.
        mTxvTop10Result.setText(getContext().getString(R.string.all_results_from_top_10) +" " + displayName);
    }
}
