/*
 * Shows the offline-use settings: one switch that chooses between offline and online data, and a
 * button that deletes the downloaded offline package. The switch shows the inverse of the online
 * flag held by SettingsStore, and each toggle is written back to the store right away. Deleting
 * asks for confirmation first, then deletes through DataManager and closes the screen.
 */
package de.zalberel.android.screens.download;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;

import de.zalberel.android.R;
import de.zalberel.android.core.App;
import de.zalberel.android.core.BaseActivity;
import de.zalberel.android.data.DataManager;
import de.zalberel.android.data.SettingsStore;
import de.zalberel.android.util.UiUtils;

public class OfflineSettingsActivity extends BaseActivity implements Switch.OnCheckedChangeListener
                                                                     , View.OnClickListener
{
	/**
	 * Built once when the class loads; the font tag colours only the middle digits, so the logo
	 * gets two colours inside one TextView.
	 */
	private static final Spanned LOGO_TEXT = Html.fromHtml("top<font color=\"#fc8f01\">10</font>berlin");

	private SettingsStore mSettingsStore;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_offline_settings);

		TextView txvTop10 = (TextView) findViewById(R.id.txv_top_10_logo);
		txvTop10.setTypeface(UiUtils.getZektonTypeFace(this));
		txvTop10.setText(LOGO_TEXT);

		Switch switchUseOffline = (Switch) findViewById(R.id.switch_app_offline_use);
		ImageButton imbDeletePackage = (ImageButton) findViewById(R.id.img_btn_delete_package);

		// Fetched before the switch is set up, because both the initial switch state and later
		// toggles go through this store.
		mSettingsStore = SettingsStore.getInstance(this);

		// the switch is "on" when offline use is active
		switchUseOffline.setChecked(!mSettingsStore.isOnlineEnabled());
		// The listener is attached after setChecked, so setting the initial state does not call
		// onCheckedChanged and write the same value back.
		switchUseOffline.setOnCheckedChangeListener(this);
		imbDeletePackage.setOnClickListener(this);

		App.trackScreenView("Offline Settings");
	}

	@Override
	protected String getScreenName()
	{
		return "Offline Settings";
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		// Dispatch is by view id; only the offline switch is handled, and any other id is ignored.
		switch (buttonView.getId())
		{
			case R.id.switch_app_offline_use:
				// Negated because the switch means offline use: checked true stores online enabled
				// false, and unchecked stores true.
				mSettingsStore.setOnlineEnabled(!isChecked);
				break;
		}
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.img_btn_delete_package:
				// show confirmation dialog
				UiUtils.showConfirmationDialog(this
									 , getString(R.string.confirm_data_delete)
									 , new UiUtils.ConfirmCallback()
									 {
                                     @Override
                                     public void onConfirmResult(boolean yes)
                                     {
                                         if (yes)
                                         {
                                             // Runs only on a confirmed yes; answering no leaves
                                             // the data and keeps the screen open.
                                             DataManager.getInstance(OfflineSettingsActivity.this).deleteOfflineData();
                                             // Closes the screen once the offline data is gone.
                                             finish();
                                         }
                                     }
                                 });
				break;
		}
	}
}
