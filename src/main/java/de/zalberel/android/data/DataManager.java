/*
 * Decides on each call whether the app reads from the offline database or the network, and hands
 * out the matching DataProvider, image requests and offline-data cleanup. Every decision reads
 * SettingsStore again, so a change of language, purchase state or online setting takes effect on
 * the next call without rebuilding anything. Offline is chosen only when a purchase is verified,
 * offline data is installed for the current language, and either online use is switched off or
 * there is no network connection. Images load through Picasso: a URL resolves to a local file when
 * offline, and the URL itself is loaded otherwise.
 */
package de.zalberel.android.data;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import de.zalberel.android.core.App;
import de.zalberel.android.core.Language;
import de.zalberel.android.data.offline.OfflineDBHelper;
import de.zalberel.android.data.offline.OfflineProvider;
import de.zalberel.android.data.offline.models.ImageFile;
import de.zalberel.android.data.online.OnlineProvider;
import de.zalberel.android.util.DataFileUtils;

import java.io.File;
import java.sql.SQLException;

public final class DataManager {
    private static DataManager sInstance;
    /**
     * Holds the application context, so the long-lived singleton does not keep an Activity alive.
     */
    private final Context mContext;
    private final SettingsStore mSettingsStore;

    private DataManager(Context context, SettingsStore settingsStore) {
        mSettingsStore = settingsStore;
        mContext = context.getApplicationContext();
    }

    public static DataManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DataManager(context, SettingsStore.getInstance(context));
        }

        return sInstance;
    }

    public boolean shouldUseOffline() {
        return mSettingsStore.isPurchaseVerified() && mSettingsStore.isOfflineDataInstalled(mSettingsStore.getLanguage())
                && (!mSettingsStore.isOnlineEnabled() || !App.isConnectedToNetwork());
    }

    /**
     * Purchase and language play no part here: only the map file's existence and the
     * online/network condition matter.
     */
    public boolean shouldUseOfflineMap() {
        return DataFileUtils.getOfflineMapFile(mContext).exists() && (!mSettingsStore.isOnlineEnabled() || !App.isConnectedToNetwork());
    }

    public DataProvider getDataProvider() {
        return shouldUseOffline() ? OfflineProvider.getInstance(mContext, mSettingsStore.getLanguage()) : OnlineProvider.getInstance(mContext, mSettingsStore.getLanguage());
    }

    public RequestCreator loadImage(String url) {
        RequestCreator requestCreator = null;

        // A missing offline row or a database error only logs, and requestCreator stays null so
        // the network load below takes over.
        if (shouldUseOffline()) {
            try {
                OfflineProvider offlineProvider = OfflineProvider.getInstance(mContext, mSettingsStore.getLanguage());
                ImageFile imageFile = offlineProvider.getOfflineImageForUrl(url);

                if (imageFile != null) {
                    requestCreator = Picasso.with(mContext).load(new File(imageFile.path));
                } else {
                    App.logError("Offline image for not found for url:" + url);
                }
            } catch (SQLException e) {
                App.logError("Error loading offline image.", e);
            }
        }

        if (requestCreator == null) {
            requestCreator = Picasso.with(mContext).load(url);
        }

        return requestCreator;
    }

    public void cancelImageLoad(Target target) {
        Picasso.with(mContext).cancelRequest(target);
    }

    public void cancelImageLoad(ImageView imageView) {
        Picasso.with(mContext).cancelRequest(imageView);
    }

    public void deleteOfflineData() {
        // For each language this wipes its database, clears its installed flag and re-enables
        // online use, so shouldUseOffline returns false afterwards.
        for (Language l : Language.values()) {
            OfflineDBHelper offlineDBHelper = OfflineDBHelper.getInstance(mContext, l);
            offlineDBHelper.wipe();
            mSettingsStore.setOfflineDataInstalled(false, l);
            mSettingsStore.setOnlineEnabled(true);
        }

        // Deletes the top-level entries of the images directory one by one.
        File[] toDelete = DataFileUtils.getOfflineImagesDirectory(mContext).listFiles();

        for (File f : toDelete) {
            f.delete();
        }

        DataFileUtils.getOfflineMapFile(mContext).delete();
    }
}
