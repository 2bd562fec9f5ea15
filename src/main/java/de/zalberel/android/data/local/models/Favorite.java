/*
 * Maps a saved favourite place to an ORMLite table with one row per poiId, holding its rating,
 * category, names, list, image and share links, coordinates and language.
 */
package de.zalberel.android.data.local.models;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import de.zalberel.android.core.Language;

@DatabaseTable
public class Favorite {

    @DatabaseField(id = true)
    public long poiId;

    @DatabaseField
    public float rating;

    @DatabaseField
    public long categoryId;

    @DatabaseField
    public String name;

    @DatabaseField
    public String group;

    @DatabaseField
    public String listName;

    @DatabaseField
    public String imageUrl;

    @DatabaseField
    public String shareUrl;

    /**
     * Stored as the enum constant's name, so reordering Language constants keeps old rows
     * readable; the column is NOT NULL, so inserting a favourite without a language fails.
     */
    @DatabaseField(dataType = DataType.ENUM_STRING, canBeNull = false)
    public Language lang;

    @DatabaseField
    public double longitude;

    @DatabaseField
    public double latitude;
}
