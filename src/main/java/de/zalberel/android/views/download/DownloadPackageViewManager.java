/*
 * DownloadPackageViewManager supplies the recycler adapter with a DownloadItemView for a list
 * entry. On binding, it makes the whole item open the offline-package screen from the side menu.
 */
package de.zalberel.android.views.download;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import de.zalberel.android.sidemenu.Menu;
import de.zalberel.android.util.NavUtils;
import de.zalberel.android.views.recyclerview.BaseAdapter;
import de.zalberel.android.views.recyclerview.Holder;
import de.zalberel.android.views.recyclerview.ViewManager;

public class DownloadPackageViewManager
		implements ViewManager<DownloadPackageViewManager.DownloadItemObject, DownloadItemView, Void> {

	/**
	 * This is an empty marker type. It only identifies the list entry and carries no data for
	 * binding.
	 */
	public static final class DownloadItemObject {
	}

	@Override
	public DownloadItemView createView(Context context, ViewGroup root) {
		return new DownloadItemView(context);
	}

	@Override
	public void bindData(final DownloadItemView view, DownloadItemObject data, int position, Void state, Holder holder,
			BaseAdapter<Void> adapter) {
		// A new click listener replaces any earlier one each time the item is bound, so a reused
		// view always opens the same screen.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NavUtils.openScreen(view.getContext(), Menu.LOAD_OFFLINE_PACKET);
			}
		});
	}
}
