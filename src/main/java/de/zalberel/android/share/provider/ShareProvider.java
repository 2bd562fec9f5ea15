/*
 * Contract for a share target: share launches it from an Activity, and isInstalled reports whether
 * it is available.
 */
package de.zalberel.android.share.provider;

import android.app.Activity;
import android.content.Context;

import de.zalberel.android.share.ShareModel;

public interface ShareProvider {

    void share(Activity activity, ShareModel shareModel);

    boolean isInstalled(Context context);
}
