/*
 * ORMLite table row pairing an indexed url with a local path and the ETag and Last-Modified header
 * strings stored next to it; the database generates id.
 */
package de.zalberel.android.data.offline.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class ImageFile {

    @SuppressWarnings("unused")
    @DatabaseField(generatedId = true)
    public long id;

    @DatabaseField(index = true)
    public String url;

    @DatabaseField
    public String path;

    @DatabaseField
    public String eTagHeader;

    @DatabaseField
    public String lastModifiedHeader;
}
