package de.zalberel.android;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets the platform's own TabHost run: Robolectric's default TabHost shadow looks the tab widget
 * up in the activity, so TabHosts inside list rows or views got none.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
}
