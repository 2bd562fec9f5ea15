package de.zalberel.android.data.local;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import de.zalberel.android.data.local.models.Favorite;
import de.zalberel.android.data.local.models.LikeSync;
import de.zalberel.android.models.Conf;
import de.zalberel.android.util.DataFileUtils;

import java.sql.SQLException;

/**
 * Single open helper for the device database that holds the LikeSync and Favorite tables; every
 * LocalDataStore shares the one instance.
 */
class LocalDBHelper extends OrmLiteSqliteOpenHelper {
    
    /* increase version when updating the table */
    private static final int DB_VERSION = 2;
    
    private static LocalDBHelper sInstance;
    
    private LocalDBHelper(Context context) {
        super(context, DataFileUtils.getLocalDBPath(context), null, DB_VERSION);
    }
    
    /**
     * First call opens the database at once, so onCreate or onUpgrade runs here and not on a later
     * query.
     */
    public static synchronized LocalDBHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LocalDBHelper(context);
            // Initialize the database (all tables)
            // calls onCreate and onUpgrade if needed
            sInstance.getWritableDatabase();
        }
        return sInstance;
    }
    
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, LikeSync.class);
            TableUtils.createTable(connectionSource, Favorite.class);
        } catch (SQLException e) {
            throw new RuntimeException("Unable to create local ORM database tables.", e);
        }
    }
    
    /**
     * Passing true ignores errors for tables that do not exist. The tables are not recreated
     * afterwards.
     */
    public void drop() {
        ConnectionSource cs = this.getConnectionSource();
        try {
            TableUtils.dropTable(cs, LikeSync.class, true);
            TableUtils.dropTable(cs, Favorite.class, true);
        } catch (SQLException e) {
            throw new RuntimeException("Unable to drop local ORM database tables.", e);
        }
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // Applies every step from oldVersion + 1 up to newVersion in order, so an upgrade that
        // skips versions still runs each step.
        for (int i = oldVersion + 1; i <= newVersion; ++i) {
            switch (i) {
                case 2:
                    try {
                        // Uses the helper's own connection source, not the connectionSource
                        // parameter.
                        Dao<Conf, Long> dao = DaoManager.createDao(this.connectionSource, Conf.class);
                        // add taxi url column to conf table; it lives in the offline databases
                        // (see OfflineDBHelper), so only a local database that has one is altered
                        if (dao.isTableExists()) {
                            dao.executeRaw("ALTER TABLE conf ADD COLUMN taxiUrl TEXT;");
                        }
                    } catch (SQLException e) {
                        // A failed step is rethrown, so the upgrade is rolled back, the old version
                        // stays and the step runs again on the next open.
                        throw new RuntimeException("Unable to upgrade local ORM database tables.", e);
                    }
                    break;
            }
        }
    }
}
