/*
 * Exercises the offline data provider end to end under Robolectric. Most tests first call
 * install(), which installs the package through Install, marks the offline purchase as paid and
 * switches online use off, so that DataManager hands out the OfflineProvider. The tests then drive
 * the screens from home through a category, a top 10 list, a place and a filtered search. They
 * also check a like with no network, toggle and delete the package on the settings screen, and
 * call searchPois directly with filters and a radius. The @After hook resets the paid state,
 * because setPaid changes static billing state that every test shares. The last test needs no
 * install and checks the two distance comparators on hand-made places.
 */
package de.zalberel.android.data.offline;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.j256.ormlite.dao.Dao;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import de.zalberel.android.AppTest;
import de.zalberel.android.R;
import de.zalberel.android.TestUtil;
import de.zalberel.android.core.Language;
import de.zalberel.android.data.DataManager;
import de.zalberel.android.data.SettingsStore;
import de.zalberel.android.data.install.Install;
import de.zalberel.android.data.online.OnlineProvider;
import de.zalberel.android.models.Category;
import de.zalberel.android.models.Poi;
import de.zalberel.android.models.PoiSearchItem;
import de.zalberel.android.purchase.OfflinePackageJobsTest;
import de.zalberel.android.models.PoiSearchResult;
import de.zalberel.android.screens.category.CategoryDetailActivity;
import de.zalberel.android.screens.download.OfflineSettingsActivity;
import de.zalberel.android.screens.home.HomeActivity;
import de.zalberel.android.screens.poi.PoiDetailActivity;
import de.zalberel.android.screens.poi.Top10PoiListActivity;
import de.zalberel.android.screens.search.FiltersActivity;
import de.zalberel.android.screens.search.SearchActivity;
import de.zalberel.android.util.DataFileUtils;
import de.zalberel.android.util.PoiDistComparator;
import de.zalberel.android.util.PoiSearchItemDistComparator;
import de.zalberel.android.views.maps.MapDisplayView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OfflineJobsTest extends AppTest {

    /**
     * Runs after every test, so a paid state set by install() cannot carry over into the next test
     * through the shared set of owned SKUs.
     */
    @After
    public void unpaid() {
        OfflinePackageJobsTest.setPaid(app, false);
    }

    /** The bought package, installed as the install task does it; online use off. */
    private OfflineProvider install() throws Exception {
        // Uses the stored language. offlineUse compares the returned instance by identity with
        // DataManager's provider, so getInstance is expected to hand out one shared provider per
        // language.
        SettingsStore settings = SettingsStore.getInstance(app);
        Install install = new Install(settings.getLanguage(), app);
        // queryDataToInstall has to run before doInstall; it works out what is still pending, and
        // doInstall then installs that.
        install.queryDataToInstall();
        install.doInstall(null);
        OfflinePackageJobsTest.setPaid(app, true);
        settings.setOnlineEnabled(false);
        return OfflineProvider.getInstance(app, settings.getLanguage());
    }

    /**
     * Lists fill asynchronously, so this polls until the adapter reports exactly count items, not
     * at least count. It returns the same list so that calls can be chained.
     */
    private static RecyclerView has(final RecyclerView list, final int count) throws Exception {
        TestUtil.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == count;
            }
        });
        return list;
    }


    @Test
    public void offlineUse() throws Exception {
        OfflineProvider offline = install();
        assertSame(offline, DataManager.getInstance(app).getDataProvider());
        // the screens show the package's text: it is changed in the installed data
        Dao<Category, Long> categories = OfflineDBHelper.getInstance(app, Language.ENGLISH).getDao(Category.class);
        Category food = categories.queryForId(10L);
        food.name = "Offline Food";
        categories.update(food);
        // The category image has to resolve from its URL to a non-empty local file, so images also
        // come from the package.
        assertTrue(new File(offline.getOfflineImageForUrl(food.image.url).path).length() > 0);

        HomeActivity home = TestUtil.launch(HomeActivity.class, new Intent(app, HomeActivity.class));
        // share, two category rows, extra categories; no offline package row
        View cell = TestUtil.row(has((RecyclerView) home.findViewById(R.id.recycler_view), 4), 1).findViewById(R.id.category_thumbnail_left);
        assertEquals("Offline Food", ((TextView) cell.findViewById(R.id.txv_category_title)).getText().toString());
        cell.performClick();
        CategoryDetailActivity category = TestUtil.follow(home, CategoryDetailActivity.class);
        // Opens row 1 of the three rows on the category screen, which leads to a top 10 list with
        // five places.
        TestUtil.row(has((RecyclerView) category.findViewById(R.id.recycler_view), 3), 1).findViewById(R.id.layout_list_entry).performClick();
        Top10PoiListActivity top10 = TestUtil.follow(category, Top10PoiListActivity.class);
        RecyclerView places = has((RecyclerView) top10.findViewById(R.id.poi_list_tab_view).findViewById(R.id.recycler_view), 5);
        // The map has to report the bounds of the installed map file, which shows that it uses the
        // local tiles.
        LatLngBounds bounds = ((MapDisplayView) top10.findViewById(R.id.map_display_view_poi)).getOfflineBounds();
        assertEquals(new LatLng(52.4631, 13.2702), bounds.southwest); // berlin.mbtiles
        assertEquals(new LatLng(52.5615, 13.4888), bounds.northeast);
        TestUtil.row(places, 1).findViewById(R.id.layout_poi_item_view).performClick();
        final PoiDetailActivity place = TestUtil.follow(top10, PoiDetailActivity.class);
        // The detail screen fills in the name asynchronously, so the test waits until the name
        // view holds any text.
        TestUtil.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TextView) place.findViewById(R.id.txv_poi_name)).length() > 0;
            }
        });

        SearchActivity search = TestUtil.launch(SearchActivity.class, new Intent(app, SearchActivity.class));
        ((EditText) search.findViewById(R.id.edt_search_what)).setText("bar");
        search.findViewById(R.id.txv_search_ok).performClick();
        RecyclerView results = has((RecyclerView) search.findViewById(R.id.recycler_view_search), 4);
        search.findViewById(R.id.btn_filter).performClick();
        FiltersActivity filters = TestUtil.follow(search, FiltersActivity.class);
        // categories by name: title, all, Nightlife, Offline Food; districts: title, all and four
        TextView nightlife = (TextView) TestUtil.row(has((RecyclerView) filters.findViewById(R.id.recycler_view_filter), 10), 2)
                .findViewById(R.id.chk_box_filter_item);
        assertEquals("Nightlife (3)", nightlife.getText().toString());
        // Clicking the row's checkbox text selects only that category before the filter is
        // applied.
        nightlife.performClick();
        filters.findViewById(R.id.txv_filter_apply).performClick();
        // Robolectric does not deliver activity results by itself, so the result intent of the
        // filter screen is passed back to the search screen by hand.
        shadowOf(search).receiveResult(new Intent(search, FiltersActivity.class), Activity.RESULT_OK,
                shadowOf(filters).getResultIntent());
        has(results, 3);
    }

    @Test
    public void offlineLikeCountsOnce() throws Exception {
        OfflineProvider offline = install();
        // With no active network the like still has to be counted: the like count read afterwards
        // is exactly one higher than before.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        long likes = offline.fillLikesAndLiked(Collections.singletonList(offline.getPoiForId(2001))).get(0).likes;
        offline.setPoiLiked(offline.getPoiForId(2001), true);
        assertEquals(likes + 1, offline.fillLikesAndLiked(Collections.singletonList(offline.getPoiForId(2001))).get(0).likes);
    }

    @Test
    public void offlineSettings() throws Exception {
        install();
        DataManager data = DataManager.getInstance(app);
        OfflineSettingsActivity screen = TestUtil.launch(OfflineSettingsActivity.class,
                new Intent(app, OfflineSettingsActivity.class));
        Switch useOffline = (Switch) screen.findViewById(R.id.switch_app_offline_use);
        assertTrue(useOffline.isChecked());
        // Each click switches the provider immediately: off gives the online provider, and on
        // again gives the offline one.
        useOffline.performClick();
        assertTrue(data.getDataProvider() instanceof OnlineProvider);
        useOffline.performClick();
        assertTrue(data.getDataProvider() instanceof OfflineProvider);

        screen.findViewById(R.id.img_btn_delete_package).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Deleting closes the screen, clears the installed flag, falls back to the online
        // provider, removes the map file, empties the images directory and leaves the offline
        // store with no categories.
        assertTrue(screen.isFinishing());
        assertFalse(SettingsStore.getInstance(app).isOfflineDataInstalled());
        assertTrue(data.getDataProvider() instanceof OnlineProvider);
        assertFalse(DataFileUtils.getOfflineMapFile(app).exists());
        assertEquals(0, DataFileUtils.getOfflineImagesDirectory(app).list().length);
        assertTrue(OfflineProvider.getInstance(app, Language.ENGLISH).getCategories().isEmpty());
    }

    @Test
    public void searchByFilterAloneAndAround() throws Exception {
        OfflineProvider offline = install();
        // Category 20 alone, with no text and -1 for the quarter: eight places, all of them in one
        // category and spread over five quarters.
        PoiSearchResult sights = offline.searchPois(null, null, 20, -1, null, 0, 25, 0);
        assertEquals(8, sights.totalCount);
        assertEquals(1, sights.categoryIdHits.size());
        assertEquals(5, sights.quarterIdHits.size());

        // Empty strings behave like null here. Quarter 1 alone matches five places, but rows = 2
        // returns only two, and the facets show three categories.
        PoiSearchResult mitte = offline.searchPois("", "", -1, 1, null, 0, 2, 0);
        assertEquals(5, mitte.totalCount);
        assertEquals(2, mitte.count);
        assertEquals(1, mitte.quarterIdHits.size());
        assertEquals(3, mitte.categoryIdHits.size());

        // within 1 km of Alexanderplatz, nearest first; the category filter holds there too
        Location alexanderplatz = new Location("test");
        alexanderplatz.setLatitude(52.5219);
        alexanderplatz.setLongitude(13.4132);
        // Radius 1.0 with no filters finds four places, nearest first, so 2006 is the farthest of
        // them.
        PoiSearchResult around = offline.searchPois(null, null, -1, -1, alexanderplatz, 1.0, 25, 0);
        assertEquals(4, around.count);
        assertEquals(2006, around.items.get(3).id);
        // Adding category 20 inside the same radius leaves only place 2009.
        around = offline.searchPois(null, null, 20, -1, alexanderplatz, 1.0, 25, 0);
        assertEquals(1, around.count);
        assertEquals(2009, around.items.get(0).id);
    }

    /** Places 0 (far), 1 (no location) and 2 (near): distance order puts 2, 0, then 1. */
    @Test
    public void distanceSortPutsPlacesWithoutLocationLast() throws Exception {
        Location here = new Location("test");
        here.setLatitude(52.5);
        here.setLongitude(13.4);
        // Place 1 has latitude 0 and hasLocation false. Place 0 is about 11 km north of here and
        // place 2 is about 1 km north.
        double[] latitudes = {52.6, 0, 52.51};
        List<PoiSearchItem> items = new ArrayList<PoiSearchItem>();
        List<Poi> pois = new ArrayList<Poi>();
        for (int i = 0; i < latitudes.length; i++) {
            PoiSearchItem item = new PoiSearchItem();
            Poi poi = new Poi();
            item.id = poi.id = i;
            item.latitude = poi.latitude = latitudes[i];
            item.longitude = poi.longitude = 13.4;
            item.hasLocation = poi.hasLocation = i != 1;
            items.add(item);
            pois.add(poi);
        }
        // The search items and the full places are sorted by separate comparators, and the loop
        // below holds both to the same order.
        Collections.sort(items, new PoiSearchItemDistComparator(here));
        Collections.sort(pois, new PoiDistComparator(here));
        for (int i = 0; i < latitudes.length; i++) {
            assertEquals(new long[] {2, 0, 1}[i], items.get(i).id);
            assertEquals(new long[] {2, 0, 1}[i], pois.get(i).id);
        }
    }
}
