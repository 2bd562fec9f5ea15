package de.zalberel.android.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import de.zalberel.android.core.App;

import java.util.ArrayList;
import java.util.List;

/**
 * Supplies the device position from the GPS and network providers. Updates arrive on the main
 * thread and run while a listener waits for them or while monitoring is on.
 */
public class PositionManager implements LocationListener {

    private static final long MIN_UPDATE_TIME = 5000L;
    private static final float MIN_UPDATE_DISTANCE = 10f;
    /**
     * Fixes closer together in time than this are compared by accuracy, others by age.
     */
    private static final long SIGNIFICANT_TIME = 2 * 60 * 1000L;
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final LocationManager mLocationManager;
    private final List<PositionListener> mListeners = new ArrayList<>();
    private Location mBestLocation;
    private boolean mMonitoring;
    private boolean mUpdatesRunning;

    public PositionManager(Context context) {
        mLocationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Returns the best position known now, or null. The listener then gets each new position
     * for as long as its onLocationUpdated returns true.
     */
    public Location requestPosition(PositionListener listener) {
        for (String provider : PROVIDERS) {
            try {
                updateBestLocation(mLocationManager.getLastKnownLocation(provider));
            } catch (RuntimeException e) {
                // Provider missing or not permitted.
            }
        }
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
        startUpdates();
        return mBestLocation;
    }

    public void cancelRequest(PositionListener listener) {
        mListeners.remove(listener);
        stopUpdatesIfUnused();
    }

    /**
     * Keeps updates running without listeners, so later requests get a fresh position.
     */
    public void startMonitoring() {
        mMonitoring = true;
        startUpdates();
    }

    public void stopMonitoring() {
        mMonitoring = false;
        stopUpdatesIfUnused();
    }

    private void startUpdates() {
        if (mUpdatesRunning) {
            return;
        }
        for (String provider : PROVIDERS) {
            try {
                mLocationManager.requestLocationUpdates(provider, MIN_UPDATE_TIME, MIN_UPDATE_DISTANCE, this, Looper.getMainLooper());
                mUpdatesRunning = true;
            } catch (RuntimeException e) {
                App.logError("Location provider not available: " + provider, e);
            }
        }
    }

    private void stopUpdatesIfUnused() {
        if (mUpdatesRunning && !mMonitoring && mListeners.isEmpty()) {
            mLocationManager.removeUpdates(this);
            mUpdatesRunning = false;
        }
    }

    private void updateBestLocation(Location location) {
        if (location == null) {
            return;
        }
        if (mBestLocation == null) {
            mBestLocation = location;
            return;
        }
        long timeDelta = location.getTime() - mBestLocation.getTime();
        if (timeDelta > SIGNIFICANT_TIME
                || (timeDelta > -SIGNIFICANT_TIME && location.getAccuracy() <= mBestLocation.getAccuracy())
                || (timeDelta > 0 && location.getProvider().equals(mBestLocation.getProvider()))) {
            mBestLocation = location;
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        updateBestLocation(location);
        // A copy, because listeners may request or cancel while being called.
        for (PositionListener listener : new ArrayList<>(mListeners)) {
            if (mListeners.contains(listener) && !listener.onLocationUpdated(mBestLocation)) {
                mListeners.remove(listener);
            }
        }
        stopUpdatesIfUnused();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    public interface PositionListener {
        /**
         * @return true to keep receiving updates, false to stop
         */
        boolean onLocationUpdated(Location location);
    }
}
