/*
 * Draws the header row of a favourite group: a blue horizontal strip that holds the group name and
 * one action button. setData sets the name and the mode. In editable mode the button shows an edit
 * icon and label, otherwise a share icon and label. A click on the button passes the shown name to
 * the listener's edit or share callback according to that mode, and does nothing if no listener is
 * set.
 */
package de.zalberel.android.views.favourite;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.zalberel.android.R;
import de.zalberel.android.util.UiUtils;

/**
 * A header row for a favourite group with an edit or share button.
 */

public class FavSectionItemView extends LinearLayout implements View.OnClickListener {

    private TextView mTxvSectionName;
    private TextView mTxvShareOrEdit;
    /**
     * Chooses which callback a click goes to. setEditable keeps it in step with the button's icon
     * and label.
     */
    private boolean mEditable;
    private OnEditShareGroupListener mOnEditShareGroupListener;


    public FavSectionItemView(final Context context) {
        super(context);
        init(context);
    }


    public FavSectionItemView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FavSectionItemView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }


    private void init(final Context context) {
        setOrientation(HORIZONTAL);
        UiUtils.ensureMinPaddingDp(this, 0, 0, 0, 2);
        UiUtils.ensureLayoutWidth(this, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        setBackgroundColor(context.getResources().getColor(R.color.app_blue));
        // attachToRoot is true, so the inflated children are added straight into this LinearLayout
        // and the findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.item_fav_section_view, this, true);


        mTxvSectionName = (TextView) findViewById(R.id.txv_fav_section_name);
        mTxvShareOrEdit = (TextView) findViewById(R.id.txv_fav_share_btn);

        mTxvShareOrEdit.setOnClickListener(this);


    }

    public void setData(String sectionName, boolean isEditable) {
        mTxvSectionName.setText(sectionName);
        setEditable(isEditable);
    }

    public void setEditable(boolean editable) {
        mEditable = editable;
        if (editable) {
            mTxvShareOrEdit.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_fav_edit_white, 0, 0, 0);
            mTxvShareOrEdit.setText(getContext().getString(R.string.edit));
        } else {
            mTxvShareOrEdit.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_share_white, 0, 0, 0);
            mTxvShareOrEdit.setText(getContext().getString(R.string.share));
        }
    }

    public void setOnEditShareGroupListener(OnEditShareGroupListener onEditShareGroupListener) {
        mOnEditShareGroupListener = onEditShareGroupListener;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.txv_fav_share_btn) {
            if (mOnEditShareGroupListener != null) {
                if (mEditable) {
                    // The name is read back from the label, so it is whatever setData last set.
                    mOnEditShareGroupListener.onEditGroupClicked(mTxvSectionName.getText().toString());
                } else {
                    mOnEditShareGroupListener.onShareGroupClicked(mTxvSectionName.getText().toString());
                }
            }
        }
    }

    public interface OnEditShareGroupListener {
        public abstract void onEditGroupClicked(String groupName);

        public abstract void onShareGroupClicked(String groupName);
    }

}
