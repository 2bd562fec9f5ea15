/*
 * Declares the data operations the app's screens use, implemented by both the offline and the
 * online provider that DataManager chooses between, so callers work with either source through one
 * type. Every method may throw any Exception, so callers handle network, parsing and database
 * failures the same way.
 */
package de.zalberel.android.data;

import android.location.Location;

import de.zalberel.android.data.local.LocalProvider;
import de.zalberel.android.models.Category;
import de.zalberel.android.models.Conf;
import de.zalberel.android.models.Poi;
import de.zalberel.android.models.PoiList;
import de.zalberel.android.models.PoiSearchItem;
import de.zalberel.android.models.PoiSearchResult;
import de.zalberel.android.models.Quarter;
import de.zalberel.android.models.ResultPage;

import java.util.List;

public interface DataProvider extends LocalProvider {
    List<Quarter> getQuarters() throws Exception;

    List<Category> getCategories() throws Exception;

    PoiList getPoiListForId(long categoryId) throws Exception;

    Poi getPoiForId(long poiId) throws Exception;

    Category getCategoryForId(long categoryId) throws Exception;

    /**
     * rows and start are passed through to the provider as paging values, alongside the text,
     * place, category, quarter and location filters.
     */
    PoiSearchResult searchPois(String what, String where, long categoryId, long quarterId,
                               Location location, double explorationRadius, int rows,
                               int start) throws Exception;

    ResultPage<PoiSearchItem> getInspirationPois(Location location, int rows, int start) throws Exception;

    ResultPage<PoiSearchItem> getAroundMePois(Location location,
                                                      double explorationRadius, int rows, int start) throws Exception;

    List<Poi> getHotspotPois() throws Exception;

    Conf getConfig() throws Exception;

    /**
     * Redeclared from LocalProvider so that implementations of this interface may throw Exception
     * from it.
     */
    @Override
    void setPoiLiked(Poi poi, boolean liked) throws Exception;

    List<Poi> fillLikesAndLiked(List<Poi> pois) throws Exception;

    Poi fillLikesAndLiked(Poi poi) throws Exception;

    List<Poi> getPoisForList(long categoryId) throws Exception;

    List<PoiList> getListsForCategory(long categoryId) throws Exception;
}
