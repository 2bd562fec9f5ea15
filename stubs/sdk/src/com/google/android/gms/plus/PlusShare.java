// Stand-in for Google+ PlusShare: builds a plain ACTION_SEND intent with the text and URL.
package com.google.android.gms.plus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class PlusShare {

    public static final String EXTRA_CONTENT_URL = "com.google.android.apps.plus.CONTENT_URL";

    private PlusShare() {
    }

    public static class Builder {
        private final Intent mIntent = new Intent(Intent.ACTION_SEND);

        /**
         * Ignores the activity, and the intent names no app; the real builder targets the Google+
         * app.
         */
        public Builder(Activity activity) {
        }

        public Builder setContentUrl(Uri url) {
            mIntent.putExtra(EXTRA_CONTENT_URL, url);
            return this;
        }

        public Builder setText(CharSequence text) {
            mIntent.putExtra(Intent.EXTRA_TEXT, text);
            return this;
        }

        public Builder setType(String type) {
            mIntent.setType(type);
            return this;
        }

        public Intent getIntent() {
            return new Intent(mIntent);
        }
    }
}
