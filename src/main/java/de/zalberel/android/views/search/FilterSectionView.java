/*
 * Shows a full-width section heading in a list of filters. The constructors all call init, which
 * inflates the section layout into this frame and looks up its title text view. setTitle then
 * writes the given text into that view and can be called again to change it.
 */
package de.zalberel.android.views.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import de.zalberel.android.R;
import de.zalberel.android.util.UiUtils;

public class FilterSectionView extends FrameLayout {

    private TextView mTxvTitle;

    public FilterSectionView(final Context context) {
        super(context);
        init(context);
    }

    public FilterSectionView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FilterSectionView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * The title view can only be found after the layout is inflated into this frame, so the lookup
     * must follow the inflate call.
     */
    private void init(final Context context) {

        UiUtils.ensureLayoutWidth(this, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        LayoutInflater.from(context).inflate(R.layout.item_filter_section, this, true);
        mTxvTitle = (TextView) findViewById(R.id.txv_filter_section);

    }

    public void setTitle(final String title) {
        mTxvTitle.setText(title);
    }
}
