/*
 * Robolectric test of the favourites screen on a tall screen configuration. It saves three places
 * in two groups and checks the grouped list order and the map markers. In list mode it checks
 * sharing a group by e-mail; after edit mode is on, it checks deleting a favourite, renaming a
 * group and dragging a favourite into the other group. The row helper waits for a bound holder
 * with no pending layout, because the drag reads view positions that must be current; touch sends
 * raw motion events to the list.
 */
package de.zalberel.android.screens.favourites;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TabHost;

import com.androidmapsextensions.MapView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import de.zalberel.android.AppTest;
import de.zalberel.android.R;
import de.zalberel.android.TestUtil;
import de.zalberel.android.data.DataManager;
import de.zalberel.android.data.DataProvider;
import de.zalberel.android.data.local.models.Favorite;
import de.zalberel.android.views.recyclerview.BaseAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A 360dp by 1000dp screen, tall enough for the five rows checked below.
 */
@Config(qualifiers = "w360dp-h1000dp")
public class FavouritesJobsTest extends AppTest {


    /** The view of the given id in the row at position, once the list is laid out again. */
    private static View row(final RecyclerView list, final int position, int id) throws Exception {
        // Waits for the holder and for layout to finish, since deleting, renaming and dragging
        // each change the list and queue a new layout.
        TestUtil.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.findViewHolderForAdapterPosition(position) != null && !list.isLayoutRequested();
            }
        });
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static void touch(RecyclerView list, int action, float x, float y) {
        // Down time and event time are the same; with no pointer history, each event stands alone.
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void favouritesScreen() throws Exception {
        DataProvider provider = DataManager.getInstance(app).getDataProvider();
        provider.addOrUpdateFavorite(provider.getPoiForId(2001), "MY TRIP");
        provider.addOrUpdateFavorite(provider.getPoiForId(2002), "MY TRIP");
        provider.addOrUpdateFavorite(provider.getPoiForId(2009), "BARS");
        final FavouritesActivity activity = TestUtil.launch(FavouritesActivity.class, new Intent(app, FavouritesActivity.class));
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view_fav);
        TestUtil.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Two group headers plus three favourites; in the adapter each header comes before
                // its favourites and BARS comes before MY TRIP.
                return list.getChildCount() == 5;
            }
        });
        BaseAdapter<?> adapter = (BaseAdapter<?>) list.getAdapter();
        assertEquals("BARS", adapter.getItemAt(0));
        assertEquals(2009, ((Favorite) adapter.getItemAt(1)).poiId);
        assertEquals("MY TRIP", adapter.getItemAt(2));
        assertEquals(2001, ((Favorite) adapter.getItemAt(3)).poiId);
        assertEquals(2002, ((Favorite) adapter.getItemAt(4)).poiId);

        TabHost tabs = (TabHost) activity.findViewById(R.id.tab_host_fav);
        tabs.getTabWidget().getChildAt(1).performClick();
        ViewGroup map = (ViewGroup) activity.findViewById(R.id.fav_map_tab_view);
        TestUtil.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Switching tabs must leave the list's rows in place.
                return list.getChildCount() == 5;
            }
        });
        // One marker for each favourite.
        assertEquals(3, ((MapView) map.getChildAt(0)).getExtendedMap().getMarkers().size());
        tabs.getTabWidget().getChildAt(0).performClick();

        // send a group by e-mail
        row(list, 0, R.id.txv_fav_share_btn).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Panoramadeck Alexanderplatz: http"));

        // delete one
        activity.findViewById(R.id.chk_box_fav_edit).performClick();
        // Row 4 is place 2002, the last favourite of MY TRIP.
        row(list, 4, R.id.img_btn_fav_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work queued by the confirm button so the removal reaches the provider and the
        // adapter.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(provider.isFavorite(2002));
        // Down from five rows to four: the header and two favourites remain.
        assertEquals(4, adapter.getItemCount());

        // rename a group
        row(list, 0, R.id.txv_fav_share_btn).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.edt_change_group_name)).setText("Nightlife");
        rename.findViewById(R.id.txv_change_name_ok).performClick();
        // Group names are stored in upper case, so "Nightlife" becomes NIGHTLIFE.
        assertEquals("NIGHTLIFE", adapter.getItemAt(0));
        assertEquals(2009, provider.getFavouritesForGroup("NIGHTLIFE").get(0).poiId);

        // drag the favourite at 3 by its handle onto the row at 1, into the other group
        View handle = row(list, 3, R.id.img_btn_fav_edit);
        int[] at = new int[2];
        int[] origin = new int[2];
        handle.getLocationInWindow(at);
        list.getLocationInWindow(origin);
        // The handle's centre in the list's own coordinates, which is what dispatchTouchEvent
        // expects.
        float x = at[0] - origin[0] + handle.getWidth() / 2f;
        float y = at[1] - origin[1] + handle.getHeight() / 2f;
        // The gap between the two rows' tops, taking each handle's grandparent as its row, so
        // moving by it lands on row 1.
        float dy = ((View) row(list, 1, R.id.img_btn_fav_edit).getParent().getParent()).getTop()
                - ((View) handle.getParent().getParent()).getTop();
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        touch(list, MotionEvent.ACTION_MOVE, x, y + dy);
        touch(list, MotionEvent.ACTION_UP, x, y + dy);
        // Place 2001, last row before the drag, now follows the NIGHTLIFE header and joins that
        // group, which then holds two favourites.
        assertEquals(2001, ((Favorite) adapter.getItemAt(1)).poiId);
        assertEquals(2, provider.getFavouritesForGroup("NIGHTLIFE").size());
    }
}
