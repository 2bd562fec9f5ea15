/*
 * Robolectric tests of category screens. The first opens category 20, waits for its three lists,
 * expands a row's description and checks that choosing that row starts the top-10 list screen with
 * list 202. The second checks that a thumbnail tile reused for another item reports only what it
 * shows now when clicked.
 */
package de.zalberel.android.screens.category;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;

import java.util.Arrays;
import java.util.concurrent.Callable;

import de.zalberel.android.AppTest;
import de.zalberel.android.R;
import de.zalberel.android.TestUtil;
import de.zalberel.android.data.DataManager;
import de.zalberel.android.data.DataProvider;
import de.zalberel.android.models.Category;
import de.zalberel.android.models.Conf;
import de.zalberel.android.models.PoiList;
import de.zalberel.android.screens.poi.Top10PoiListActivity;
import de.zalberel.android.views.category.CategoryThumbnailView;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class CategoryJobTest extends AppTest {

    @Test
    public void category() throws Exception {
        CategoryDetailActivity activity = TestUtil.launch(CategoryDetailActivity.class,
                new Intent(app, CategoryDetailActivity.class).putExtra(CategoryDetailActivity.KEY_CATEGORY_ID, 20L));
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        TestUtil.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == 3;
            }
        });
        // Runs pending main-thread work so the holder at position 2 is bound before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("Museums", ((android.widget.TextView) row.findViewById(R.id.txv_poi_list_name)).getText().toString());
        View description = row.findViewById(R.id.txv_poi_list_description);
        // The description starts collapsed and opens with the expand button.
        assertEquals(View.GONE, description.getVisibility());
        row.findViewById(R.id.img_btn_poi_expand).performClick();
        assertEquals(View.VISIBLE, description.getVisibility());
        row.findViewById(R.id.layout_list_entry).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Top10PoiListActivity.class.getName(), next.getComponent().getClassName());
        // The tapped list is passed as a serializable extra and must be list 202.
        assertEquals(202, ((PoiList) next.getSerializableExtra(Top10PoiListActivity.KEY_POI_LIST)).id);
    }

    @Test
    public void reusedTileReportsWhatItShows() throws Exception {
        DataProvider provider = DataManager.getInstance(app).getDataProvider();
        final Object[] clicked = new Object[2];
        CategoryThumbnailView tile = new CategoryThumbnailView(app);
        tile.setOnCategoryClickListener(new CategoryThumbnailView.OnCategoryClickListener() {
            @Override
            public void onCategoryClicked(Category cat, Conf.ExtraCat extraCat) {
                clicked[0] = cat;
                clicked[1] = extraCat;
            }
        });
        // The tile first shows a category, then a hotspot extra on top of it.
        tile.setData(provider.getCategories().get(0));
        Conf.ExtraCat hotspots = provider.getConfig().extraCats.get(0);
        tile.setData(hotspots);
        tile.performClick();
        // The click must report no category and only the hotspot extra, so nothing is left over
        // from the first binding.
        assertEquals(Arrays.asList(null, hotspots), Arrays.asList(clicked));
    }
}
