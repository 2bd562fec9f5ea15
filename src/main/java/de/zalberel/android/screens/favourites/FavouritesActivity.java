/*
 * Shows the user's saved favourites in two tabs, a list and a map, filled by one background load.
 * onCreate wires the views, sets up the map adapter and info-window handlers, builds the tabs, and
 * only then starts GetFavouritesTask. The task's result fills the list view and the map adapter
 * and keeps the categories, which the info windows use to label a favourite. A position is
 * requested on create and again on every start, and it is cancelled on stop; each update is passed
 * on to the list. The task is cancelled when the activity is destroyed.
 */
package de.zalberel.android.screens.favourites;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;

import de.zalberel.android.R;
import de.zalberel.android.core.App;
import de.zalberel.android.core.BaseActivity;
import de.zalberel.android.core.DataLoadTask;
import de.zalberel.android.data.DataManager;
import de.zalberel.android.data.local.models.Favorite;
import de.zalberel.android.models.Category;
import de.zalberel.android.util.NavUtils;
import de.zalberel.android.util.PositionManager;
import de.zalberel.android.views.common.LoaderLayout;
import de.zalberel.android.views.favourite.FavouriteListTabView;
import de.zalberel.android.views.maps.MapDisplayView;
import de.zalberel.android.views.poi.PoiMapAdapter;
import de.zalberel.android.views.poi.PoiWithImageInfoWindowView;

import java.util.List;

public class FavouritesActivity extends BaseActivity implements PositionManager.PositionListener
{
	private final static String ID_TAB1 = "tab1";
	private final static String ID_TAB2 = "tab2";


	private FavouriteListTabView mFavListView;

	private FavouritesMapAdapter mMapAdapter;
	private MapDisplayView mMapDisplayView;

	private TabHost mTabHost;
	private LoaderLayout mLoaderLayout;

	private GetFavouritesTask mLoadTask;

	//to get the users static current location
	private PositionManager mPositionManager;
	/**
	 * Latest position, set from requestPosition and from each onLocationUpdated callback, and
	 * always passed on to the list view.
	 */
	private Location mUserLocation;

	/**
	 * Categories from the last successful load; they stay null until then, and
	 * MapInfoWindowAdapter checks for that.
	 */
	private List<Category> mCategories;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favourites);
		mPositionManager = new PositionManager(this);

		// Passes this activity as the PositionListener and hands the returned position to the list
		// straight away.
		mUserLocation = mPositionManager.requestPosition(this);
		mTabHost = (TabHost) findViewById(R.id.tab_host_fav);
		mLoaderLayout = (LoaderLayout) findViewById(R.id.layout_loader_fav);
		mMapDisplayView = (MapDisplayView) findViewById(R.id.fav_map_tab_view);
		mFavListView = (FavouriteListTabView) findViewById(R.id.fav_list_tab_view);
		mFavListView.setUserLocation(mUserLocation);

		mMapAdapter = new FavouritesMapAdapter(this);
		// Favourites have no rank (getRank returns 0), so the rank is hidden and the category icon
		// and favourite mark are shown instead.
		mMapAdapter.setShowRank(false);
		mMapAdapter.setShowCategoryIcon(true);
		mMapAdapter.setShowFavorite(true);


		mMapDisplayView.setMapAdapter(mMapAdapter);
		mMapDisplayView.setInfoWindowAdapter(new MapInfoWindowAdapter());
		mMapDisplayView.setOnInfoWindowClickListener(new MapInfoWindowClickListener());

		setTabHost();

		// Started last, because its callbacks update mLoaderLayout, mFavListView and mMapAdapter,
		// which must already be set up.
		mLoadTask = new GetFavouritesTask();
		mLoadTask.run();

		App.trackScreenView("Favorites");
	}

	@Override
	protected String getScreenName()
	{
		return "Favorites";
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// Requested again on every start because onStop cancels the request; the list gets the
		// returned value right away.
		mUserLocation = mPositionManager.requestPosition(this);
		mFavListView.setUserLocation(mUserLocation);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// Pairs with the request in onStart, so no position updates come in while the screen is
		// stopped.
		mPositionManager.cancelRequest(this);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// The null check guards a destroy that happens before onCreate has created the task.
		if (mLoadTask != null)
		{
			mLoadTask.cancel();
		}
	}

	/**
	 * Set up TabHost
	 */
	@SuppressWarnings("deprecation")
	private void setTabHost()
	{
		// setup() must be called before tabs are added when the TabHost comes from a layout rather
		// than a TabActivity.
		mTabHost.setup();

		// Create the tab objects
		TabHost.TabSpec tab1 = mTabHost.newTabSpec(ID_TAB1);
		TabHost.TabSpec tab2 = mTabHost.newTabSpec(ID_TAB2);

		//Set name of tabs and link to ids
		tab1.setIndicator(getString(R.string.list));
		// Tab content points at views already in the layout, so switching tabs only changes which
		// of the two views is shown.
		tab1.setContent(R.id.fav_list_tab_view);
		mTabHost.addTab(tab1);

		tab2.setIndicator(getString(R.string.map));
		tab2.setContent(R.id.fav_map_tab_view);
		mTabHost.addTab(tab2);

		// Styles each tab indicator; an indicator with no title view is left with its default
		// look.
		for (int i = 0; i < mTabHost.getTabWidget().getChildCount(); i++)
		{
			View v = mTabHost.getTabWidget().getChildAt(i);
			TextView tv = (TextView) v.findViewById(android.R.id.title); // the tab indicator's title view, if the theme provides one
			if (tv != null)
			{
				v.setBackgroundResource(R.drawable.tab_selector);
				tv.setTextColor(getResources().getColor(R.color.app_white));
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.text_size_tab));
			}
		}

	}

	@Override
	public boolean onLocationUpdated(Location location)
	{
		mUserLocation = location;
		mFavListView.setUserLocation(location);
		return false;
	}

	/**
	 * Pairs the two lists so the task can return them as one result.
	 */
	private class FavouriteData
	{
		private final List<Favorite> mFavorites;
		private final List<Category> mCategories;

		private FavouriteData(final List<Favorite> favorites, final List<Category> categories)
		{
			mFavorites = favorites;
			mCategories = categories;
		}
	}

	private class GetFavouritesTask extends DataLoadTask<FavouriteData>
	{
		@Override
		protected void onEndLoading(boolean success, boolean hasData, FavouriteData result, Exception error)
		{
			// Three outcomes: a failed load shows an error text; a load with at least one
			// favourite shows the contents; a successful load with a null or empty list shows the
			// "no favourites" text.
			if (!success)
			{
				mLoaderLayout.showStatusText(getString(R.string.unable_to_load_data));
			}
			else if (hasData && result.mFavorites != null && !result.mFavorites.isEmpty())
			{
				mLoaderLayout.showContents();

				mCategories = result.mCategories;

				mFavListView.setData(result.mFavorites);

				// The same list goes to addAll and setFavorites; notifyChanged comes last so the
				// map refreshes once, after the items and categories are both set.
				mMapAdapter.addAll(result.mFavorites);
				mMapAdapter.setFavorites(result.mFavorites);
				mMapAdapter.setCategories(result.mCategories);
				mMapAdapter.notifyChanged();
			}
			else
			{
				mLoaderLayout.showStatusText(getString(R.string.no_favourites_found));
			}
		}

		@Override
		protected void onStartLoading()
		{
			super.onStartLoading();
			mLoaderLayout.showProgress();
		}

		@Override
		protected FavouriteData loadInBackground() throws Exception
		{
			// Favourites and categories are read one after the other from the same data provider;
			// an exception from either call propagates out of loadInBackground.
			List<Favorite> favorites = DataManager.getInstance(FavouritesActivity.this).getDataProvider().getFavorites();
			List<Category> categories = DataManager.getInstance(FavouritesActivity.this).getDataProvider().getCategories();
			return new FavouriteData(favorites, categories);
		}
	}

	private class FavouritesMapAdapter extends PoiMapAdapter<Favorite>
	{
		private FavouritesMapAdapter(Context context)
		{
			super(context);
		}

		@Override
		protected double getLatitude(Favorite item)
		{
			return item.latitude;
		}

		@Override
		protected double getLongitude(Favorite item)
		{
			return item.longitude;
		}

		@Override
		protected int getRank(Favorite item)
		{
			// Favorite does not have an explicit rank
			return 0;
		}

		@Override
		protected long getPoiId(Favorite item)
		{
			return item.poiId;
		}

		@Override
		protected long getCategoryId(Favorite item)
		{
			return item.categoryId;
		}
	}

	private class MapInfoWindowAdapter implements GoogleMap.InfoWindowAdapter
	{
		@Override
		public View getInfoContents(Marker marker)
		{
			// we fully overrode the info window
			return null;
		}

		@Override
		public View getInfoWindow(Marker marker)
		{
			// Maps the marker back to its adapter item; when the marker has no item, null is
			// returned and the Maps library falls back to getInfoContents and then its default
			// window.
			Favorite favorite = (Favorite) mMapDisplayView.getAdapterItemForMarker(marker);

			PoiWithImageInfoWindowView infoWindowView = null;

			if (favorite != null)
			{
				infoWindowView = new PoiWithImageInfoWindowView(FavouritesActivity.this);

			   Category favCategory = null;
				if (mCategories != null)
				{
					// Linear search by category id; the first match wins, and if none matches, a
					// null category is passed to setData.
					for (Category category : mCategories)
					{
						if (category.id == favorite.categoryId)
						{
							favCategory = category;
							break;
						}
					}
				}
				infoWindowView.setData(favorite, favCategory);
			}

			return infoWindowView;
		}
	}

	private class MapInfoWindowClickListener implements GoogleMap.OnInfoWindowClickListener
	{
		@Override
		public void onInfoWindowClick(Marker marker)
		{
			// Clicks on markers that have no adapter item are ignored.
			Favorite favorite = (Favorite) mMapDisplayView.getAdapterItemForMarker(marker);

			if (favorite != null)
			{
				NavUtils.openScreen(FavouritesActivity.this, favorite);
			}
		}
	}
}
