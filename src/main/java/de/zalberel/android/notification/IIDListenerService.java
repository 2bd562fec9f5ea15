/*
 * Restarts RegisterIntentService whenever the instance ID token is refreshed, so the new token
 * gets registered with the backend.
 */
package de.zalberel.android.notification;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class IIDListenerService extends InstanceIDListenerService {
    @Override
    public void onTokenRefresh() {
        Intent intent = new Intent(this, RegisterIntentService.class);
        startService(intent);
    }
}
