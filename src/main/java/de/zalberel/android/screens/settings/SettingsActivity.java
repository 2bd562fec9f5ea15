/*
 * Settings screen that loads the stored preferences into its switches, its language radio group
 * and its offline-package entry, then writes each user change back to SettingsStore. In onCreate
 * the listeners are attached only after the initial values are set, so filling in stored state
 * neither writes it back nor triggers the language restart. Choosing a language stores it and then
 * replaces this activity with a fresh instance, which reads the new value in onCreate. Deleting
 * favourites goes through a confirmation dialog before the data provider is called.
 */
package de.zalberel.android.screens.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import de.zalberel.android.R;
import de.zalberel.android.core.App;
import de.zalberel.android.core.BaseActivity;
import de.zalberel.android.core.Language;
import de.zalberel.android.data.DataManager;
import de.zalberel.android.data.DataProvider;
import de.zalberel.android.data.SettingsStore;
import de.zalberel.android.sidemenu.Menu;
import de.zalberel.android.util.NavUtils;
import de.zalberel.android.util.UiUtils;

public class SettingsActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,
        RadioGroup.OnCheckedChangeListener {

    private RadioGroup mRadioGroupLanguage;
    private SettingsStore mSettingsStore;
    private TextView mTxvChangeLanguage;
    /**
     * Read once in onCreate; it decides which screen the load-packet entry opens.
     */
    private boolean mIsOfflineInstalled;
    private DataProvider mDataProvider;

    @Override
    protected String getScreenName() {
        return "Settings";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        TextView txvLoadPacket = (TextView) findViewById(R.id.txv_settings_load_packet);
        mTxvChangeLanguage = (TextView) findViewById(R.id.txv_change_language);
        TextView txvAllFavDelete = (TextView) findViewById(R.id.txv_all_fav_delete);

        Switch switchIvwMeasurement = (Switch) findViewById(R.id.switch_ivw_measurement);
        mRadioGroupLanguage = (RadioGroup) findViewById(R.id.radio_group_languages);
        TextView txvDownloadInfo = (TextView) findViewById(R.id.txv_download_info);
        Switch switchNotifications = (Switch) findViewById(R.id.switch_notifications);

        txvLoadPacket.setOnClickListener(this);
        mTxvChangeLanguage.setOnClickListener(this);
        txvAllFavDelete.setOnClickListener(this);
        mSettingsStore = SettingsStore.getInstance(this);
        mDataProvider = DataManager.getInstance(this).getDataProvider();
        // checking all switches
        switchIvwMeasurement.setChecked(mSettingsStore.isAnalyticsEnabled());
        switchNotifications.setChecked(mSettingsStore.isPushEnabled());
        // Any value other than GERMAN, including a missing one, falls to the English branch.
        // Compound drawables come back as left, top, right, bottom, so index 2 keeps the existing
        // right-hand arrow while the flag on the left is replaced.
        Language language = mSettingsStore.getLanguage();
        if (language == Language.GERMAN) {
            mRadioGroupLanguage.check(R.id.radio_btn_de);
            mTxvChangeLanguage.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_settings_lang_de), null,
                    mTxvChangeLanguage.getCompoundDrawables()[2], null);
        } else {
            mRadioGroupLanguage.check(R.id.radio_btn_en);
            mTxvChangeLanguage.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_settings_lang_en), null,
                    mTxvChangeLanguage.getCompoundDrawables()[2], null);

        }

        // These must stay after the setChecked and check calls above; otherwise check() would fire
        // the radio handler, which finishes and restarts the activity, and that would loop on
        // every creation.
        switchIvwMeasurement.setOnCheckedChangeListener(this);
        switchNotifications.setOnCheckedChangeListener(this);
        mRadioGroupLanguage.setOnCheckedChangeListener(this);

        //checking whether the offline data is already installed, if yes change the text to offline settings else keep it as
        // load Packet
        if (SettingsStore.getInstance(this).isOfflineDataInstalled()) {
            mIsOfflineInstalled = true;
            txvLoadPacket.setText(getString(R.string.offline_setting));
            txvDownloadInfo.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.txv_settings_load_packet:
                // Uses the flag captured in onCreate rather than reading the store again.
                if (mIsOfflineInstalled) {
                    NavUtils.openScreen(SettingsActivity.this, Menu.OFFLINE_SETTINGS);
                } else {
                    NavUtils.openScreen(SettingsActivity.this, Menu.LOAD_OFFLINE_PACKET);
                }
                break;
            case R.id.txv_change_language:
                // Toggles the language list open or closed and swaps the right-hand arrow to
                // match; index 0 keeps the current flag icon on the left.
                if (mRadioGroupLanguage.getVisibility() == View.VISIBLE) {
                    mRadioGroupLanguage.setVisibility(View.GONE);
                    mTxvChangeLanguage.setCompoundDrawablesWithIntrinsicBounds(mTxvChangeLanguage.getCompoundDrawables()[0],
                            null,
                            getResources()
                                    .getDrawable(R.drawable.ic_arrow_down), null);
                } else {
                    mRadioGroupLanguage.setVisibility(View.VISIBLE);
                    mTxvChangeLanguage.setCompoundDrawablesWithIntrinsicBounds(mTxvChangeLanguage.getCompoundDrawables()[0],
                            null,
                            getResources()
                                    .getDrawable(R.drawable.ic_arrow_up), null);
                }
                break;
            case R.id.txv_all_fav_delete:
                clearFavorites();
                break;
        }
    }

    @Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        // Each switch writes straight through to its own store key, with no confirmation and no
        // restart.
        switch (buttonView.getId()) {
            case R.id.switch_notifications:
                mSettingsStore.setPushEnabled(isChecked);
                break;
            case R.id.switch_ivw_measurement:
                mSettingsStore.setAnalyticsEnabled(isChecked);
                break;
        }
    }

    /**
     * Favourites are cleared only when the user confirms. If clearAllFavorites throws, the error
     * is logged and the success alert is skipped, because the alert comes after the call inside
     * the try.
     */
    private void clearFavorites() {
        UiUtils.showConfirmationDialog(this, getString(R.string.sure_to_delete_fav), new UiUtils.ConfirmCallback() {
            @Override
            public void onConfirmResult(final boolean yes) {
                if (yes) {
                    try {
                        mDataProvider.clearAllFavorites();
                        UiUtils.showAlertDialog(SettingsActivity.this, getString(R.string.favourites_deleted), null);
                    } catch (Exception e) {
                        App.logError("Error in deleting favourites ", e);
                    }
                }
            }
        });
    }

    /**
     * Every checked change in the language group ends in the restart below, even for an id that
     * neither case matches. The flag update here happens before finish, so the new instance is
     * what the user ends up seeing.
     */
    @Override
    public void onCheckedChanged(final RadioGroup group, final int checkedId) {
        if (group.getId() == R.id.radio_group_languages) {
            switch (checkedId) {
                case R.id.radio_btn_en:
                    mSettingsStore.setLanguage(Language.ENGLISH);
                    mTxvChangeLanguage.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_settings_lang_en),
                            null, mTxvChangeLanguage.getCompoundDrawables()[2], null);
                    break;
                case R.id.radio_btn_de:
                    mSettingsStore.setLanguage(Language.GERMAN);
                    mTxvChangeLanguage.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_settings_lang_de),
                            null, mTxvChangeLanguage.getCompoundDrawables()[2], null);
                    break;
            }
            // The new instance reads the saved language in onCreate and checks the matching button
            // before the listener is attached, so the restart does not fire this handler again.
            finish();
            startActivity(new Intent(this, SettingsActivity.class));
        }
    }
}
