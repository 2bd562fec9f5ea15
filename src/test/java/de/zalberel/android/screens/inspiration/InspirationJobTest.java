/*
 * Tests the inspiration screen, which splits its places across a left and a right RecyclerView.
 * The first test finds the inspirations category and launches its screen, then waits until the two
 * columns hold 24 items together. It feeds a location, waits for the reorder it causes, and taps
 * the top-left tile to reach the detail screen carrying that tile's id. The second test binds one
 * tile view twice, first to a result with an image and then to one without, and checks that the
 * earlier image is gone.
 */
package de.zalberel.android.screens.inspiration;

import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.Callable;

import de.zalberel.android.AppTest;
import de.zalberel.android.R;
import de.zalberel.android.TestUtil;
import de.zalberel.android.data.DataManager;
import de.zalberel.android.models.Conf;
import de.zalberel.android.models.PoiSearchItem;
import de.zalberel.android.screens.map.RouteJobTest;
import de.zalberel.android.screens.poi.PoiDetailActivity;
import de.zalberel.android.util.EntityResolver;
import de.zalberel.android.views.inspiration.InspirationPoiItemView;
import de.zalberel.android.views.recyclerview.BaseAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class InspirationJobTest extends AppTest {

    @Test
    public void inspirations() throws Exception {
        Conf.ExtraCat extra = null;
        for (Conf.ExtraCat cat : DataManager.getInstance(app).getDataProvider().getConfig().extraCats) {
            extra = cat.identifier.equals(Conf.IDENTIFIER_INSPIRATIONS) ? cat : extra;
        }
        InspirationActivity inspiration = TestUtil.launch(InspirationActivity.class, EntityResolver.resolveIntent(app, extra));
        assertEquals(extra.title, ((TextView) inspiration.findViewById(R.id.txv_inspirations)).getText().toString());
        RecyclerView leftColumn = (RecyclerView) inspiration.findViewById(R.id.rcv_inspiration_left);
        final BaseAdapter<?> left = (BaseAdapter<?>) leftColumn.getAdapter();
        final BaseAdapter<?> right = (BaseAdapter<?>) ((RecyclerView) inspiration.findViewById(R.id.rcv_inspiration_right)).getAdapter();
        TestUtil.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The total is polled rather than each column, because the test asserts only the
                // sum and not how the items are split.
                return left.getItemCount() + right.getItemCount() == 24;
            }
        });
        // the position comes after the first load: the columns are loaded again, nearest first
        RouteJobTest.setPosition(app, 52.4881, 13.3812);
        TestUtil.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polling on the first left id waits out the reload the new position starts; the
                // ids asserted next assume that reload has ended.
                return ((PoiSearchItem) left.getItemAt(0)).id == 2010;
            }
        });
        assertEquals(2003, ((PoiSearchItem) right.getItemAt(0)).id);
        assertEquals(2005, ((PoiSearchItem) left.getItemAt(1)).id);
        // TestUtil.row gets the bound view at position 0, so the click lands on that tile's parent
        // layout.
        TestUtil.row(leftColumn, 0).findViewById(R.id.parent_layout_inspiration).performClick();
        // The default of 0 makes a missing extra fail the comparison with 2010 rather than throw.
        assertEquals(2010, TestUtil.follow(inspiration, PoiDetailActivity.class).getIntent().getLongExtra(PoiDetailActivity.KEY_POI_ID, 0));
    }

    @Test
    public void reusedTileWithoutImage() throws Exception {
        // Only the first two returned items are used below.
        List<PoiSearchItem> items = DataManager.getInstance(app).getDataProvider().getInspirationPois(null, 2, 0).items;
        InspirationPoiItemView tile = new InspirationPoiItemView(app);
        final ImageView image = (ImageView) tile.findViewById(R.id.imv_poi_img);
        tile.setData(items.get(0), null);
        TestUtil.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The wait ends only when a drawable other than the category placeholder is set,
                // that is, once the first item's image has loaded.
                return image.getDrawable() != null && shadowOf(image.getDrawable()).getCreatedFromResId() != R.drawable.img_category_placeholder;
            }
        });
        // a result without an image
        items.get(1).imageUrl = null;
        tile.setData(items.get(1), null);
        // A null drawable shows that binding the second item cleared the first item's image
        // instead of leaving it in the reused view.
        assertNull(image.getDrawable());
    }
}
