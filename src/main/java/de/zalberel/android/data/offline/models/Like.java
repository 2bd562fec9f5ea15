/*
 * ORMLite row keyed by poiId, one per poi, holding a liked flag and a likes count.
 */
package de.zalberel.android.data.offline.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class Like {

    @DatabaseField(id = true)
    public long poiId;

    @DatabaseField
    public boolean liked;

    @DatabaseField
    public long likes;
}
