/*
 * Serializable journey segment with a category, type and name, plus origin and destination times,
 * coordinates and names; the Joda DateTime values serialize with it.
 */
package de.zalberel.android.models.bvg;

import java.io.Serializable;

import org.joda.time.DateTime;

public class Leg implements Serializable {
    public LegCat category;
    public DateTime dateTimeOrigin;
    public DateTime dateTimeDest;
    public double latOrigin;
    public double longOrigin;
    public double latDest;
    public double longDest;
    public String nameOrigin;
    public String nameDest;
    public String name;
    public LegType type;
}
