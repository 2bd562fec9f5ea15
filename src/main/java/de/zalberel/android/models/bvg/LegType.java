/*
 * Walking and journey leg kinds, with a case-insensitive parser for their names.
 */
package de.zalberel.android.models.bvg;

import android.text.TextUtils;

public enum LegType {
    WALK,
    JNY;

    /**
     * "walk" gives WALK; empty or unknown input gives null.
     */
    public static LegType getLegType(String type) {
        if (!TextUtils.isEmpty(type)) {
            for (LegType legType : LegType.values()) {
                if (legType.name().equalsIgnoreCase(type))
                    return legType;
            }
        }
        return null;
    }
}
