/*
 * Dialog that lists the share targets usable on this device and hands a ShareModel to whichever
 * one the user taps. When its view is created it keeps each ShareType whose provider reports
 * itself installed, in enum declaration order, and it reads the model from the fragment arguments,
 * so callers must set an arguments Bundle. Tapping a row runs that provider's share but leaves the
 * dialog open; only the OK text dismisses it.
 */
package de.zalberel.android.share;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.zalberel.android.R;

public class ShareDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Argument key under which the caller puts the Serializable ShareModel.
     */
    public static final String KEY_SHARE_MODEL = "share_model";
    private ShareOptionsAdapter mAdapter;
    private ShareModel mShareModel;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_share_dialog, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getDialog().setTitle(getString(R.string.share_via));
        ListView listView = (ListView)view.findViewById(R.id.list_view_share_options);
        TextView txvOk = (TextView)view.findViewById(R.id.txv_share_ok);
        mAdapter = new ShareOptionsAdapter(getActivity());
        // Targets whose app is not installed never enter the adapter, so row positions index only
        // the installed subset.
        for (ShareType type : ShareType.values()) {
            if (type.getShareProvider().isInstalled(getActivity())) {
                mAdapter.add(type);
            }
        }
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        txvOk.setOnClickListener(this);
        Bundle bundle = getArguments();
        // Without a model under the key, mShareModel stays null and later row taps do nothing.
        if (bundle.getSerializable(KEY_SHARE_MODEL) != null) {
            mShareModel = (ShareModel)bundle.getSerializable(KEY_SHARE_MODEL);
        }
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        switch (parent.getId()) {
            case R.id.list_view_share_options:
                final ShareType shareType = mAdapter.getItem(position);
                // Sharing does not dismiss the dialog, so the user can share to several targets
                // before pressing OK.
                if (mShareModel != null) {
                    shareType.getShareProvider().share(getActivity(), mShareModel);
                }
                break;
        }
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.txv_share_ok:
                dismiss();
                break;
        }
    }

    /**
     * Turns each ShareType into a row showing its label and icon, reusing recycled rows through a
     * tag-stored holder.
     */
    private class ShareOptionsAdapter extends ArrayAdapter<ShareType> {

        private final Context mContext;

        private ShareOptionsAdapter(Context context) {
            super(context, R.layout.view_share_option_item);
            mContext = context;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            // Views are inflated only when no recycled row is offered; the holder stored in the
            // tag lets reused rows skip the findViewById lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_share_option_item, parent, false);
                ViewHolder holder = new ViewHolder();
                holder.mTxvShare = (TextView)convertView.findViewById(R.id.txv_share_option);
                holder.mImvShare = (ImageView)convertView.findViewById(R.id.imv_share_option);
                convertView.setTag(holder);
            }
            ViewHolder holder = (ViewHolder)convertView.getTag();
            ShareType shareType = getItem(position);
            // The label is resolved from the type's string resource through the context passed at
            // construction.
            holder.mTxvShare.setText(mContext.getString(shareType.getStringResId()));
            holder.mImvShare.setImageResource(shareType.getDrawableResId());
            return convertView;
        }

        private class ViewHolder {
            private TextView mTxvShare;
            private ImageView mImvShare;
        }
    }
}
