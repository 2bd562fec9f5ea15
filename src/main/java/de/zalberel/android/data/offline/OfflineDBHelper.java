/*
 * Opens one SQLite database per Language, caching each helper in a static map so every caller
 * asking for the same language shares it. getInstance opens the database writable at once, which
 * makes the platform helper run onCreate to build all nine tables or onUpgrade to step the schema
 * up to DB_VERSION. wipe and clearTable empty tables but keep their schema, while drop removes the
 * tables themselves.
 */
package de.zalberel.android.data.offline;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import de.zalberel.android.core.Language;
import de.zalberel.android.data.offline.models.ImageFile;
import de.zalberel.android.data.offline.models.InstallPackage;
import de.zalberel.android.data.offline.models.Like;
import de.zalberel.android.models.Category;
import de.zalberel.android.models.Conf;
import de.zalberel.android.models.Poi;
import de.zalberel.android.models.PoiList;
import de.zalberel.android.models.PoiSearchItem;
import de.zalberel.android.models.Quarter;
import de.zalberel.android.util.DataFileUtils;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class OfflineDBHelper extends OrmLiteSqliteOpenHelper {

    /**
     * Raising this makes onUpgrade run on existing files; each new version needs its own case
     * there, otherwise the stored version still rises but the schema stays unchanged.
     */
    private static final int DB_VERSION = 2;

    /**
     * Guarded by the class lock that getInstance holds; entries are only ever added, so each
     * helper stays cached for the life of the process.
     */
    private static final Map<Language, OfflineDBHelper> sInstances = new HashMap<>();

    private final Language mLanguage;

    private OfflineDBHelper(Context context, Language lang) {
        // The database name is derived from the language, and SQLiteOpenHelper compares DB_VERSION
        // with the version stored in that file to choose between onCreate and onUpgrade.
        super(context, DataFileUtils.getOfflineDbPath(context, lang), null, DB_VERSION);
        mLanguage = lang;
    }

    /**
     * Because the method is static and synchronized, two threads asking for the same language get
     * one instance, and only the first caller's context is used to build it.
     */
    public static synchronized OfflineDBHelper getInstance(Context context, Language lang) {
        OfflineDBHelper instance = sInstances.get(lang);
        if (instance == null) {
            instance = new OfflineDBHelper(context, lang);
            // Opening here runs onCreate or onUpgrade before the helper is cached, so a schema
            // error throws from this call, nothing is stored, and the next call tries again.
            instance.getWritableDatabase();
            sInstances.put(lang, instance);
        }
        return instance;
    }

    public Language getLanguage() {
        return mLanguage;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, ImageFile.class);
            TableUtils.createTable(connectionSource, InstallPackage.class);
            TableUtils.createTable(connectionSource, Like.class);

            TableUtils.createTable(connectionSource, Conf.class);
            TableUtils.createTable(connectionSource, Quarter.class);
            TableUtils.createTable(connectionSource, Category.class);
            TableUtils.createTable(connectionSource, PoiList.class);
            TableUtils.createTable(connectionSource, Poi.class);
            TableUtils.createTable(connectionSource, PoiSearchItem.class);
        } catch (SQLException e) {
            throw new RuntimeException("Unable to create offline ORM database tables.", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource,
                          int oldVersion, int newVersion) {
        // Apply each schema step between the old and the new version
        for (int i = oldVersion + 1; i <= newVersion; i++) {
            switch (i) {
                // Example: a file at version 1 opened with DB_VERSION 2 runs only i = 2 and adds
                // the taxiUrl column; a file already at 2 skips the loop.
                case 2:
                    try {
                        // The raw ALTER names the table conf, which has to match the table name
                        // ORMLite derives from the Conf class.
                        Dao<Conf, Long> dao = DaoManager.createDao(this.connectionSource, Conf.class);
                        dao.executeRaw("ALTER TABLE conf ADD COLUMN taxiUrl TEXT;");
                    } catch (SQLException e) {
                        // A failed step is rethrown, so the upgrade is rolled back, the old version
                        // stays and the step runs again on the next open.
                        throw new RuntimeException("Unable to upgrade offline ORM database tables.", e);
                    }
                    break;
            }
        }
    }

    /**
     * Empties only the given tables, in argument order; null or empty input does nothing, and a
     * failing table stops the loop, leaving the earlier ones already cleared.
     */
    public void clearTable(Class<?>... classes) throws SQLException {
        if (classes != null) {
            ConnectionSource source = getConnectionSource();
            for (Class<?> clazz : classes) {
                TableUtils.clearTable(source, clazz);
            }
        }
    }

    private void drop() {
        ConnectionSource source = getConnectionSource();
        try {
            // ignoreErrors is true, so a missing table does not stop the remaining drops.
            TableUtils.dropTable(source, ImageFile.class, true);
            TableUtils.dropTable(source, InstallPackage.class, true);
            TableUtils.dropTable(source, Like.class, true);

            TableUtils.dropTable(source, Conf.class, true);
            TableUtils.dropTable(source, Quarter.class, true);
            TableUtils.dropTable(source, Category.class, true);
            TableUtils.dropTable(source, PoiList.class, true);
            TableUtils.dropTable(source, Poi.class, true);
            TableUtils.dropTable(source, PoiSearchItem.class, true);
        } catch (SQLException e) {
            throw new RuntimeException("Unable to drop offline ORM database tables.", e);
        }
    }

    /**
     * Deletes every row in all nine tables but keeps the schema and the stored version; the calls
     * run without a transaction, so a failure part way leaves the earlier tables already emptied.
     */
    public void wipe() {
        ConnectionSource source = getConnectionSource();
        try {
            TableUtils.clearTable(source, ImageFile.class);
            TableUtils.clearTable(source, InstallPackage.class);
            TableUtils.clearTable(source, Like.class);

            TableUtils.clearTable(source, Conf.class);
            TableUtils.clearTable(source, Category.class);
            TableUtils.clearTable(source, Quarter.class);
            TableUtils.clearTable(source, PoiList.class);
            TableUtils.clearTable(source, Poi.class);
            TableUtils.clearTable(source, PoiSearchItem.class);
        } catch (SQLException e) {
            throw new RuntimeException("Unable to clear offline ORM database tables.", e);
        }
    }
}
