/*
 * Wraps an item view in a RecyclerView view holder that adds no state of its own.
 */
package de.zalberel.android.views.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class Holder extends RecyclerView.ViewHolder {

    public Holder(final View itemView) {
        super(itemView);
    }
}
