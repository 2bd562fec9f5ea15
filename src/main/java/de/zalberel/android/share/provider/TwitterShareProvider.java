/*
 * Opens the Twitter tweet composer prefilled with the ShareModel's title and link. The
 * TweetComposer kit is registered with Fabric on the first share of each provider instance.
 */
package de.zalberel.android.share.provider;

import android.app.Activity;
import android.content.Context;

import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import de.zalberel.android.core.App;
import de.zalberel.android.share.ShareModel;

import io.fabric.sdk.android.Fabric;

import java.net.MalformedURLException;
import java.net.URL;

public class TwitterShareProvider implements ShareProvider {

    /**
     * Guards Fabric.with so each instance registers the kit only once.
     */
    private boolean mIsFabricInitialized;

    @Override
    public void share(Activity activity, ShareModel shareModel) {
        // Fabric must be set up before the TweetComposer.Builder is used below.
        confirmInitialization(activity);

        // new URL parses the link. A malformed link is only logged, and no composer appears.
        try {
            TweetComposer.Builder builder = new TweetComposer.Builder(activity)
                    .text(shareModel.mTitle)
                    .url(new URL(shareModel.mLink));

            builder.show();
        } catch (MalformedURLException e) {
            App.logError("Invalid url", e);
        }
    }

    private void confirmInitialization(Context context) {
        if (!mIsFabricInitialized) {
            Fabric.with(context, new TweetComposer());
            mIsFabricInitialized = true;
        }
    }

    @Override
    public boolean isInstalled(Context context) {
        // Always true; the composer is shown whatever apps are installed.
        return true;
    }
}
