// Stand-in for the App Indexing Action: accepted, nothing is sent.
package com.google.android.gms.appindexing;

import android.net.Uri;

public final class Action {

    public static final String TYPE_VIEW = "http://schema.org/ViewAction";

    private Action() {
    }

    public static Action newAction(String type, String name, Uri url) {
        return new Action();
    }
}
