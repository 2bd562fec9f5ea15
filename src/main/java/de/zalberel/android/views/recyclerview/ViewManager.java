/*
 * Defines how one kind of list item is handled: createView builds the view for a parent, and
 * bindData fills it with one data item at a position.
 */
package de.zalberel.android.views.recyclerview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public interface ViewManager<D, V extends View, S> {

    V createView(final Context context, final ViewGroup parent);
    /**
     * Besides the item, bindData gets the current search parameters, the item's holder and the
     * adapter that is binding it.
     */
    void bindData(V view, final D data, final int position, final S searchParams, final Holder holder, final BaseAdapter<S> adapter);
}
