// Stand-in for the Facebook ShareContent base type.
package com.facebook.share.model;

import android.net.Uri;

public abstract class ShareContent {

    private final Uri mContentUrl;

    protected ShareContent(Uri contentUrl) {
        mContentUrl = contentUrl;
    }

    public Uri getContentUrl() {
        return mContentUrl;
    }
}
