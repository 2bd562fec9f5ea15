/*
 * A page of search items plus hit counts keyed by quarter and category.
 */
package de.zalberel.android.models;

import java.util.Map;

public class PoiSearchResult extends ResultPage<PoiSearchItem> {
    public Map<Quarter, Integer> quarterIdHits;
    public Map<Category, Integer> categoryIdHits;
}
