/*
 * Serializable container for the content to share, passed to the dialog through its arguments.
 */
package de.zalberel.android.share;

import java.io.Serializable;

public class ShareModel implements Serializable {
    public String mTitle;
    public String mEmailSubject;
    public String mText;
    public String mLink;
    public String mImageUrl;
}
