/*
 * Serializable trip made of a list of legs, with start and end times that may be null.
 */
package de.zalberel.android.models.bvg;

import android.support.annotation.Nullable;

import java.io.Serializable;
import java.util.List;

import org.joda.time.DateTime;

public class Trip implements Serializable {
    @Nullable
    public DateTime startDate;
    @Nullable
    public DateTime endDate;
    public List<Leg> legList;
}
