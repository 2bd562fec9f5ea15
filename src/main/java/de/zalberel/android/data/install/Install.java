package de.zalberel.android.data.install;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import de.zalberel.android.core.Language;
import de.zalberel.android.data.SettingsStore;
import de.zalberel.android.data.api.ApiCallHelper;
import de.zalberel.android.data.offline.OfflineDBHelper;
import de.zalberel.android.data.offline.models.ImageFile;
import de.zalberel.android.data.offline.models.InstallPackage;
import de.zalberel.android.data.offline.models.Like;
import de.zalberel.android.data.online.ModelParser;
import de.zalberel.android.data.online.OnlineProvider;
import de.zalberel.android.models.Category;
import de.zalberel.android.models.Conf;
import de.zalberel.android.models.Poi;
import de.zalberel.android.models.PoiList;
import de.zalberel.android.models.PoiSearchItem;
import de.zalberel.android.models.Quarter;
import de.zalberel.android.util.DataFileUtils;
import de.zalberel.android.util.IOUtil;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Checks for new install packages and perform installation.
 */
public class Install {

    private final Language mLanguage;
    private final Context mContext;
    private final OfflineDBHelper mOfflineDBHelper;
    private final OnlineProvider mOnlineProvider;
    private final SettingsStore mSettingsStore;

    private final Dao<ImageFile, Long> mImageFileDao;
    private final Dao<InstallPackage, String> mInstallPackageDao;
    private final Dao<Like, Long> mLikeDao;
    private final Dao<Conf, Long> mConfDao;
    private final Dao<Quarter, Long> mQuarterDao;
    private final Dao<Category, Long> mCategoryDao;
    private final Dao<PoiList, Long> mPoiListDao;
    private final Dao<Poi, Long> mPoiDao;
    private final Dao<PoiSearchItem, Long> mPoiSearchItemDao;

    /**
     * Filled by queryDataToInstall() and consumed by doInstall(). It is cleared on each query, so
     * only the latest query's packages are installed.
     */
    private final List<InstallPackage> mInstallPackages = new ArrayList<InstallPackage>();

    /**
     * Set as a side effect of getPackagesToInstall(). It stays null until queryDataToInstall() has
     * run, and doInstall() relies on that to detect a missing query.
     */
    private Conf mConf;

    /**
     * Base URL for regular images.
     */
    private static final String IMAGE_BASE_URL = "http://www.city-guide.example/";

    /**
     * Base URL for extra category images.
     */
    private static final String EXTRA_CAT_IMAGE_BASE_URL = "http://media.city-guide.example/";

    /**
     * Base path for extra category images.
     */
    private static final String EXTRA_CAT_IMAGE_BASE_PATH = "system/";

    public Install(Language language, Context context) throws SQLException {
        mLanguage = language;
        mContext = context;
        mOfflineDBHelper = OfflineDBHelper.getInstance(mContext, mLanguage);
        mOnlineProvider = OnlineProvider.getInstance(mContext, mLanguage);
        mSettingsStore = SettingsStore.getInstance(context);

        mImageFileDao = mOfflineDBHelper.getDao(ImageFile.class);
        mInstallPackageDao = mOfflineDBHelper.getDao(InstallPackage.class);
        mLikeDao = mOfflineDBHelper.getDao(Like.class);
        mConfDao = mOfflineDBHelper.getDao(Conf.class);
        mQuarterDao = mOfflineDBHelper.getDao(Quarter.class);
        mCategoryDao = mOfflineDBHelper.getDao(Category.class);
        mPoiListDao = mOfflineDBHelper.getDao(PoiList.class);
        mPoiDao = mOfflineDBHelper.getDao(Poi.class);
        mPoiSearchItemDao = mOfflineDBHelper.getDao(PoiSearchItem.class);
    }

    /**
     * Queries for data to install and returns the size of the data to download (in bytes).
     */
    public long queryDataToInstall() throws Exception {
        // Clear first so repeated queries neither double-count sizes nor install a package twice.
        mInstallPackages.clear();
        mInstallPackages.addAll(getPackagesToInstall());

        // Sum of the pending package sizes, e.g. packages of 10, 20 and 5 bytes give 35. An empty
        // list gives 0.
        long size = 0;
        for (InstallPackage pkg : mInstallPackages) {
            size += pkg.size;
        }
        return size;
    }

    /**
     * Perform setup. This will download data from various sources and store them locally on the
     * device so that the data can be used directly within the app.
     */
    public void doInstall(IOUtil.TransferListener transferListener) throws Exception {
        if (mConf == null) {
            throw new IllegalStateException("Call queryDataToInstall() first !");
        }

        // Remember the previous flag so a failed install restores it instead of leaving it false.
        boolean finalInstalledState = mSettingsStore.isOfflineDataInstalled(mLanguage);

        // put whole data import into a single DB transaction so that it is reverted completely
        // in case of any error during the import process
        mOfflineDBHelper.getWritableDatabase().beginTransaction();
        // The settings flag is not part of the DB transaction. Keeping it false while importing
        // means an interrupted run never reports data as installed.
        mSettingsStore.setOfflineDataInstalled(false, mLanguage);
        List<String> filesToDelete = null;
        try {
            // Only the records of the packages installed here are replaced; up-to-date ones stay.
            mInstallPackageDao.delete(mInstallPackages);

            // Package ids other than "data", "images" and "map" are skipped and get no install
            // record.
            for (InstallPackage pkg : mInstallPackages) {
                // install different package kinds in different ways
                if (InstallPackage.PACKAGE_ID_DATA.equals(pkg.id)) {
                    installData(pkg.url, transferListener);
                    // A package's record is written only after its content is installed, inside
                    // the same transaction.
                    mInstallPackageDao.createOrUpdate(pkg);
                } else if (InstallPackage.PACKAGE_ID_IMAGES.equals(pkg.id)) {
                    filesToDelete = installImages(pkg.url, transferListener);
                    mInstallPackageDao.createOrUpdate(pkg);
                } else if (InstallPackage.PACKAGE_ID_MAP.equals(pkg.id)) {
                    installMap(pkg.url, transferListener);
                    mInstallPackageDao.createOrUpdate(pkg);
                }
            }

            // Conf holds a single row: the old one is removed before the freshly parsed config is
            // stored.
            mOfflineDBHelper.clearTable(Conf.class);
            mConfDao.create(mConf);

            // delete not-installed files
            if (filesToDelete != null) {
                deleteFiles(filesToDelete);
            }

            // transaction successfully installed
            mOfflineDBHelper.getWritableDatabase().setTransactionSuccessful();
            // Reached only if nothing above threw, so the finally block stores true only on
            // success.
            finalInstalledState = true;
        } finally {
            // end transaction (also rolls back changes if transaction wasn't set as successful)
            mOfflineDBHelper.getWritableDatabase().endTransaction();

            // update state - true if successful, otherwise the previous state is restored
            mSettingsStore.setOfflineDataInstalled(finalInstalledState, mLanguage);
        }
    }

    /**
     * Deletes given files (absolute path names).
     */
    private void deleteFiles(List<String> filesToDelete) {
        // The result of delete() is ignored, so a missing or undeletable file is skipped silently.
        for (String filePath : filesToDelete) {
            File file = new File(filePath);
            file.delete();
        }
    }

    /**
     * Requests information about new install packages.
     */
    private List<InstallPackage> getPackagesToInstall() throws Exception {
        // get online config
        ApiCallHelper apiCallHelper = ApiCallHelper.getInstance(mContext);
        JSONObject config = apiCallHelper.getConfig(mLanguage)
                .getJSONObject("data")
                .getJSONObject("config");

        // extract update package information
        JSONArray packagesArray = config.getJSONArray("offline_packages");
        List<InstallPackage> packages = new ArrayList<InstallPackage>();
        for (int i = 0; i < packagesArray.length(); i++) {
            JSONObject packageObj = packagesArray.getJSONObject(i);
            packages.add(ModelParser.parseInstallPackage(packageObj));
        }

        // check to which packages we need to update
        Iterator<InstallPackage> downloadIterator = packages.iterator();
        while (downloadIterator.hasNext()) {
            InstallPackage pkg = downloadIterator.next();

            // check timestamp in database with timestamp from API
            InstallPackage installPackage = mInstallPackageDao.queryForId(pkg.id);
            // No stored record means the package was never installed, so it stays in the download
            // list.
            if (installPackage == null) {
                // package not installed yet
                continue;
            }

            // An equal timestamp counts as up to date. Only a strictly newer package is downloaded
            // again.
            if (!pkg.timestamp.isAfter(installPackage.timestamp)) {
                // package is installed and packge timestamp is earlier or same as installed
                // timestamp, no need to update this package...
                downloadIterator.remove();
            }
        }
        // Parsed from the same config response. It is stored by doInstall() once the packages have
        // installed.
        mConf = ModelParser.parseConfig(config);
        return packages;
    }

    /**
     * Perform data installation from URL (data (json) information zip file).
     */
    private void installData(String url, IOUtil.TransferListener transferListener) throws Exception {
        // Temporary download, removed in the finally block whether or not the import succeeds.
        File file = DataFileUtils.getTempDownloadFile(mContext, "data.zip");
        ZipFile zipFile = null;
        try {
            // download file
            IOUtil.downloadFile(url, file, transferListener);

            // get Zip file
            zipFile = new ZipFile(file);
            final ZipProvider zipProvider = new ZipProvider(zipFile, mLanguage);

            // Existing content is dropped before re-inserting. The surrounding transaction
            // restores it if any later step throws.
            mOfflineDBHelper.clearTable(Like.class, Quarter.class, Category.class, PoiList.class,
                    Poi.class, PoiSearchItem.class);

            // first, insert categories
            final List<Category> categories = zipProvider.getCategories();
            final List<PoiList> poiLists = new ArrayList<PoiList>();
            mCategoryDao.callBatchTasks(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    for (Category category : categories) {
                        mCategoryDao.create(category);
                        // The lists are collected here but inserted in step three, after the
                        // quarters are known.
                        poiLists.addAll(zipProvider.getPoiListsForCategory(category.id));
                    }
                    return null;
                }
            });

            // second, get quarters from API
            final List<Quarter> quarters = mOnlineProvider.getQuarters();
            mQuarterDao.callBatchTasks(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    for (Quarter quarter : quarters) {
                        mQuarterDao.create(quarter);
                    }
                    return null;
                }
            });

            // third, insert the lists from the zip file and gather the POIs in each list
            final Map<Long, Category> categoryIdMap = makeCategoryIdMap(categories);
            final Map<Long, Quarter> quarterIdMap = makeQuarterIdMap(quarters);
            final List<Poi> pois = new ArrayList<Poi>();
            mPoiListDao.callBatchTasks(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    for (PoiList list : poiLists) {
                        mPoiListDao.create(list);
                        pois.addAll(zipProvider.getPoisForPoiList(list.id, quarterIdMap,
                                categoryIdMap));
                    }
                    return null;
                }
            });

            // forth, store all the POIs from the lists
            mPoiDao.callBatchTasks(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    for (Poi poi : pois) {
                        mPoiDao.create(poi);
                    }
                    return null;
                }
            });

            // fifth, create search index
            mPoiSearchItemDao.callBatchTasks(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    for (Poi poi : pois) {
                        mPoiSearchItemDao.create(createSearchModelFromPoi(poi));
                    }
                    return null;
                }
            });

            // sixth fill like/liked information in POIs read from zip file
            mOnlineProvider.fillLikesAndLiked(pois);

            // seventh, store likes and liked for POIs
            mLikeDao.callBatchTasks(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    for (Poi poi : pois) {
                        // Only POIs with more than one like, or liked by the user, get a row. With
                        // likes=1 and liked=false no row is written; with likes=2 one is.
                        if (poi.likes > 1 || poi.liked) {
                            mLikeDao.create(createLikeCountModelFromPoi(poi));
                        }
                    }
                    return null;
                }
            });

        } finally {
            // Runs even when a step throws, so no temporary zip is left open or behind.
            if (zipFile != null) {
                zipFile.close();
            }
            file.delete();
        }
    }

    /**
     * Install images. Returns a list of files (absolute file names) that were not unpacked and
     * need to be removed, call {@link #deleteFiles(java.util.List)}.
     */
    private List<String> installImages(String url, IOUtil.TransferListener transferListener)
            throws Exception {
        File file = DataFileUtils.getTempDownloadFile(mContext, "images.zip");
        List<String> filesToDelete = new ArrayList<>();
        ZipFile zipFile = null;

        try {
            // delete image files table, so we don't end up with non-existing image files
            mOfflineDBHelper.clearTable(ImageFile.class);

            // download to temp file
            IOUtil.downloadFile(url, file, transferListener);

            // get Zip file
            zipFile = new ZipFile(file);

            // unpack to final destination
            File imgDir = DataFileUtils.getOfflineImagesDirectory(mContext);

            // first assume all current files need to be removed
            filesToDelete.clear();
            String[] files = imgDir.list();
            for (String name : files) {
                // Start by marking every existing file as stale. Entries extracted below are taken
                // off this list, and the rest are returned for deletion.
                filesToDelete.add(imgDir.getPath() + "/" + name);
            }

            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry zipEntry = entries.nextElement();
                if (!zipEntry.isDirectory()) {
                    ImageFile imageFile = new ImageFile();

                    // Entries under "system/" belong to the extra category host, and the prefix is
                    // kept in the URL. For example "system/a.png" becomes EXTRA_CAT_IMAGE_BASE_URL
                    // + "system/a.png".
                    if (zipEntry.getName().startsWith(EXTRA_CAT_IMAGE_BASE_PATH)) {
                        imageFile.url = EXTRA_CAT_IMAGE_BASE_URL + zipEntry.getName();
                    } else {
                        imageFile.url = IMAGE_BASE_URL + zipEntry.getName();
                    }
                    // The file name is the MD5 of the full URL, so the same URL always maps to the
                    // same local file.
                    imageFile.path = imgDir.getPath() + "/" + IOUtil.md5Hash(imageFile.url);

                    IOUtil.extractFileFromZip(zipEntry, zipFile, imageFile.path);

                    mImageFileDao.createOrUpdate(imageFile);

                    // file is installed, not need to delete it
                    filesToDelete.remove(imageFile.path);
                }
            }
        } finally {
            if (zipFile != null) {
                zipFile.close();
            }
            file.delete();
        }
        return filesToDelete;
    }

    /**
     * Install Map from URL.
     */
    private void installMap(String url, IOUtil.TransferListener transferListener)
            throws Exception {
        // Downloaded straight to its final location, so the DB rollback does not undo a map
        // download.
        File mapFile = DataFileUtils.getOfflineMapFile(mContext);
        IOUtil.downloadFile(url, mapFile, transferListener);
    }

    /**
     * Transform list of Categories into category id map.
     */
    private Map<Long, Category> makeCategoryIdMap(List<Category> categories) {
        Map<Long, Category> categoryIdMap = new HashMap<Long, Category>();
        for (Category category : categories) {
            // If two categories share an id, the later one wins.
            categoryIdMap.put(category.id, category);
        }
        return categoryIdMap;
    }

    /**
     * Transform list of Quarters into quarter id map.
     */
    private Map<Long, Quarter> makeQuarterIdMap(List<Quarter> quarters) {
        Map<Long, Quarter> quarterIdMap = new HashMap<Long, Quarter>();
        for (Quarter quarter : quarters) {
            // If two quarters share an id, the later one wins.
            quarterIdMap.put(quarter.id, quarter);
        }
        return quarterIdMap;
    }

    /**
     * Create Search model from POI.
     */
    private PoiSearchItem createSearchModelFromPoi(Poi poi) {
        PoiSearchItem item = new PoiSearchItem();
        // The search item reuses the POI id, giving one index entry per POI.
        item.id = poi.id;
        item.rating = poi.poiRating;
        item.latitude = poi.latitude;
        item.longitude = poi.longitude;
        item.hasLocation = poi.hasLocation;
        // Requires every POI to have a mainImage.
        item.imageUrl = poi.mainImage.url;
        item.quarterId = poi.quarterId;
        item.quarterName = poi.quarterName;
        item.categoryId = poi.categoryId;
        item.categoryName = poi.categoryName;
        item.listName = poi.listName;
        item.name = poi.name;
        return item;
    }

    /**
     * Create Likes model from POI.
     */
    private Like createLikeCountModelFromPoi(Poi poi) {
        Like like = new Like();
        like.poiId = poi.id;
        like.likes = poi.likes;
        like.liked = poi.liked;
        return like;
    }
}
