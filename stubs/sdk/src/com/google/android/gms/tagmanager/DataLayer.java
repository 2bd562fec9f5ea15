// Stand-in for the Tag Manager DataLayer: pushes go nowhere.
package com.google.android.gms.tagmanager;

import java.util.HashMap;
import java.util.Map;

public class DataLayer {

    DataLayer() {
    }

    public static Map<String, Object> mapOf(Object... keyValues) {
        Map<String, Object> map = new HashMap<String, Object>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /**
     * Dropped here; the real DataLayer stores the update.
     */
    public void push(Map<String, Object> update) {
    }
}
