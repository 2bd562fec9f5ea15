/*
 * Shows a splash layout, then opens HomeActivity by one of two paths. If the settings report no
 * registered token and Google Play services are available, onCreate starts RegisterIntentService
 * and waits for its REGISTRATION_COMPLETE local broadcast, whose receiver posts the shared Trigger
 * to the main-thread handler. Otherwise the same Trigger is posted with a 3000 ms delay. onDestroy
 * unregisters the receiver and removes any pending Trigger, so a Trigger still waiting in the
 * handler does not open HomeActivity after the activity is destroyed.
 */
package de.zalberel.android.screens;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import de.zalberel.android.R;
import de.zalberel.android.data.SettingsStore;
import de.zalberel.android.notification.RegisterIntentService;
import de.zalberel.android.screens.home.HomeActivity;

public class SplashActivity extends AppCompatActivity {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable mRunnable;
    private RegisterBroadcastReceiver mBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it is in place before the content view is
        // inflated.
        setTheme(R.style.Theme_AppCompat_Light_NoActionBar);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // One Trigger instance serves both paths, which lets onDestroy cancel it with a single
        // removeCallbacks call.
        mRunnable = new Trigger(new Intent(this, HomeActivity.class), this);
        mBroadcastReceiver = new RegisterBroadcastReceiver();
        // Registered until onDestroy, so the broadcast also arrives while the splash is paused.
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver,
                new IntentFilter(RegisterIntentService.REGISTRATION_COMPLETE));
        if (!SettingsStore.getInstance(this).isTokenRegistered() && isGooglePlayServicesInstalled()) {
            Intent registerIntent = new Intent(this, RegisterIntentService.class);
            startService(registerIntent);
            // wait for registration broadcast
        } else {
            // Reached when a token is already registered or Play services are unavailable;
            // HomeActivity then opens after three seconds.
            mHandler.postDelayed(mRunnable, 3000);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
        mHandler.removeCallbacks(mRunnable);
    }

    /**
     * Returns true only for ConnectionResult.SUCCESS. Any other result returns false, and a
     * user-recoverable error also shows the Play services error dialog with request code 1000.
     */
    private boolean isGooglePlayServicesInstalled() {
        boolean installed;
        final int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (result != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(result)) {
                GooglePlayServicesUtil.getErrorDialog(result, this, 1000).show();
            }
            installed = false;
        } else {
            installed = true;
        }
        return installed;
    }

    private static class Trigger implements Runnable {
        private final Intent mIntent;
        private final Context mContext;

        private Trigger(Intent intent, Context context) {
            this.mIntent = intent;
            this.mContext = context;
        }

        @Override
        public void run() {
            mContext.startActivity(mIntent);
        }
    }

    private class RegisterBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Posting to the main-looper handler instead of starting the activity here keeps the
            // launch where onDestroy's removeCallbacks can still drop it before it runs.
            mHandler.post(mRunnable);
        }
    }
}
