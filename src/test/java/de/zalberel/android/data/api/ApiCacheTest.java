/*
 * Checks that ApiCache returns entries only within their time to live, both from memory and, after
 * reopen(), from disk. Entries with a time to live of 0 or with empty data are not returned.
 */
package de.zalberel.android.data.api;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import de.zalberel.android.AppTest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

public class ApiCacheTest extends AppTest {

    /** A new process: the memory cache is gone, the disk cache stays. */
    private ApiCache reopen() throws Exception {
        // Clearing the singleton makes getInstance build a new cache, as after a process restart.
        Field instance = ApiCache.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        return ApiCache.getInstance(app);
    }

    private static final String URL = "http://guide-api.example/api/test/";

    @Test
    public void entriesExpireAfterTheirTtl() throws Exception {
        ApiCache cache = ApiCache.getInstance(app);
        byte[] data = "{\"data\":{}}".getBytes();
        // Times to live are in milliseconds: a lasts one hour, b 1000 ms, and c with 0 is never
        // returned. d is not returned because its data is empty.
        cache.saveToCache(URL + "a", data, TimeUnit.HOURS.toMillis(1));
        cache.saveToCache(URL + "b", data, 1000);
        cache.saveToCache(URL + "c", data, 0);
        cache.saveToCache(URL + "d", new byte[0], 1000);
        assertArrayEquals(data, cache.getCached(URL + "a"));
        assertArrayEquals(data, cache.getCached(URL + "b"));
        assertNull(cache.getCached(URL + "c"));
        assertNull(cache.getCached(URL + "d"));
        assertNull(cache.getCached(""));

        cache.saveToCache(URL + "e", data, 1000);
        // 1100 ms is past the 1000 ms of b and e, while a's hour still holds after the reopen.
        Thread.sleep(1100);
        // expired in memory, then on disk
        assertNull(cache.getCached(URL + "b"));
        cache = reopen();
        assertArrayEquals(data, cache.getCached(URL + "a"));
        assertNull(cache.getCached(URL + "e"));
    }
}
