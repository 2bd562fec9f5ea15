package de.zalberel.android;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/**
 * Lets the platform's own TabSpec run with the platform's TabHost (see RealTabHost): Robolectric's
 * default TabSpec shadow keeps the indicator to itself.
 */
@Implements(TabHost.TabSpec.class)
public class RealTabSpec {
}
