/*
 * Fetches a GCM token, registers it for this device through ApiCallHelper, records the outcome in
 * SettingsStore, then sends a local REGISTRATION_COMPLETE broadcast. The broadcast carries no
 * extras, so receivers learn the result by reading the registered flag from SettingsStore.
 */
package de.zalberel.android.notification;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.google.android.gms.iid.InstanceID;

import de.zalberel.android.R;
import de.zalberel.android.core.App;
import de.zalberel.android.data.SettingsStore;
import de.zalberel.android.data.api.ApiCallHelper;

import org.json.JSONObject;

public class RegisterIntentService extends IntentService {
    private static final String TAG = "RegisterIntentService";
    public static final String REGISTRATION_COMPLETE = "registration_complete";

    public RegisterIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // TAG is a string constant, so every instance locks the same interned object, and
        // registration runs never overlap.
        synchronized (TAG) {
            try {
                InstanceID instance = InstanceID.getInstance(this);
                String token = instance.getToken(getString(R.string.gcm_app_id), "GCM");

                String deviceId = App.getDeviceID();
                // Without a device id the API call is skipped and the stored flag keeps its
                // previous value.
                if (!TextUtils.isEmpty(deviceId)) {
                    JSONObject response = ApiCallHelper.getInstance(this).registerDeviceForPush(deviceId, token);
                    boolean success = false;
                    // A null response, or one without a success key, leaves success false.
                    if (response != null && response.has("success")) {
                        success = response.optBoolean("success", false);
                    }
                    SettingsStore.getInstance(this).setTokenRegistered(success);
                }
            } catch (Exception e) {
                App.logError("Exception in registering to GCM", e);
                SettingsStore.getInstance(this).setTokenRegistered(false);
            }
            // This is sent after success, after failure and after caught exceptions alike, so
            // waiting screens are notified in each of these cases.
            Intent registrationComplete = new Intent(REGISTRATION_COMPLETE);
            LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
        }
    }
}
