/*
 * Shows one selectable filter entry, a category or a quarter, as a single text view inflated into
 * a horizontal row. A setData overload stores the entry's id and sets its label, adding a hit
 * count on request. A click toggles the text view's selected state and reports the id with the new
 * state to the registered listener. The selected state lives only on the text view, so setSelected
 * and the click handler both read and write it there.
 */
package de.zalberel.android.views.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.zalberel.android.R;
import de.zalberel.android.screens.search.FilterRecyclerAdapter;
import de.zalberel.android.util.UiUtils;

/**
 * Selectable label for a category or quarter filter.
 */
public class FilterItemView extends LinearLayout implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {


    /**
     * Stays -1 until setData runs, so a click before binding reports -1 as the id.
     */
    private long mItemId = -1;
    private TextView mChkBoxFilter;
    private OnFilterSelectionListener mOnFilterSelectionListener;

    public FilterItemView(final Context context) {
        super(context);
        init(context);
    }

    public FilterItemView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FilterItemView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Inflating with attachToRoot true places the layout's views inside this row; the text view
     * must be found after that.
     */
    private void init(final Context context) {
        setOrientation(HORIZONTAL);

        UiUtils.ensureLayoutWidth(this, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        LayoutInflater.from(context).inflate(R.layout.item_filter_view, this, true);

        mChkBoxFilter = (TextView) findViewById(R.id.chk_box_filter_item);
        mChkBoxFilter.setOnClickListener(this);

    }

    /**
     * A hit count of -1 is never shown; otherwise, with showHitCount set, a category named Parks
     * with 12 hits reads "Parks (12)".
     */
    public void setData(final FilterRecyclerAdapter.CategoryFilter categoryFilter, final boolean showHitCount) {
        mItemId = categoryFilter.mCategory.id;
        mChkBoxFilter.setText(categoryFilter.mCategory.name);
        if (categoryFilter.mHitCount != -1 && showHitCount) {
            mChkBoxFilter.append(" (" + categoryFilter.mHitCount + ")");
        }
    }

    /**
     * Same label rule as the category overload, using the quarter's id, name and hit count.
     */
    public void setData(final FilterRecyclerAdapter.QuarterFilter quarterFilter, final boolean showHitCount) {
        mItemId = quarterFilter.mQuarter.id;
        mChkBoxFilter.setText(quarterFilter.mQuarter.name);
        if (quarterFilter.mHitCount != -1 && showHitCount) {
            mChkBoxFilter.append(" (" + quarterFilter.mHitCount + ")");
        }
    }

    /**
     * Only the inner text view is marked; super is not called, so this row's own selected state
     * does not change.
     */
    @Override
    public void setSelected(final boolean selected) {
        if (selected) {
            mChkBoxFilter.setSelected(true);
        } else {
            mChkBoxFilter.setSelected(false);
        }
    }


    /**
     * Passing null turns click handling off, because onClick only toggles when a listener is set.
     */
    public void setOnFilterSelectionListener(final OnFilterSelectionListener onFilterSelectionListener) {
        mOnFilterSelectionListener = onFilterSelectionListener;
    }


    @Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.chk_box_filter_item:
                if (null != mOnFilterSelectionListener) {
                    // selection changes are reported from onClick
                }
                break;
        }
    }

    /**
     * With no listener set, a click changes nothing; with one, the text view flips its selected
     * state, and the listener gets the state after the flip, e.g. unselected becomes selected and
     * reports true.
     */
    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.chk_box_filter_item:
                if (null != mOnFilterSelectionListener) {
                    mChkBoxFilter.setSelected(!mChkBoxFilter.isSelected());
                    mOnFilterSelectionListener.onItemSelected(mItemId, mChkBoxFilter.isSelected());
                }
                break;
        }
    }

    /**
     * Receives the bound item id and whether the entry is now selected.
     */
    public interface OnFilterSelectionListener {

        public void onItemSelected(final long itemId, final boolean isChecked);
    }
}
