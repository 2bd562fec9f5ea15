/*
 * ORMLite row recording whether one place is liked, keyed by poiId so each place has at most one
 * row, with its language stored by name.
 */
package de.zalberel.android.data.local.models;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import de.zalberel.android.core.Language;

@DatabaseTable
public class LikeSync {

    @DatabaseField(id = true)
    public long poiId;

    @DatabaseField
    public boolean liked;

    @DatabaseField(dataType = DataType.ENUM_STRING)
    public Language language;

    @DatabaseField
    public long tnid;
}
