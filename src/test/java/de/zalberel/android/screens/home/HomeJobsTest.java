/*
 * Robolectric tests of the home screen and its side menu. The home test checks the five rows and
 * the screen each tile starts. The side menu test opens the menu with the top bar button for each
 * entry, picks it and compares the started screen. Helpers wait for list items and turn each
 * recorded start into text, so the entries can be compared as strings.
 */
package de.zalberel.android.screens.home;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.View;

import org.junit.Test;

import java.time.Duration;
import java.util.concurrent.Callable;

import de.zalberel.android.AppTest;
import de.zalberel.android.R;
import de.zalberel.android.TestUtil;
import de.zalberel.android.data.SettingsStore;
import de.zalberel.android.models.Category;
import de.zalberel.android.models.Conf;
import de.zalberel.android.screens.category.CategoryDetailActivity;
import de.zalberel.android.screens.download.DownloadActivity;
import de.zalberel.android.screens.download.OfflineSettingsActivity;
import de.zalberel.android.screens.favourites.FavouritesActivity;
import de.zalberel.android.screens.hotspots.HotspotsActivity;
import de.zalberel.android.screens.information.InformationActivity;
import de.zalberel.android.screens.inspiration.InspirationActivity;
import de.zalberel.android.screens.settings.SettingsActivity;
import de.zalberel.android.views.download.DownloadItemView;
import de.zalberel.android.views.recyclerview.BaseAdapter;
import de.zalberel.android.views.sidemenu.SideMenuView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeJobsTest extends AppTest {

    /**
     * Waits for at least count items, not exactly count, and returns the list so the call can wrap
     * findViewById.
     */
    private static RecyclerView loaded(final RecyclerView list, final int count) throws Exception {
        TestUtil.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() >= count;
            }
        });
        return list;
    }


    /**
     * A started intent that names a class is identified by that class. The only other case here, a
     * chooser, is identified by its action and the data of the intent it wraps. Taking the next
     * intent consumes it, so each call reads a new start.
     */
    private static String started(HomeActivity home) {
        Intent intent = shadowOf(home).getNextStartedActivity();
        return intent.getComponent() != null ? intent.getComponent().getClassName()
                : intent.getAction() + " " + ((Intent) intent.getParcelableExtra(Intent.EXTRA_INTENT)).getData();
    }

    @Test
    public void home() throws Exception {
        HomeActivity home = TestUtil.launch(HomeActivity.class, new Intent(app, HomeActivity.class));
        RecyclerView list = loaded((RecyclerView) home.findViewById(R.id.recycler_view), 5);
        BaseAdapter<?> adapter = (BaseAdapter<?>) list.getAdapter();
        // share row, categories 10/20, 30 + padding, hotspots/inspirations, offline package
        assertEquals(5, adapter.getItemCount());
        assertEquals("Food & Drink", ((Category) ((Pair<?, ?>) adapter.getItemAt(1)).first).name);
        assertEquals("Nightlife", ((Category) ((Pair<?, ?>) adapter.getItemAt(2)).first).name);
        assertEquals("inspirations", ((Conf.ExtraCat) ((Pair<?, ?>) adapter.getItemAt(3)).second).identifier);
        View cats = TestUtil.row(list, 1);
        cats.findViewById(R.id.category_thumbnail_right).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(CategoryDetailActivity.class.getName(), intent.getComponent().getClassName());
        // The right tile of row 1 opens category 20, passed as a long extra.
        assertEquals(20, intent.getLongExtra("category_id", -1));
        View extras = TestUtil.row(list, 3);
        extras.findViewById(R.id.category_thumbnail_left).performClick();
        assertEquals(HotspotsActivity.class.getName(), started(home));
        extras.findViewById(R.id.category_thumbnail_right).performClick();
        assertEquals(InspirationActivity.class.getName(), started(home));
        View offline = TestUtil.row(list, 4);
        assertTrue(offline instanceof DownloadItemView);
        offline.performClick();
        assertEquals(DownloadActivity.class.getName(), started(home));
    }

    /** Opens the side menu with the top bar's button and picks the entry at the position. */
    private static String pick(HomeActivity home, RecyclerView list, int position) {
        View menu = home.findViewById(R.id.smv_side_menu);
        float closed = menu.getTranslationX();
        home.findViewById(R.id.imb_top_bar_menu).performClick();
        // Runs the menu's slide animation on the paused looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // The menu slides in from the right, so opening lowers its translation.
        assertTrue(menu.getTranslationX() < closed);
        TestUtil.row(list, position).performClick();
        // Idles again so the click's work, and any closing of the menu, runs before the next start
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        return started(home);
    }

    @Test
    public void sideMenu() throws Exception {
        HomeActivity home = TestUtil.launch(HomeActivity.class, new Intent(app, HomeActivity.class));
        SideMenuView menu = (SideMenuView) home.findViewById(R.id.smv_side_menu);
        RecyclerView list = loaded((RecyclerView) menu.findViewById(R.id.recycler_view_menu), 10);
        String category = CategoryDetailActivity.class.getName();
        // Ten entries in menu order; entry 1 opens a chooser for the tickets page, and entries 2
        // to 4 each open a category.
        String[] expected = {FavouritesActivity.class.getName(), Intent.ACTION_CHOOSER + " http://www.cityguide.example/en/tickets",
                category, category, category, HotspotsActivity.class.getName(), InspirationActivity.class.getName(),
                DownloadActivity.class.getName(), SettingsActivity.class.getName(), InformationActivity.class.getName()};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], pick(home, list, i));
        }
        // Once offline data counts as installed, updateData rebuilds the menu and entry 7 opens
        // offline settings instead of downloads.
        SettingsStore.getInstance(app).setOfflineDataInstalled(true, SettingsStore.getInstance(app).getLanguage());
        menu.updateData();
        assertEquals(OfflineSettingsActivity.class.getName(), pick(home, list, 7));
    }
}
