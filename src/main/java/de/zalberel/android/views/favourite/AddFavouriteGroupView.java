/*
 * Shows a dialog, four fifths of the screen width and centred, where the user types a name for a
 * new favourite group. A text watcher keeps the confirm button enabled only while the trimmed
 * input is non-empty. Confirming passes the trimmed, upper-cased name to the listener set through
 * setOnGroupSelectListener, shows a toast and closes the dialog. Cancel just closes it.
 */
package de.zalberel.android.views.favourite;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import de.zalberel.android.R;

public class AddFavouriteGroupView extends Dialog implements TextWatcher, View.OnClickListener {

    private EditText mEdtAddGroup;
    private TextView mBtnAddGroupCancel;
    private TextView mBtnAddGroupConfirm;
    private Context mContext;

    /**
     * Receives the confirmed name. It is called without a null check, so it has to be set before
     * the user can confirm.
     */
    private OnGroupSelectListener mOnGroupSelectListener;

    public AddFavouriteGroupView(final Context context) {
        super(context);
        mContext = context;
        init(context);
    }

    @SuppressLint("InflateParams")
    private void init(final Context context) {
        setTitle(context.getString(R.string.new_favorite_group));
        setContentView(LayoutInflater.from(context).inflate(R.layout.dialog_add_favourite_group, null, false));
        final WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        // Integer arithmetic: a display 1080 pixels wide gives 1080 * 4 / 5 = 864 pixels for the
        // dialog.
        width = width * 4 / 5;

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = width;
        params.gravity = Gravity.CENTER;

        mEdtAddGroup = (EditText) findViewById(R.id.edt_text_add_group);
        mBtnAddGroupCancel = (TextView) findViewById(R.id.btn_add_group_cancel);
        mBtnAddGroupConfirm = (TextView) findViewById(R.id.btn_add_group_confirm);

        // Starts disabled because the field starts empty; onTextChanged turns it on once a
        // non-blank name is typed.
        mBtnAddGroupConfirm.setEnabled(false);

        mEdtAddGroup.addTextChangedListener(this);
        mBtnAddGroupCancel.setOnClickListener(this);
        mBtnAddGroupConfirm.setOnClickListener(this);

    }


    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
    }

    @Override
    public void onTextChanged(final CharSequence charSequence, final int start, final int before, final int count) {
        if (charSequence == null) {
            mBtnAddGroupConfirm.setEnabled(false);
        } else {
            // Trimming makes input of only spaces count as empty, so "   " keeps confirm disabled
            // while " a " enables it.
            final String editedName = charSequence.toString().trim();
            final boolean isEditedNameNotEmpty = !TextUtils.isEmpty(editedName);
            mBtnAddGroupConfirm.setEnabled(isEditedNameNotEmpty);
        }
    }

    @Override
    public void afterTextChanged(final Editable s) {
    }

    @Override
    public void onClick(View v) {
        final InputMethodManager systemService = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        switch (v.getId()) {
            case R.id.btn_add_group_confirm:
                // The name is normalised before it is passed on, so " work " becomes "WORK", and
                // that is also the name shown in the toast.
                final String groupName = mEdtAddGroup.getText().toString().trim().toUpperCase();
                if (groupName != null) {
                    mOnGroupSelectListener.onGroupSelected(groupName);
                    final String message = getContext().getString(R.string.favorite_saved_to_list) + " " + groupName;
                    Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                    dismiss();
                }
                break;
            case R.id.btn_add_group_cancel:
                dismiss();
                break;
            default:
                break;
        }
    }

    public void setOnGroupSelectListener(OnGroupSelectListener onGroupSelectListener) {
        mOnGroupSelectListener = onGroupSelectListener;
    }

    public interface OnGroupSelectListener {
        public abstract void onGroupSelected(String groupName);
    }

}
