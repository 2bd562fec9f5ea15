/*
 * Persistent ORMLite row for a point of interest: where it sits in a quarter, list and category,
 * plus ratings, descriptions, location, contact details, opening hours, booking data and images.
 * Maps, lists and Image values are written as serialized blobs, and the language is stored as its
 * enum name. The quarter, list and category names are stored next to their ids, so showing them
 * needs no join.
 */
package de.zalberel.android.models;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import de.zalberel.android.core.Language;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

@DatabaseTable
public class Poi implements Serializable {
    /**
     * The caller supplies the primary key; the database does not generate it.
     */
    @DatabaseField(id = true)
    public long id;
    public boolean isFavorite;
    public boolean liked;
    public long likes;
    @DatabaseField
    public long quarterId;
    @DatabaseField
    public String quarterName;
    @DatabaseField
    public long listId;
    @DatabaseField
    public String listName;
    @DatabaseField
    public int rank;
    @DatabaseField
    public long categoryId;
    @DatabaseField
    public String categoryName;
    @DatabaseField
    public float poiRating;
    /**
     * LinkedHashMap keeps the insertion order of the rating names through serialization.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    public LinkedHashMap<String, Float> namedRatings;
    @DatabaseField
    public String name;
    @DatabaseField
    public String description;
    @DatabaseField
    public String shortDescription;
    @DatabaseField
    public long tnid;
    /**
     * ENUM_STRING stores the constant's name, so renaming a Language constant breaks rows that are
     * already stored.
     */
    @DatabaseField(dataType = DataType.ENUM_STRING)
    public Language language;
    @DatabaseField
    public String shareUrl;
    @DatabaseField
    public boolean hasLocation;
    @DatabaseField
    public double latitude;
    @DatabaseField
    public double longitude;
    @DatabaseField
    public String address;
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    public HashMap<String, String> locationInfo;
    @DatabaseField
    public String website;
    @DatabaseField
    public String email;
    @DatabaseField
    public String phone;
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    public HashMap<String, String> openingHours;
    @DatabaseField
    public boolean hasBookingInfo;
    @DatabaseField
    public String bookingUrl;
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    public Image bookingImg;
    @DatabaseField
    public String bookingTitle;
    @DatabaseField
    public String bookingSubtitle;
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    public ArrayList<Image> images;
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    public Image mainImage;
}
