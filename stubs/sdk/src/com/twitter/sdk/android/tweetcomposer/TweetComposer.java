// Stand-in for the Twitter TweetComposer kit: show() starts a plain share intent with text and URL.
package com.twitter.sdk.android.tweetcomposer;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import java.net.URL;

import io.fabric.sdk.android.Kit;

public class TweetComposer extends Kit {

    public static class Builder {
        private final Context mContext;
        private String mText;
        private URL mUrl;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder text(String text) {
            mText = text;
            return this;
        }

        public Builder url(URL url) {
            mUrl = url;
            return this;
        }

        public void show() {
            String text = mText == null ? "" : mText;
            if (mUrl != null) {
                text = text.isEmpty() ? mUrl.toString() : text + " " + mUrl;
            }
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, text);
            try {
                mContext.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No app can take the tweet; nothing is shown.
            }
        }
    }
}
