/*
 * Tests searching by what and where terms. The search helper fills both fields, taps OK and waits
 * until the expand layout is visible, and adapter fetches a list's adapter. The filters test runs
 * the filter screen by hand and feeds its result back to the search screen. pagingServer writes a
 * copy of the guide data with 40 extra bars and starts a GuideServer; the tests that use it point
 * http.proxyPort at it and put the old value back in finally. nextPage scrolls to the end of the
 * list and checks that a second page is appended with no duplicates and with the first page
 * unchanged.
 */
package de.zalberel.android.screens.search;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import de.zalberel.android.AppTest;
import de.zalberel.android.R;
import de.zalberel.android.TestUtil;
import de.zalberel.android.data.DataManager;
import de.zalberel.android.models.PoiSearchItem;
import de.zalberel.android.screens.home.HomeActivity;
import de.zalberel.android.screens.poi.PoiDetailActivity;
import de.zalberel.android.stubs.GuideServer;
import de.zalberel.android.views.recyclerview.BaseAdapter;
import de.zalberel.android.views.search.SearchResultItemView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchJobsTest extends AppTest {

    @Test
    public void search() throws Exception {
        HomeActivity home = TestUtil.launch(HomeActivity.class, new Intent());
        home.findViewById(R.id.imb_top_bar_search).performClick();
        // search returns the same activity it was given once results are showing, so calls can be
        // nested.
        final SearchActivity search = search(TestUtil.follow(home, SearchActivity.class), "bar", "Neu");
        final BaseAdapter<?> results = adapter(search, R.id.recycler_view_search);
        assertEquals(1, results.getItemCount());
        assertEquals("Weinbar Sonnenallee", ((PoiSearchItem) results.getItemAt(0)).name);
        TestUtil.row((RecyclerView) search.findViewById(R.id.recycler_view_search), 0).findViewById(R.id.layout_search_result).performClick();
        final PoiDetailActivity place = TestUtil.follow(search, PoiDetailActivity.class);
        TestUtil.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Weinbar Sonnenallee".equals(((TextView) place.findViewById(R.id.txv_poi_name)).getText().toString());
            }
        });
    }

    @Test
    public void filters() throws Exception {
        SearchActivity search = search(TestUtil.launch(SearchActivity.class, new Intent()), "bar", "");
        final BaseAdapter<?> results = adapter(search, R.id.recycler_view_search);
        // "bar" with an empty where term gives four results from the default data.
        assertEquals(4, results.getItemCount());
        search.findViewById(R.id.btn_filter).performClick();
        // Robolectric records the start instead of running it, so the filter screen is launched
        // from the recorded intent.
        Intent intent = shadowOf(search).getNextStartedActivityForResult().intent;
        final FiltersActivity filters = TestUtil.launch(FiltersActivity.class, intent);
        RecyclerView list = (RecyclerView) filters.findViewById(R.id.recycler_view_filter);
        final BaseAdapter<?> rows = (BaseAdapter<?>) list.getAdapter();
        TestUtil.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows.getItemCount() > 0;
            }
        });
        // two headers, two "All" rows and the six with hits (Sights and two districts have none)
        assertEquals(10, rows.getItemCount());
        // Row 3 is asserted to be Nightlife; the number in brackets is its hit count for the
        // current search.
        TextView nightlife = (TextView) TestUtil.row(list, 3).findViewById(R.id.chk_box_filter_item);
        assertEquals("Nightlife (3)", nightlife.getText().toString());
        nightlife.performClick();
        TextView kreuzberg = (TextView) TestUtil.row(list, 8).findViewById(R.id.chk_box_filter_item);
        assertEquals("Kreuzberg (1)", kreuzberg.getText().toString());
        kreuzberg.performClick();
        filters.findViewById(R.id.txv_filter_apply).performClick();
        // receiveResult hands the filter screen's result code and intent to the search screen, as
        // a finished startActivityForResult would.
        shadowOf(search).receiveResult(intent, shadowOf(filters).getResultCode(), shadowOf(filters).getResultIntent());
        TestUtil.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return results.getItemCount() == 1;
            }
        });
        // Nightlife together with Kreuzberg leaves a single result.
        assertEquals("Bar Kupferkessel", ((PoiSearchItem) results.getItemAt(0)).name);
    }

    @Test
    public void searchMorePages() throws Exception {
        GuideServer server = pagingServer();
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "" + server.getPort());
        try {
            SearchActivity search = search(TestUtil.launch(SearchActivity.class, new Intent()), "bar", "");
            // The four default bars plus the 40 added ones give 44 results: a first page of 25,
            // then 19 more.
            nextPage((RecyclerView) search.findViewById(R.id.recycler_view_search), 25, 44);
        } finally {
            System.setProperty("http.proxyPort", port);
            server.stop();
        }
    }

    @Test
    public void reusedRowWithoutImage() throws Exception {
        // Only the first two returned items are used below.
        List<PoiSearchItem> items = DataManager.getInstance(app).getDataProvider().searchPois("bar", "", -1, -1, null, 0.0, 10, 0).items;
        SearchResultItemView row = new SearchResultItemView(app);
        final ImageView image = (ImageView) row.findViewById(R.id.imv_search_poi);
        row.setData(items.get(0), null);
        TestUtil.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The wait ends only when a drawable other than the placeholder is set, meaning
                // the first item's image has loaded.
                return image.getDrawable() != null && shadowOf(image.getDrawable()).getCreatedFromResId() != R.drawable.img_category_placeholder;
            }
        });
        // a result without an image
        items.get(1).imageUrl = null;
        row.setData(items.get(1), null);
        assertNull(image.getDrawable());
    }

    @Test
    public void failedPageKeepsRowsAndNewSearchReplacesThem() throws Exception {
        GuideServer server = pagingServer();
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "" + server.getPort());
        try {
            SearchActivity search = search(TestUtil.launch(SearchActivity.class, new Intent()), "bar", "");
            RecyclerView list = (RecyclerView) search.findViewById(R.id.recycler_view_search);
            final BaseAdapter<?> items = (BaseAdapter<?>) list.getAdapter();
            // The server is stopped before the scroll, so the next-page request fails.
            server.stop();
            list.scrollBy(0, 100000);
            TestUtil.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // The wait ends when the last item is a result again, that is, when the loader
                    // row has gone after the failure and the rows already loaded remain.
                    return items.getItemAt(items.getItemCount() - 1) instanceof PoiSearchItem;
                }
            });
            // The list still shows after the failed page.
            assertTrue(list.isShown());
            server = pagingServer();
            System.setProperty("http.proxyPort", "" + server.getPort());
            // Scrolling up and back down reaches the end again and asks for the next page once
            // more; the loader row sits at index 25, right after the first 25 results.
            list.scrollBy(0, -100000);
            list.scrollBy(0, 100000);
            // the next page is asked for again; a new search meanwhile replaces the list
            assertTrue(items.getItemAt(25) instanceof SearchRecyclerAdapter.LoaderItemObject);
            // A new search made while that page is loading leaves one Weinbar row, showing that
            // the list was replaced rather than extended.
            search(search, "Weinbar", "");
            TestUtil.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return items.getItemAt(items.getItemCount() - 1) instanceof PoiSearchItem;
                }
            });
            assertEquals("Weinbar Sonnenallee", ((PoiSearchItem) items.getItemAt(0)).name);
            assertEquals(1, items.getItemCount());
        } finally {
            System.setProperty("http.proxyPort", port);
            server.stop();
        }
    }

    /** The stand-in on a copy of its data with 40 more bars ("Probebar 1".."40") 150 m apart, north-east of Mitte. */
    public static GuideServer pagingServer() throws Exception {
        // The data is copied into a temporary directory, so the files under stubs/guide-api are
        // never changed.
        File dir = Files.createTempDirectory("guide").toFile();
        dir.deleteOnExit();
        for (String name : new String[]{"placeholder.png", "berlin.mbtiles", "data.json"}) {
            Files.copy(new File("stubs/guide-api", name).toPath(), new File(dir, name).toPath());
            new File(dir, name).deleteOnExit();
        }
        File data = new File(dir, "data.json");
        StringBuilder bars = new StringBuilder();
        // Example: bar 1 gets vid [1101, 2101] and geo 52.5185, 13.4010, and bar 40 gets [1140,
        // 2140] and 52.5575, 13.4595; Locale.ROOT keeps the decimal point a dot.
        for (int i = 1; i <= 40; i++) {
            bars.append(String.format(Locale.ROOT, "{\"vid\": [%d, %d], \"name\": \"Probebar %d\", \"q\": 1, \"geo\": [%.4f, %.4f], "
                    + "\"rating\": 4, \"r\": [4, 4, 4, 4], \"img\": [\"poi/kupferkessel-1.jpg\"], \"de\": \"<p>Bar.</p>\", \"en\": \"<p>Bar.</p>\"}, ",
                    1100 + i, 2100 + i, i, 52.5175 + 0.001 * i, 13.3995 + 0.0015 * i));
        }
        String text = new String(Files.readAllBytes(data.toPath()), "UTF-8");
        // The bars go in just before the entry that starts with vid [1017, 2017], and each bar's
        // trailing ", " keeps the array valid; if that text is absent, nothing is inserted.
        Files.write(data.toPath(), text.replace("{\"vid\": [1017, 2017]", bars + "{\"vid\": [1017, 2017]").getBytes("UTF-8"));
        GuideServer server = new GuideServer(data);
        server.start();
        return server;
    }

    /** Scrolls the list of one page to its end, as a user does, and checks that the next page is appended. */
    public static List<PoiSearchItem> nextPage(RecyclerView list, int page, final int total) throws Exception {
        final BaseAdapter<?> items = (BaseAdapter<?>) list.getAdapter();
        // Exactly one page must be present before scrolling, and its items are saved to compare
        // later.
        assertEquals(page, items.getItemCount());
        List<Object> first = new ArrayList<>();
        for (int i = 0; i < page; i++) {
            first.add(items.getItemAt(i));
        }
        // A large scroll reaches the end of the list whatever the row height.
        list.scrollBy(0, 100000);
        TestUtil.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The last item being a PoiSearchItem shows that the loader row has been replaced
                // by results.
                return items.getItemCount() == total && items.getItemAt(total - 1) instanceof PoiSearchItem;
            }
        });
        List<PoiSearchItem> all = new ArrayList<>();
        HashSet<Long> ids = new HashSet<>();
        for (int i = 0; i < total; i++) {
            all.add((PoiSearchItem) items.getItemAt(i));
            // HashSet.add returns false for an id seen before, failing with that item's name.
            assertTrue("duplicate " + all.get(i).name, ids.add(all.get(i).id));
        }
        // The first page must come back unchanged and in the same order, by the items' equals.
        assertEquals(first, all.subList(0, page));
        return all;
    }

    private static SearchActivity search(final SearchActivity search, String what, String where) throws Exception {
        ((EditText) search.findViewById(R.id.edt_search_what)).setText(what);
        ((EditText) search.findViewById(R.id.edt_search_where)).setText(where);
        search.findViewById(R.id.txv_search_ok).performClick();
        TestUtil.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The expand layout turning visible is taken as the sign that results have
                // arrived.
                return search.findViewById(R.id.layout_expand_view).getVisibility() == View.VISIBLE;
            }
        });
        return search;
    }

    private static BaseAdapter<?> adapter(Activity activity, int id) {
        return (BaseAdapter<?>) ((RecyclerView) activity.findViewById(id)).getAdapter();
    }
}
