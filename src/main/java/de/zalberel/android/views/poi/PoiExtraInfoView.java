/*
 * Shows a title with a colon and, below it, a semicolon-separated info string broken into one line
 * per entry.
 */
package de.zalberel.android.views.poi;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.zalberel.android.R;

public class PoiExtraInfoView extends LinearLayout {

    private TextView mTxvInfoTitle;
    private TextView mTxvInfo;

    public PoiExtraInfoView(Context context) {
        super(context);
        init(context);
    }

    public PoiExtraInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PoiExtraInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.item_poi_extra_info, this, true);
        mTxvInfoTitle = (TextView) findViewById(R.id.txv_poi_title);
        mTxvInfo = (TextView) findViewById(R.id.txv_poi_info);
    }

    public void setData(String title, String infoString) {
        // title must be non-null; it is trimmed before the colon, so " Hours " becomes "Hours:".
        mTxvInfoTitle.setText(title.trim() + ":");
        // A null or empty info string leaves the info text as it was.
        if (!TextUtils.isEmpty(infoString)) {
            String[] infoArray = infoString.split(";");
            // split drops trailing empty strings, so an input of just ";" yields an empty array
            // and is skipped here.
            if (infoArray.length > 0) {
                mTxvInfo.setText(infoArray[0]);
                // For "Mon 9-5; Tue 9-5" the text becomes "Mon 9-5\nTue 9-5"; only entries after
                // the first are trimmed.
                for (int i = 1; i < infoArray.length; i++) {
                    mTxvInfo.setText(mTxvInfo.getText().toString() + "\n" + infoArray[i].trim());
                }
            }
        }
    }

}
