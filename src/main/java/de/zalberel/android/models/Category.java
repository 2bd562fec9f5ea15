/*
 * Persistent ORMLite row for a category. Its image and icon are stored as serialized blobs, next
 * to the name, description, weight and share link.
 */
package de.zalberel.android.models;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable
public class Category implements Serializable {
    /**
     * The caller supplies the primary key; the database does not generate it.
     */
    @DatabaseField(id = true)
    public long id;
    @DatabaseField
    public String name;
    @DatabaseField
    public String description;
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    public Image image;
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    public Image icon;
    @DatabaseField
    public int weight;
    @DatabaseField
    public String shareUrl;
}
