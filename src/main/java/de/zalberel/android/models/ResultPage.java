/*
 * Generic page of items carrying the start, count and totalCount paging values.
 */
package de.zalberel.android.models;

import java.util.List;

public class ResultPage<T> {
    public List<T> items;
    public int start;
    public int count;
    public int totalCount;
}
