/*
 * Two-tier cache of raw response bytes keyed by URL: a 10 MiB in-memory LRU in front of a 100 MiB
 * DiskLruCache in the app's API cache directory. Each disk entry stores three values (save
 * timestamp, time-to-live in milliseconds and data), and the memory tier keeps the same three
 * fields in an Entry. Reads try memory first, then disk, and a disk hit is copied into memory;
 * saves write both tiers. Expired entries are dropped on read in either tier, and the synchronized
 * methods serialise access to the shared instance.
 */
package de.zalberel.android.data.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.LruCache;

import com.jakewharton.disklrucache.DiskLruCache;

import de.zalberel.android.core.App;
import de.zalberel.android.util.DataFileUtils;
import de.zalberel.android.util.IOUtil;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class ApiCache {
    private static final int INDEX_TIMESTAMP = 0;
    private static final int INDEX_TTL = 1;
    private static final int INDEX_DATA = 2;
    /**
     * That is 104,857,600 bytes, the DiskLruCache size limit.
     */
    private static final long DISK_CACHE_SIZE = 1024 * 1024 * 100;
    /**
     * That is 10,485,760 units for LruCache; sizeOf makes one unit one byte of data.
     */
    private static final int MEMORY_CACHE_SIZE = 1024 * 1024 * 10;

    private static ApiCache sInstance;
    private final DiskLruCache mDiskLruCache;
    private final InMemoryCache mInMemoryCache;

    private ApiCache(Context context) {
        File cacheDirectory = DataFileUtils.getApiCacheDirectory(context);

        try {
            // App version 10 and 3 values per entry, one for each INDEX_ constant; failure to open
            // is fatal and surfaces from getInstance as a RuntimeException.
            mDiskLruCache = DiskLruCache.open(cacheDirectory, 10, 3, DISK_CACHE_SIZE);
        } catch (IOException e) {
            throw new RuntimeException("Unable to instantiate disk cache", e);
        }

        mInMemoryCache = new InMemoryCache(MEMORY_CACHE_SIZE);
    }

    public static synchronized ApiCache getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ApiCache(context.getApplicationContext());
        }

        return sInstance;
    }

    public synchronized byte[] getCached(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        } else {
            // The hashed, lower-cased URL is the key in both tiers, so the same URL maps to the
            // same entry in memory and on disk.
            String hashedUrl = IOUtil.md5Hash(url).toLowerCase();
            byte[] data = mInMemoryCache.getData(hashedUrl);

            if (data == null) {
                try {
                    DiskLruCache.Snapshot snapshot = mDiskLruCache.get(hashedUrl);

                    if (snapshot == null) {
                        return null;
                    }

                    long timestamp = Long.parseLong(snapshot.getString(INDEX_TIMESTAMP));
                    long ttl = Long.parseLong(snapshot.getString(INDEX_TTL));

                    long currentAge = System.currentTimeMillis() - timestamp;

                    // An age over ttl means expired: saved at 1,000 with ttl 3,600,000, a read at
                    // 3,601,001 has age 3,600,001 and removes the entry, while a read at 3,601,000
                    // still hits.
                    if (currentAge > ttl) {
                        // The snapshot is closed before the entry is removed, and the null return
                        // makes the caller fetch again.
                        snapshot.close();
                        mDiskLruCache.remove(hashedUrl);
                        return null;
                    }

                    data = IOUtil.readStream(snapshot.getInputStream(INDEX_DATA));
                    snapshot.close();
                    // Copied to memory with the original timestamp and ttl, so both copies expire
                    // at the same moment.
                    mInMemoryCache.putData(hashedUrl, data, timestamp, ttl);
                } catch (Exception e) {
                    App.logError("Error retrieving data from disk cache.", e);
                    return null;
                }
            }

            return data;
        }
    }

    public synchronized void saveToCache(String url, byte[] data, long ttl) {
        // Empty URLs, null or empty data and a ttl below 1 ms are not cached.
        if (TextUtils.isEmpty(url) || data == null || data.length < 1 || ttl < 1) {
            return;
        }

        String hashedUrl = IOUtil.md5Hash(url).toLowerCase();

        DiskLruCache.Editor editor = null;

        try {
            editor = mDiskLruCache.edit(hashedUrl);

            long timestamp = System.currentTimeMillis();

            editor.set(INDEX_TIMESTAMP, Long.toString(timestamp));
            editor.set(INDEX_TTL, Long.toString(ttl));

            OutputStream os = editor.newOutputStream(INDEX_DATA);
            os.write(data);
            os.close();
            editor.commit();

            // Memory is updated only after the disk commit succeeds.
            mInMemoryCache.putData(hashedUrl, data, timestamp, ttl);
        } catch (Exception e) {
            App.logError("Error saving data to disk cache.", e);

            // frees the entry for later saves
            if (editor != null) {
                editor.abortUnlessCommitted();
            }
        }
    }

    private static class InMemoryCache extends LruCache<String, InMemoryCache.Entry> {
        public InMemoryCache(int size) {
            super(size);
        }

        @Override
        protected int sizeOf(String key, Entry value) {
            // Entry size is the data length plus 8, so a 1,000-byte response counts 1,008 toward
            // the 10,485,760 limit, and an entry with no data still counts 8.
            return (value == null || value.mData == null ? 0 : value.mData.length) + 8;
        }

        public void putData(String url, byte[] data, long timestamp, long ttl) {
            Entry entry = new Entry();
            entry.mTimestamp = timestamp;
            entry.mTTL = ttl;
            entry.mData = data;

            put(url, entry);
        }

        public byte[] getData(String url) {
            Entry entry = get(url);

            if (entry == null) {
                return null;
            } else {
                // Same expiry rule as the disk tier: an entry older than its ttl is evicted and
                // reported as a miss.
                long currentAge = System.currentTimeMillis() - entry.mTimestamp;

                if (currentAge > entry.mTTL) {
                    remove(url);
                    return null;
                } else {
                    return entry.mData;
                }
            }
        }

        public static class Entry {
            public long mTimestamp;
            public long mTTL;
            public byte[] mData;
        }
    }
}
