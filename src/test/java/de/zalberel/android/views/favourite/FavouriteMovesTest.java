package de.zalberel.android.views.favourite;

import android.support.v7.widget.RecyclerView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.zalberel.android.AppTest;
import de.zalberel.android.R;
import de.zalberel.android.core.Language;
import de.zalberel.android.data.DataManager;
import de.zalberel.android.data.DataProvider;
import de.zalberel.android.data.local.models.Favorite;
import de.zalberel.android.views.recyclerview.BaseAdapter;

import static org.junit.Assert.assertEquals;

public class FavouriteMovesTest extends AppTest {

    private static Favorite favorite(long id, String group) {
        Favorite favorite = new Favorite();
        favorite.poiId = id;
        favorite.name = "f" + id;
        favorite.group = group;
        favorite.lang = Language.ENGLISH;
        return favorite;
    }

    /** The adapter's items as names: groups as they are, favourites as name:group. */
    private static String items(BaseAdapter<?> adapter) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            Object item = adapter.getItemAt(i);
            names.add(item instanceof Favorite ? ((Favorite) item).name + ":" + ((Favorite) item).group : (String) item);
        }
        return names.toString();
    }

    @Test
    public void dropIntoAnotherGroup() throws Exception {
        DataProvider provider = DataManager.getInstance(app).getDataProvider();
        FavouriteListTabView view = new FavouriteListTabView(app);
        view.setData(Arrays.asList(favorite(1, "A"), favorite(2, "A"), favorite(3, "B")));
        BaseAdapter<?> adapter = (BaseAdapter<?>) ((RecyclerView) view.findViewById(R.id.recycler_view_fav)).getAdapter();
        assertEquals("[A, f1:A, f2:A, B, f3:B]", items(adapter));

        // down onto the last row: into B, at the end
        view.onItemMoved(1, 4);
        assertEquals("[A, f2:A, B, f3:B, f1:B]", items(adapter));
        // up onto the first group's header: stays below it, into A
        view.onItemMoved(3, 0);
        view.onItemMoved(3, 1);
        assertEquals("[A, f3:A, f2:A, B, f1:B]", items(adapter));
        // up onto B's header: lands above it, into A
        view.onItemMoved(4, 3);
        assertEquals("[A, f3:A, f2:A, f1:A, B]", items(adapter));
        // down onto B's header: lands below it, into B
        view.onItemMoved(2, 4);
        assertEquals("[A, f3:A, f1:A, B, f2:B]", items(adapter));
        // a header does not move
        view.onItemMoved(3, 1);
        assertEquals("[A, f3:A, f1:A, B, f2:B]", items(adapter));

        assertEquals(2, provider.getFavouritesForGroup("A").size());
        assertEquals(2, provider.getFavouritesForGroup("B").get(0).poiId);
    }
}
