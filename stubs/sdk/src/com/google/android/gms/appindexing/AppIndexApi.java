// Stand-in for the App Indexing AppIndexApi interface.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;

public interface AppIndexApi {

    void start(GoogleApiClient client, Action action);

    void end(GoogleApiClient client, Action action);
}
