/*
 * Reads the JSON entries of the offline data zip and turns them into models. The info entry lists
 * the categories, one entry per category lists its POI lists, and one entry per list holds that
 * list's POIs. Entry names start with the language code of the given language's locale, so only
 * entries for that language are read. The caller owns the zip and must keep it open across these
 * calls. For POIs, the quarter and category id maps must be built before the POIs are read,
 * because the parser receives them.
 */
package de.zalberel.android.data.install;

import de.zalberel.android.core.Language;
import de.zalberel.android.data.online.ModelParser;
import de.zalberel.android.models.Category;
import de.zalberel.android.models.Poi;
import de.zalberel.android.models.PoiList;
import de.zalberel.android.models.Quarter;
import de.zalberel.android.util.IOUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads resources from the ZIP file itself.
 */
public class ZipProvider {
    private final Language mLanguage;
    private final ZipFile mZipFile;

    private final static String ENTRY_INFO = "info";
    private final static String ENTRY_CATEGORY = "category";
    private final static String ENTRY_LIST = "list";

    /**
     * Only the reference is kept; this class never closes the zip.
     */
    public ZipProvider(ZipFile zipFile, Language language) {
        mZipFile = zipFile;
        mLanguage = language;
    }

    /**
     * Get list of categories.
     */
    public List<Category> getCategories() throws IOException, JSONException {
        // Each value under "data" is parsed as one category; the keys are not used, and the order
        // follows the JSON object's key iteration.
        JSONObject responseObj = getInfoJson();

        List<Category> categories = new ArrayList<Category>();
        JSONObject data = responseObj.getJSONObject("data");
        Iterator<String> keys = data.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Category category = ModelParser.parseCategory(data.getJSONObject(key));
            categories.add(category);
        }

        return categories;
    }

    /**
     * Get list of PoiList for category.
     */
    public List<PoiList> getPoiListsForCategory(long categoryId)
            throws IOException, JSONException {
        JSONObject responseObject = getCategoryJson(categoryId);

        List<PoiList> poiLists = new ArrayList<PoiList>();
        // A missing "data" or "lists" object makes getJSONObject throw JSONException, which stops
        // the whole read.
        JSONObject listData = responseObject.getJSONObject("data").getJSONObject("lists");
        Iterator<String> keys = listData.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            PoiList poiList = ModelParser.parsePoiList(listData.getJSONObject(key));
            poiLists.add(poiList);
        }

        return poiLists;
    }

    /**
     * Get Pois for Poi List.
     *
     * @param quarterIdMap map of quarter id -> Quarter, used to set quarter name
     * @param categoryIdMap map of category id -> Category, used to set category name
     */
    public List<Poi> getPoisForPoiList(long listId, Map<Long, Quarter> quarterIdMap, Map<Long, Category> categoryIdMap)
            throws IOException, JSONException {
        JSONObject listJson = getListJson(listId);

        List<Poi> poiList = new ArrayList<Poi>();
        JSONObject data = listJson.getJSONObject("data");
        // The same "list" object is passed to the parser for every node, alongside that node's own
        // JSON and the two id maps.
        JSONObject list = data.getJSONObject("list");
        JSONObject nodeObject = data.getJSONObject("node");
        Iterator<String> keys = nodeObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Poi poi = ModelParser.parsePoi(mLanguage, nodeObject.getJSONObject(key), quarterIdMap,
                    categoryIdMap, list);
            poiList.add(poi);
        }

        return poiList;
    }

    /**
     * @return JSON object for category info.
     */
    private JSONObject getInfoJson() throws IOException, JSONException {
        // For a locale whose language code is "de", this reads the entry "de_info.json".
        String entryName = mLanguage.getLocale().getLanguage() + "_" + ENTRY_INFO + ".json";
        return IOUtil.getZipEntryJsonObject(entryName, mZipFile);
    }

    /**
     * @return JSON object for category.
     */
    private JSONObject getCategoryJson(long categoryId) throws IOException, JSONException {
        // For example, category 12 with language code "en" gives the entry name
        // "en_category_12.json".
        String entryName = mLanguage.getLocale().getLanguage() + "_" + ENTRY_CATEGORY + "_"
                + categoryId + ".json";
        return IOUtil.getZipEntryJsonObject(entryName, mZipFile);
    }

    /**
     * @return JSON object for List.
     */
    private JSONObject getListJson(long listId) throws IOException, JSONException {
        // For example, list 7 with language code "en" gives the entry name "en_list_7.json".
        String entryName = mLanguage.getLocale().getLanguage() + "_" + ENTRY_LIST + "_" + listId
                + ".json";
        return IOUtil.getZipEntryJsonObject(entryName, mZipFile);
    }
}
