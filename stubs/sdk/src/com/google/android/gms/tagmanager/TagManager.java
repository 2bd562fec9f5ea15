// Stand-in for the Tag Manager (only for EventTracker to compile; nothing starts it).
package com.google.android.gms.tagmanager;

import android.content.Context;

public class TagManager {

    private final DataLayer mDataLayer = new DataLayer();

    private TagManager() {
    }

    public static TagManager getInstance(Context context) {
        return new TagManager();
    }

    public DataLayer getDataLayer() {
        return mDataLayer;
    }
}
