/*
 * Persistent ORMLite row for a list of points of interest, tied to a category through categoryId,
 * with published and promoted flags and a weight.
 */
package de.zalberel.android.models;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable
public class PoiList implements Serializable {
    @DatabaseField(id = true)
    public long id;
    @DatabaseField
    public long categoryId;
    @DatabaseField
    public String name;
    @DatabaseField
    public String description;
    /**
     * Stored as a serialized blob, so Image must stay Serializable.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    public Image image;
    @DatabaseField
    public boolean published;
    @DatabaseField
    public boolean promoted;
    @DatabaseField
    public String shareUrl;
    @DatabaseField
    public int weight;
}
