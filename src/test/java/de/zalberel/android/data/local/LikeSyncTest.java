/*
 * Checks how LocalDataStore keeps likes made on the device until syncLikes sends them, and how it
 * matches the English and German records of the same place. poi() builds a place with its own id
 * and its twin's id (tnid) in the other language. service() asks the guide service for counts and
 * this device's liked flag, and filled() renders local lists in the same "count+" form, so the two
 * can be compared as strings. Because every request goes through the proxy set up by
 * GuideTestRunner, the test redirects http.proxyPort to a closed port or to a slow local server,
 * and restores it in finally.
 */
package de.zalberel.android.data.local;

import android.content.Context;
import android.net.ConnectivityManager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import de.zalberel.android.AppTest;
import de.zalberel.android.TestUtil;
import de.zalberel.android.core.App;
import de.zalberel.android.core.Language;
import de.zalberel.android.data.api.ApiCallHelper;
import de.zalberel.android.data.online.OnlineProvider;
import de.zalberel.android.models.Poi;
import de.zalberel.android.util.IOUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class LikeSyncTest extends AppTest {

    private static Poi poi(long id, long tnid, Language language, long likes) {
        Poi poi = new Poi();
        poi.id = id;
        poi.tnid = tnid;
        poi.language = language;
        poi.likes = likes;
        return poi;
    }

    /** The service's answer for the German ids: likes, and "+" where this device likes it. */
    private String service(long... germanIds) throws Exception {
        JSONArray nodes = new JSONArray();
        for (long id : germanIds) {
            nodes.put(id);
        }
        JSONObject counts = ApiCallHelper.getInstance(app).fetchLikes(new JSONObject()
                .put("device", App.getDeviceID()).put("node", nodes)).getJSONObject("data").getJSONObject("likes_count");
        String answer = "";
        for (long id : germanIds) {
            answer += counts.getJSONObject("" + id).getLong("likes") + (counts.getJSONObject("" + id).getBoolean("liked") ? "+ " : " ");
        }
        return answer;
    }

    private static String filled(List<Poi> pois) {
        String out = "";
        for (Poi poi : pois) {
            out += poi.likes + (poi.liked ? "+ " : " ");
        }
        return out;
    }

    @Test
    public void pendingLikesSyncedToService() throws Exception {
        final LocalDataStore en = LocalDataStore.getInstance(app, Language.ENGLISH);
        LocalDataStore de = LocalDataStore.getInstance(app, Language.GERMAN);
        // mSyncRunning is read by reflection, and the test waits until it is false, so that a sync
        // already under way cannot send the likes set below.
        final Field running = LocalDataStore.class.getDeclaredField("mSyncRunning");
        running.setAccessible(true);
        TestUtil.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return !running.getBoolean(en);
            }
        });
        // offline: the changes stay on the device
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        String before = service(1003, 1006, 1005);
        en.setPoiLiked(poi(2003, 1003, Language.ENGLISH, 0), true);
        en.setPoiLiked(poi(2006, 1006, Language.ENGLISH, 0), true);
        en.setPoiLiked(poi(2006, 1006, Language.ENGLISH, 0), false);
        de.setPoiLiked(poi(1005, 2005, Language.GERMAN, 0), true);
        // In the next check every count starts at 5. 2003 has a pending like, giving "6+". 2006
        // was liked and then unliked, giving "5". German 1003 matches 2003 through its twin id,
        // giving "6+". English 2005 matches German 1005's like, giving "6+". 2004 has nothing
        // pending and stays "5".
        assertFalse(running.getBoolean(en));
        // a pending like adds one, a pending unlike only clears liked; matched by id or by the twin's id
        assertEquals("6+ 5 6+ 6+ 5 ", filled(en.fillUnSyncedLikesAndLiked(Arrays.asList(
                poi(2003, 1003, Language.ENGLISH, 5), poi(2006, 1006, Language.ENGLISH, 5),
                poi(1003, 2003, Language.GERMAN, 5), poi(2005, 1005, Language.ENGLISH, 5),
                poi(2004, 1004, Language.ENGLISH, 5)))));

        // the service's count with the pending like on top, once
        String[] was = before.split(" ");
        // was[0] is the service's count for 1003 before any sync; the online provider adds the
        // pending like to it exactly once.
        assertEquals((Long.parseLong(was[0]) + 1) + "+ ", filled(Arrays.asList(OnlineProvider.getInstance(app, Language.ENGLISH)
                .fillLikesAndLiked(poi(2003, 1003, Language.ENGLISH, 0)))));

        // the service cannot be reached: nothing is lost
        String port = System.getProperty("http.proxyPort");
        // Binding port 0 and closing it leaves a free port that nothing listens on, so syncLikes
        // hits a refused connection; fail() catches the case where no IOException is thrown.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty("http.proxyPort", "" + closed.getLocalPort());
        try {
            en.syncLikes(app);
            fail("no error");
        } catch (IOException expected) {
        } finally {
            System.setProperty("http.proxyPort", port);
        }
        // After the failed sync the service counts are unchanged, and the pending like is still on
        // the device.
        assertEquals(before, service(1003, 1006, 1005));
        assertTrue(en.fillUnSyncedLikesAndLiked(poi(2003, 1003, Language.ENGLISH, 5)).liked);

        // synced: English by the twin's id, German by its own; then nothing is pending
        en.syncLikes(app);
        // 1003 (sent for English 2003 through its twin id) and 1005 (German, sent by its own id)
        // each gain one and are liked; 1006 is unchanged.
        assertEquals((Long.parseLong(was[0]) + 1) + "+ " + was[1] + " " + (Long.parseLong(was[2]) + 1) + "+ ",
                service(1003, 1006, 1005));
        // With nothing pending, the count of 5 stays and liked is not set.
        assertEquals("5 ", filled(en.fillUnSyncedLikesAndLiked(Arrays.asList(poi(2003, 1003, Language.ENGLISH, 5)))));

        en.setPoiLiked(poi(2003, 1003, Language.ENGLISH, 0), false);
        de.setPoiLiked(poi(1005, 2005, Language.GERMAN, 0), false);
        en.syncLikes(app);
        // The unlikes are sent, so the service is back to the counts it had before the test.
        assertEquals(before, service(1003, 1006, 1005));

        // a like made while the sync's request is on its way is sent in the next round
        final List<String> sent = new ArrayList<>();
        // Listens on a free loopback port. Each request's "node" array is recorded, and during the
        // first request a like for 2004 is made, while the sync is still waiting for its answer.
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        slow.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    sent.add(new JSONObject(new String(IOUtil.readStream(exchange.getRequestBody()))).get("node").toString());
                    if (sent.size() == 1) {
                        en.setPoiLiked(poi(2004, 1004, Language.ENGLISH, 0), true);
                    }
                } catch (Exception e) {
                    throw new IOException(e);
                }
                // The body "{}" is two bytes long, which matches the length given in the headers.
                exchange.sendResponseHeaders(200, 2);
                exchange.getResponseBody().write("{}".getBytes());
                exchange.close();
            }
        });
        slow.start();
        System.setProperty("http.proxyPort", "" + slow.getAddress().getPort());
        try {
            en.setPoiLiked(poi(2003, 1003, Language.ENGLISH, 0), true);
            en.syncLikes(app);
        } finally {
            System.setProperty("http.proxyPort", port);
            slow.stop(0);
        }
        // One syncLikes call sent two requests: 1003 first, then 1004 for the like made during the
        // first request.
        assertEquals("[[1003], [1004]]", sent.toString());
    }

    @Test
    public void upgradeFromFirstDatabaseVersion() throws Exception {
        // Marks the stored database as version 1 and closes it. Clearing the singleton then makes
        // the next getInstance open the database again, upgrading it to version 2.
        LocalDBHelper helper = LocalDBHelper.getInstance(app);
        helper.getWritableDatabase().setVersion(1);
        helper.close();
        Field instance = LocalDBHelper.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        assertEquals(2, LocalDBHelper.getInstance(app).getWritableDatabase().getVersion());
    }
}
