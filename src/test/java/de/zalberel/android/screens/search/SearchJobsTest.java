package de.zalberel.android.screens.search;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;

import java.util.concurrent.Callable;

import de.zalberel.android.AppTest;
import de.zalberel.android.R;
import de.zalberel.android.TestUtil;
import de.zalberel.android.models.PoiSearchItem;
import de.zalberel.android.screens.home.HomeActivity;
import de.zalberel.android.screens.map.RouteJobTest;
import de.zalberel.android.screens.poi.PoiDetailActivity;
import de.zalberel.android.views.recyclerview.BaseAdapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class SearchJobsTest extends AppTest {

    @Test
    public void search() throws Exception {
        HomeActivity home = TestUtil.launch(HomeActivity.class, new Intent());
        home.findViewById(R.id.imb_top_bar_search).performClick();
        final SearchActivity search = search(TestUtil.follow(home, SearchActivity.class), "bar", "Neu");
        final BaseAdapter<?> results = adapter(search, R.id.recycler_view_search);
        assertEquals(1, results.getItemCount());
        assertEquals("Weinbar Sonnenallee", ((PoiSearchItem) results.getItemAt(0)).name);
        RouteJobTest.row((RecyclerView) search.findViewById(R.id.recycler_view_search), 0).findViewById(R.id.layout_search_result).performClick();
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
        assertEquals(4, results.getItemCount());
        search.findViewById(R.id.btn_filter).performClick();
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
        TextView nightlife = (TextView) RouteJobTest.row(list, 3).findViewById(R.id.chk_box_filter_item);
        assertEquals("Nightlife (3)", nightlife.getText().toString());
        nightlife.performClick();
        TextView kreuzberg = (TextView) RouteJobTest.row(list, 8).findViewById(R.id.chk_box_filter_item);
        assertEquals("Kreuzberg (1)", kreuzberg.getText().toString());
        kreuzberg.performClick();
        filters.findViewById(R.id.txv_filter_apply).performClick();
        shadowOf(search).receiveResult(intent, shadowOf(filters).getResultCode(), shadowOf(filters).getResultIntent());
        TestUtil.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return results.getItemCount() == 1;
            }
        });
        assertEquals("Bar Kupferkessel", ((PoiSearchItem) results.getItemAt(0)).name);
    }

    private static SearchActivity search(final SearchActivity search, String what, String where) throws Exception {
        ((EditText) search.findViewById(R.id.edt_search_what)).setText(what);
        ((EditText) search.findViewById(R.id.edt_search_where)).setText(where);
        search.findViewById(R.id.txv_search_ok).performClick();
        TestUtil.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return search.findViewById(R.id.layout_expand_view).getVisibility() == View.VISIBLE;
            }
        });
        return search;
    }

    private static BaseAdapter<?> adapter(Activity activity, int id) {
        return (BaseAdapter<?>) ((RecyclerView) activity.findViewById(id)).getAdapter();
    }
}
