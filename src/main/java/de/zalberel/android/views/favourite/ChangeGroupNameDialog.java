/*
 * Shows a title-less, full-width dialog for renaming a favourite group. The caller sets the
 * current name with setDefaultName and a listener with setOnNameChangeListener. The OK button is
 * enabled only while the trimmed text is non-empty and differs from that default name. Confirming
 * passes the trimmed, upper-cased text to the listener, if one is set, and closes the dialog,
 * while cancel just closes it.
 */
package de.zalberel.android.views.favourite;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import de.zalberel.android.R;

/**
 * A dialog for renaming a favourite group.
 */

public class ChangeGroupNameDialog extends Dialog implements View.OnClickListener, TextWatcher {

    private EditText mEdtGroupName;
    private OnNameChangeListener mOnNameChangeListener;
    private String mDefaultName;
    private TextView mTxvOk;


    /**
     * Receives the new group name when the user confirms.
     */
    public interface OnNameChangeListener {
        public void onNameChanged(String groupName);
    }

    public ChangeGroupNameDialog(final Context context) {
        super(context);

        init();
    }

    private void init() {
        // requestFeature has to run before setContentView; a window rejects feature requests once
        // content has been added.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_change_group_name);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        mTxvOk = (TextView) findViewById(R.id.txv_change_name_ok);
        TextView txvCancel = (TextView) findViewById(R.id.txv_change_name_cancel);
        mEdtGroupName = (EditText) findViewById(R.id.edt_change_group_name);
        mEdtGroupName.addTextChangedListener(this);

        mTxvOk.setOnClickListener(this);
        txvCancel.setOnClickListener(this);

    }

    public void setDefaultName(String defaultName) {
        // The default is stored before setText because setText fires onTextChanged, which compares
        // against it. In this order the unchanged name leaves OK disabled.
        mDefaultName = defaultName;
        mEdtGroupName.setText(mDefaultName);
    }

    public void setOnNameChangeListener(OnNameChangeListener onNameChangeListener) {
        mOnNameChangeListener = onNameChangeListener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txv_change_name_ok:
                if (mOnNameChangeListener != null) {
                    // The listener gets the normalised name, so " trips " becomes "TRIPS".
                    mOnNameChangeListener.onNameChanged(mEdtGroupName.getText().toString().trim().toUpperCase());
                }
                dismiss();
                break;
            case R.id.txv_change_name_cancel:
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
    }

    @Override
    public void onTextChanged(final CharSequence charSequence, final int start, final int before, final int count) {
        if (charSequence == null) {
            mTxvOk.setEnabled(false);
        } else {
            final String editedName = charSequence.toString().trim();
            final boolean isEditedNameNotEmpty = !TextUtils.isEmpty(editedName);
            // The trimmed text is compared case-sensitively, so with a default of "HOME" the text
            // "HOME " keeps OK disabled while "home" enables it. With no default name set, OK
            // stays disabled.
            final boolean isEditedNameChanged = mDefaultName != null && !mDefaultName.equals(editedName);
            mTxvOk.setEnabled(isEditedNameNotEmpty && isEditedNameChanged);
        }
    }

    @Override
    public void afterTextChanged(final Editable s) {
    }

}
