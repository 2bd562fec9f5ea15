/*
 * Image reference kept Serializable so ORMLite can store it in blob columns.
 */
package de.zalberel.android.models;

import java.io.Serializable;

public class Image implements Serializable {
    public String url;
    public String alt;
    public String title;
}
