/*
 * Combines device orientation from OrientationManager with location fixes from PositionManager to
 * report the rotation and distance towards a target to a listener once per second on the main
 * thread. start() begins sensor and position monitoring and seeds the last known location, while
 * setTargetLocation() starts the periodic Updater, which reschedules itself only while a target is
 * set. Each tick tells the listener whether both locations are known and, if so, passes the
 * rotation and distance. stop() ends monitoring and cancels pending ticks.
 */
package de.zalberel.android.util;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

public class Compass implements PositionManager.PositionListener {

    private static final long UPDATE_INTERVAL = 1000;

    private final Context mContext;
    private final OrientationManager mOrientationManager;
    private final PositionManager mPositionManager;
    private final Handler mHandler;
    private final Updater mUpdater;
    private CompassListener mCompassListener;
    private Location mTargetLocation;
    private Location mLocation;

    public Compass(Context context) {
        // The application context is stored and used for both the sensor start and stop calls, so
        // both calls receive the same context.
        mContext = context.getApplicationContext();
        mOrientationManager = new OrientationManager();
        mPositionManager = new PositionManager(context);
        mUpdater = new Updater();
        // Bound to the main looper, so update() and every listener callback run on the UI thread,
        // whichever thread posts.
        mHandler = new Handler(Looper.getMainLooper());
    }

    public void setCompassListener(CompassListener compassListener) {
        mCompassListener = compassListener;
    }

    @Override
    public boolean onLocationUpdated(Location location) {
        // Only caches the fix; the listener sees it on the next Updater tick.
        mLocation = location;
        return true;
    }

    private void notifyListener(boolean available) {
        if (mCompassListener != null) {
            mCompassListener.onUpdateDataAvailable(available);
        }
    }

    private void notifyListener(float rotation, float distance) {
        if (mCompassListener != null) {
            mCompassListener.onUpdateData(rotation, distance);
        }
    }

    private void update() {
        Location myLoc = mLocation;
        if (    mTargetLocation != null &&
                myLoc != null) {

            notifyListener(true);

            /** Update orientation information */
            int[] orientation = new int[3];
            mOrientationManager.getOrientation(orientation);

            int azimuth = orientation[0];

            // Bearing minus azimuth gives the turn relative to where the device faces, e.g.
            // bearing 90 and azimuth 30 gives 60; no wrapping is applied, so bearing -170 and
            // azimuth 170 gives -340.
            float rotationTowardsTarget = myLoc.bearingTo(mTargetLocation) - azimuth;
            float distance = mTargetLocation.distanceTo(myLoc);

            notifyListener(rotationTowardsTarget, distance);
        } else {
            notifyListener(false);
        }
    }

    public void start() {
        mOrientationManager.startSensorMonitoring(mContext);
        mPositionManager.startMonitoring();
        mLocation = mPositionManager.requestPosition(this);
    }

    public void stop() {
        mOrientationManager.stopSensorMonitoring(mContext);
        mPositionManager.cancelRequest(this);
        mPositionManager.stopMonitoring();
        mHandler.removeCallbacks(mUpdater);
    }

    public void setTargetLocation(Location targetLocation) {
        // Pending ticks are removed first so that replacing the target never leaves two Updater
        // chains running.
        mHandler.removeCallbacks(mUpdater);
        mTargetLocation = targetLocation;
        if (mTargetLocation != null) {
            mHandler.post(mUpdater);
        }
    }

    private class Updater implements Runnable {
        @Override
        public void run() {
            // Checking the target on each run ends the chain once the target is cleared to null,
            // even if a tick was already queued.
            if (mTargetLocation != null) {
                update();
                mHandler.postDelayed(this, UPDATE_INTERVAL);
            }
        }
    }

    public interface CompassListener {
        void onUpdateDataAvailable(boolean available);
        void onUpdateData(float rotationTowardsTarget, float distance);
    }
}
