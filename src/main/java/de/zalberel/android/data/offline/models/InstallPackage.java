/*
 * ORMLite table of packages keyed by a string id, with the three constants as the known ids.
 * ModelParser.parseInstallPackage fills every field from JSON; timestamp and url may not be null.
 */
package de.zalberel.android.data.offline.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.joda.time.DateTime;

@DatabaseTable
public class InstallPackage {

    public static final String PACKAGE_ID_DATA = "data";
    public static final String PACKAGE_ID_IMAGES = "images";
    public static final String PACKAGE_ID_MAP = "map";

    @DatabaseField(id = true)
    public String id;

    @DatabaseField(canBeNull = false)
    public DateTime timestamp;

    @DatabaseField(canBeNull = false)
    public String url;

    @DatabaseField(defaultValue = "0")
    public long size;
}
