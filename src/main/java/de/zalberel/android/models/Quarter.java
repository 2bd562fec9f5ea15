/*
 * Persistent ORMLite row for a quarter: a caller-supplied id, a name and a weight.
 */
package de.zalberel.android.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class Quarter {
    @DatabaseField(id = true)
    public long id;
    @DatabaseField
    public String name;
    @DatabaseField
    public int weight;
}
