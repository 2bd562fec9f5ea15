/*
 * Starts an activity either from an intent that EntityResolver builds out of arbitrary data or
 * from a ready intent, and does nothing when there is no intent.
 */
package de.zalberel.android.util;

import android.content.Context;
import android.content.Intent;

public class NavUtils {

    public static void openScreen(Context context, Object startData) {
        Intent i = EntityResolver.resolveIntent(context, startData);
        if (null != i) {
            context.startActivity(i);
        }
    }

    public static void openScreen(Context context, Intent intent) {
        if (null != intent && null != context) {
            context.startActivity(intent);
        }
    }
}
