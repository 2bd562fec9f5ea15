/*
 * Flattened ORMLite row for searching points of interest locally. It holds only the fields a
 * result entry shows, plus the category and quarter ids and the coordinates. Unlike most other
 * models here, it is not Serializable.
 */
package de.zalberel.android.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class PoiSearchItem {
    @DatabaseField(id = true)
    public long id;
    /**
     * name, categoryName, listName and quarterName are indexed, so lookups on these text columns
     * avoid a full table scan.
     */
    @DatabaseField(index = true)
    public String name;
    @DatabaseField
    public long categoryId;
    @DatabaseField(index = true)
    public String categoryName;
    @DatabaseField(index = true)
    public String listName;
    @DatabaseField
    public float rating;
    @DatabaseField
    public String imageUrl;
    @DatabaseField
    public long quarterId;
    @DatabaseField(index = true)
    public String quarterName;
    @DatabaseField
    public double latitude;
    @DatabaseField
    public double longitude;
    @DatabaseField
    public boolean hasLocation;
}
