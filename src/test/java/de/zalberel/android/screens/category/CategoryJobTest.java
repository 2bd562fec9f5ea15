package de.zalberel.android.screens.category;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;

import java.util.concurrent.Callable;

import de.zalberel.android.AppTest;
import de.zalberel.android.R;
import de.zalberel.android.TestUtil;
import de.zalberel.android.models.PoiList;
import de.zalberel.android.screens.poi.Top10PoiListActivity;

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
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("Museums", ((android.widget.TextView) row.findViewById(R.id.txv_poi_list_name)).getText().toString());
        View description = row.findViewById(R.id.txv_poi_list_description);
        assertEquals(View.GONE, description.getVisibility());
        row.findViewById(R.id.img_btn_poi_expand).performClick();
        assertEquals(View.VISIBLE, description.getVisibility());
        row.findViewById(R.id.layout_list_entry).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Top10PoiListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(202, ((PoiList) next.getSerializableExtra(Top10PoiListActivity.KEY_POI_LIST)).id);
    }
}
