// Stand-in for the Pinterest PinIt button: doPinIt starts a plain share intent with the pin.
package com.pinterest.pinit;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

public class PinIt {

    public static final String EXTRA_IMAGE_URL = "com.pinterest.pinit.IMAGE_URL";

    private String mUrl;
    private String mImageUrl;
    private String mDescription;
    private PinItListener mListener;

    public static void setPartnerId(String partnerId) {
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public void setListener(PinItListener listener) {
        mListener = listener;
    }

    /**
     * Sends a plain text share instead of the Pinterest pin flow; onComplete(true) only means an
     * activity started.
     */
    public void doPinIt(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, mUrl);
        intent.putExtra(Intent.EXTRA_SUBJECT, mDescription);
        intent.putExtra(EXTRA_IMAGE_URL, mImageUrl);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            if (mListener != null) {
                mListener.onException(e);
            }
            return;
        }
        if (mListener != null) {
            mListener.onComplete(true);
        }
    }
}
