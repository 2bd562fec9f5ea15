/*
 * Adapter for one flat list that mixes String section headers, which are group names, with
 * Favorite rows; the class of each item picks the ViewManager that draws it. The user location and
 * the editable flag are adapter fields, read each time a row is bound. Favourite rows offer
 * deletion after confirmation, which removes the favourite from storage and then from the adapter.
 * Section headers offer renaming through a dialog, which updates storage and then the in-memory
 * headers and favourites, and sharing a group's favourites by email.
 */
package de.zalberel.android.screens.favourites;

import android.content.Context;
import android.location.Location;
import android.view.ViewGroup;

import de.zalberel.android.R;
import de.zalberel.android.core.App;
import de.zalberel.android.data.DataManager;
import de.zalberel.android.data.DataProvider;
import de.zalberel.android.data.local.models.Favorite;
import de.zalberel.android.util.ExternalIntentUtils;
import de.zalberel.android.util.UiUtils;
import de.zalberel.android.views.favourite.ChangeGroupNameDialog;
import de.zalberel.android.views.favourite.FavSectionItemView;
import de.zalberel.android.views.favourite.FavouritePoiItemView;
import de.zalberel.android.views.recyclerview.BaseAdapter;
import de.zalberel.android.views.recyclerview.Holder;
import de.zalberel.android.views.recyclerview.ViewManager;

import java.util.List;

public class FavouritesRecyclerAdapter extends BaseAdapter<Void>
{
	/**
	 * Read at bind time; setUserLocation does not notify, so a new location shows only in rows
	 * bound afterwards.
	 */
	private Location mUserLocation;

	/**
	 * Controls whether rows and headers show their edit controls; like the location, it only
	 * reaches views when they are next bound.
	 */
	private boolean mEditable;

	public FavouritesRecyclerAdapter(Context context, Location userLocation)
	{
		super(context, null);
		mUserLocation = userLocation;

		// The item's class decides its view: a Favorite gets a POI row and a String gets a section
		// header.
		register(Favorite.class, new FavItemViewManager());
		register(String.class, new FavSectionViewManager());

	}

	public void setUserLocation(Location userLocation)
	{
		mUserLocation = userLocation;
	}

	public void setEditable(boolean editable)
	{
		mEditable = editable;
	}


	private class FavItemViewManager implements ViewManager<Favorite, FavouritePoiItemView, Void>
	{
		@Override
		public FavouritePoiItemView createView(Context context, ViewGroup parent)
		{
			return new FavouritePoiItemView(context);
		}

		@Override
		public void bindData(final FavouritePoiItemView view, final Favorite data, final int position, Void state, Holder holder, final BaseAdapter<Void> adapter)
		{
			// The bound position is passed in so the view can hand it back through onFavDelete.
			view.setData(data, mUserLocation, position, mEditable);

			view.setOnFavDeleteListener(new FavouritePoiItemView.OnFavDeleteListener()
			{
				@Override
				public void onFavDelete(final Favorite favorite, final int position)
				{

					// Nothing is deleted until the user confirms.
					UiUtils.showConfirmationDialog(getContext()
											 , getContext().getString(R.string.sure_to_delete_favourite)
											 , new UiUtils.ConfirmCallback()
											 {
											  @Override
											  public void onConfirmResult(boolean yes)
											  {
												  if (yes)
												  {
													  try
													  {
														  // The stored favourite is deleted first; if that
														  // throws, the catch runs and the adapter item stays,
														  // so the list matches what is stored.
														  DataManager.getInstance(getContext()).getDataProvider().removeFavorite(favorite.poiId);
														  // Removes the item at the position captured when the
														  // row was bound.
														  remove(position);
														  notifyDataSetChanged();
													  }
													  catch(Exception e)
													  {
														  App.logError("Unable to delete favourite", e);
													  }
												  }
											  }
										  });
				}
			});
		}
	}

	private class FavSectionViewManager implements ViewManager<String, FavSectionItemView, Void>
	{
		@Override
		public FavSectionItemView createView(Context context, ViewGroup parent)
		{
			return new FavSectionItemView(context);
		}

		@Override
		public void bindData(final FavSectionItemView view, final String data, final int position, Void state, final Holder holder, final BaseAdapter<Void> adapter)
		{
			view.setData(data, mEditable);

			// Looked up once per bind and shared by the rename and share callbacks below.
			final DataProvider dataProvider = DataManager.getInstance(getContext()).getDataProvider();

			view.setOnEditShareGroupListener
					(new FavSectionItemView.OnEditShareGroupListener()
					 {
                         @Override
                         public void onEditGroupClicked(final String groupName)
                         {
                             ChangeGroupNameDialog changeGroupNameDialog = new ChangeGroupNameDialog(getContext());
                             changeGroupNameDialog.setDefaultName(groupName);
                             changeGroupNameDialog.setOnNameChangeListener
                                     (new ChangeGroupNameDialog.OnNameChangeListener()
                                      {
                                          @Override
                                          public void onNameChanged(String newName)
                                          {
                                              // A name that matches the current one, ignoring
                                              // case, changes nothing: renaming "Bars" to "bars"
                                              // is skipped.
                                              if(!data.equalsIgnoreCase(newName)) //data is the current group name
                                              {
                                                  try
                                                  {
                                                      //update the database, set the new group name to all the favourites of current group
                                                      dataProvider.renameGroup(data.trim(), newName.trim());
                                                  }
                                                  catch (Exception e)
                                                  {
                                                      App.logError("Error in updating database ", e);
                                                      return; // the list keeps the name that is stored
                                                  }

                                                  //update the group/section name
                                                  for(int i = 0; i < getItemCount();i++)
                                                  {
                                                      if(getItemAt(i) instanceof String) //Group names/ sections are of type String
                                                      {
                                                          remove(position);
                                                          add(position, newName);   //add new name at the position in the adapter
                                                      }
                                                      else if(getItemAt(i) instanceof Favorite) // Favourites are of type favourite
                                                      {
                                                          Favorite favorite = (Favorite)getItemAt(i);
                                                          // This comparison is exact and case-sensitive, using
                                                          // the untrimmed old name.
                                                          if (data.equals(favorite.group))
                                                          {
                                                              favorite.group = newName; // update the Favourite with the new group
                                                          }
                                                      }
                                                  }
                                                  // One refresh after the loop covers both header and
                                                  // favourite changes.
                                                  notifyDataSetChanged();   //update the adapter
                                              }
                                          }
                                      });
                             changeGroupNameDialog.show();
                         }

                         @Override
                         public void onShareGroupClicked(final String groupName)
                         {
                             try
                             {
                                 //send the list of current group
                                 List<Favorite> favorites = dataProvider.getFavouritesForGroup(groupName);
                                 if(favorites != null && !favorites.isEmpty())
                                 {
                                    ExternalIntentUtils.sendEmail(getContext(),favorites,groupName);
                                 }
                             }
                             catch (Exception e)
                             {
                                 App.logError("Error in fetching data from database ", e);
                             }
                         }
                     });
		}
	}
}
