/*
 * Builds the file locations the app stores data under: the databases, the offline map and offline
 * images in persistent app storage, and the API cache and temporary downloads in cache storage.
 * Each location uses internal storage when external storage is removable and the app-specific
 * external directory otherwise, and the subdirectory helpers create their folder on demand.
 */
package de.zalberel.android.util;

import android.content.Context;
import android.os.Environment;

import de.zalberel.android.core.Language;

import java.io.File;

public class DataFileUtils {
    private static final String OFFLINE_DB_PREFIX = "db_offline_";
    private static final String LOCAL_DB_NAME = "db_local";
    private static final String DB_SUFFIX = ".sqlite";
    private static final String IMG_DIR_NAME = "offline_images";
    private static final String API_CACHE_DIR_NAME = "api_cache";
    private static final String TEMP_DOWNLOAD_DIR = "temp";
    private static final String MAP_FILE_NAME = "offline_map.mbtiles";

    public static String getLocalDBPath(Context context) {
        return getStorageDirectory(context).getPath() + "/" + LOCAL_DB_NAME + DB_SUFFIX;
    }

    public static String getOfflineDbPath(Context context, Language language) {
        // The offline database is per language and named by the locale's language code, e.g. a
        // locale with code de yields db_offline_de.sqlite.
        return getStorageDirectory(context).getPath() + "/" + OFFLINE_DB_PREFIX + language.getLocale().getLanguage() + DB_SUFFIX;
    }

    public static File getOfflineImagesDirectory(Context context) {
        return getOrCreateStorageDirectory(context, IMG_DIR_NAME);
    }

    public static File getOfflineMapFile(Context context) {
        return new File(getStorageDirectory(context), MAP_FILE_NAME);
    }

    public static File getApiCacheDirectory(Context context) {
        return getOrCreateCacheDirectory(context, API_CACHE_DIR_NAME);
    }

    public static File getTempDownloadFile(Context context, String filename) {
        return new File(getOrCreateCacheDirectory(context, TEMP_DOWNLOAD_DIR), filename);
    }

    private static File getStorageDirectory(Context context) {
        // Removable external storage can be taken out, so internal storage is chosen in that case;
        // getExternalFilesDir returns null while external storage is not mounted.
        if (Environment.isExternalStorageRemovable()) {
            return context.getFilesDir();
        }

        return context.getExternalFilesDir(null);
    }

    private static File getOrCreateStorageDirectory(Context context, String dir) {
        File storageDir = new File(getStorageDirectory(context), dir);
        // mkdirs also creates missing parent folders and leaves an existing directory as it is.
        storageDir.mkdirs();

        return storageDir;
    }

    private static File getOrCreateCacheDirectory(Context context, String dir) {
        File cacheDir = new File(getCacheDirectory(context), dir);
        cacheDir.mkdirs();

        return cacheDir;
    }

    public static File getCacheDirectory(Context context) {
        if (Environment.isExternalStorageRemovable()) {
            return context.getCacheDir();
        }

        return context.getExternalCacheDir();
    }
}
