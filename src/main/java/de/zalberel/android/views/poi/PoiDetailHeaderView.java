/*
 * Shows a poi's rank, name and short description, with tappable areas for favourite, like, share
 * and directions. setData stores the poi, and the click handlers change that same object in place
 * (favourite flag, like flag and count) while saving through the data provider. Adding a favourite
 * goes through an AddFavouriteView dialog, whose chosen group comes back in onGroupSelected.
 * Sharing is passed to a listener, and tapping the compass area opens a driving route to the poi.
 * Arrow and distance updates arrive through the CompassListener methods.
 */
package de.zalberel.android.views.poi;

import android.content.Context;
import android.location.Location;
import android.text.Html;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;

import de.zalberel.android.R;
import de.zalberel.android.core.App;
import de.zalberel.android.data.DataManager;
import de.zalberel.android.data.DataProvider;
import de.zalberel.android.data.api.ApiCallHelper;
import de.zalberel.android.models.Poi;
import de.zalberel.android.screens.map.MapRouteActivity;
import de.zalberel.android.util.Compass;
import de.zalberel.android.util.UiUtils;
import de.zalberel.android.views.favourite.AddFavouriteView;

/**
 * This is header view which shows up poi rank, name and short description
 * together with favourite, like, share and compass buttons
 */
public class PoiDetailHeaderView extends LinearLayout implements
		View.OnClickListener, AddFavouriteView.OnGroupSelectListener, Compass.CompassListener {

	private ImageView mImvPoiFavorite;
	private ImageView mImvPoiLike;
	private DataProvider mDataProvider;
	private Poi mPoi;
	private TextView mTxvPoiPlace;
	private TextView mTxvPoiName;
	private TextView mTxvPoiDescription;
	private TextView mTxvPoiLikes;
	private LinearLayout mLayoutCompass;
	private ImageView mArrowView;
	private TextView mDistanceText;
	private TextView mDistanceUnit;
	private ShareClickListener mShareClickListener;
	
	
	/**
	 * Receives share taps; the view does no sharing itself.
	 */
	public interface ShareClickListener {
		void onShareClicked();
	}

	public PoiDetailHeaderView(Context context) {
		super(context);
		init(context);
	}

	public PoiDetailHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PoiDetailHeaderView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	/**
	 * The four tappable areas all route to onClick, which tells them apart by id. The data
	 * provider is fetched once here for favourite and like saving.
	 */
	private void init(Context context) {

		this.setOrientation(LinearLayout.VERTICAL);

		UiUtils.ensureLayoutWidth(this, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		LayoutInflater.from(context).inflate(R.layout.poi_detail_header_view,
				this, true);
		mTxvPoiPlace = (TextView) this.findViewById(R.id.txv_poi_place);
		mTxvPoiName = (TextView) this.findViewById(R.id.txv_poi_name);
		mTxvPoiDescription = (TextView) this
				.findViewById(R.id.txv_poi_short_description);

		FrameLayout layoutFavorite = (FrameLayout) findViewById(R.id.layout_poi_favorite);
		LinearLayout layoutLike = (LinearLayout) findViewById(R.id.layout_poi_like);
		FrameLayout layoutShare = (FrameLayout) findViewById(R.id.layout_poi_share);
		mLayoutCompass = (LinearLayout) this
				.findViewById(R.id.layout_parent_compass);
		mTxvPoiLikes = (TextView) findViewById(R.id.txv_poi_likes);
		mImvPoiFavorite = (ImageView) findViewById(R.id.imv_poi_favorite);
		mImvPoiLike = (ImageView) findViewById(R.id.imv_poi_like);

		mArrowView = (ImageView) this.findViewById(R.id.imv_compass_arrow);
		mDistanceText = (TextView) this.findViewById(R.id.txv_compass_dist);
		mDistanceUnit = (TextView) this.findViewById(R.id.txv_compass_unit);

		layoutFavorite.setOnClickListener(this);
		layoutLike.setOnClickListener(this);
		layoutShare.setOnClickListener(this);
		mLayoutCompass.setOnClickListener(this);

		mDataProvider = DataManager.getInstance(context).getDataProvider();
	}

	public void setData(Poi poi) {
		mPoi = poi;
		if(poi != null) {
			// Only ranks 1 to 10 get the place label. For example, rank 3 shows the place string
			// followed by " 3:", while rank 0 or 11 hides it.
			if(poi.rank >= 1 && poi.rank <= 10) {
				mTxvPoiPlace.setText(getContext().getString(R.string.place) + " " + poi.rank + ":");
				mTxvPoiPlace.setVisibility(View.VISIBLE);
			} else {
				mTxvPoiPlace.setText(null);
				mTxvPoiPlace.setVisibility(View.GONE);
			}
			mTxvPoiName.setText(poi.name);
			// An empty short description clears the previous text.
			if (!TextUtils.isEmpty(poi.shortDescription)) {
				// Remove underlines from html links
				Spannable spans = Spannable.Factory.getInstance().newSpannable(Html.fromHtml(poi.shortDescription.trim()));
				spans =  UiUtils.removeUnderlines(spans);
				mTxvPoiDescription.setText(spans);
			} else {
				mTxvPoiDescription.setText(null);
			}
			Location poiLocation = new Location("Poi");
			poiLocation.setLatitude(poi.latitude);
			poiLocation.setLongitude(poi.longitude);

			// set state of like imageview
			if (poi.liked) {
				mImvPoiLike
				.setImageResource(R.drawable.icon_like_active);

			} else {
				mImvPoiLike
				.setImageResource(R.drawable.icon_like_norm);
			}
			// mPoi is the same object as poi, so this shows the poi's own count.
			mTxvPoiLikes.setText(String.valueOf(mPoi.likes));
			

			// set state of favorite imageview
			if (poi.isFavorite) {
				mImvPoiFavorite
						.setImageResource(R.drawable.ic_menu_favorites);
			} else {
				mImvPoiFavorite
						.setImageResource(R.drawable.ic_bookmark);
			}
		}
	}
	
	public void setShareClickListener(ShareClickListener shareClickListener) {
		this.mShareClickListener = shareClickListener;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.layout_poi_favorite:
			// add/remove favorite logic. Nothing happens before setData has given a poi.
			if (mPoi == null) {
				break;
			}
			// The favourite is removed from the provider first. The icon, flag and toast follow
			// only if that call does not throw.
			if (mPoi.isFavorite) {
				try {
					mDataProvider
							.removeFavorite(mPoi.id);
					mImvPoiFavorite
							.setImageResource(R.drawable.ic_bookmark);
					mPoi.isFavorite = false;
					Toast.makeText(
							getContext(),
							getContext().getString(
									R.string.favourite_removed),
							Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					App.logError("Error in deleting favourite ", e);
				}

			} else {
				// Adding is deferred to the dialog; saving happens in onGroupSelected once a group
				// is picked.
				AddFavouriteView addFavouriteView = new AddFavouriteView(getContext());
				addFavouriteView.setOnGroupSelectListener(this);
				addFavouriteView.show();
			}

			break;
		case R.id.layout_poi_like:
			// The like state and count change locally before saving, e.g. 5 becomes 6. A failed
			// save is only logged and the local change is kept. Nothing happens before setData has
			// given a poi.
			if (mPoi == null) {
				break;
			}
			if (mPoi.liked) {

				mImvPoiLike
						.setImageResource(R.drawable.icon_like_norm);
				mPoi.liked = false;
				mPoi.likes--;
			} else {
				
				mImvPoiLike
						.setImageResource(R.drawable.icon_like_active);
				mPoi.liked = true;
				mPoi.likes++;
				String likesInfo = getContext().getString(R.string.likes_info);
				Toast.makeText(getContext(), likesInfo,
						Toast.LENGTH_LONG).show();
				
			}

			try {
				mDataProvider.setPoiLiked(mPoi, mPoi.liked);
			} catch (Exception e) {
				App.logError("Unable to save data ", e);
			}
			// The count text follows the local value whether or not the save succeeded.
			mTxvPoiLikes.setText(String.valueOf(mPoi.likes));

			break;
		case R.id.layout_poi_share:
			// Sharing is handled by the listener
			if(mShareClickListener != null) {
				mShareClickListener.onShareClicked();
			}
			break;

			// Opens the route screen at the poi's position with its rank and name and the driving
			// directions constant.
			case R.id.layout_parent_compass:
			if(mPoi != null) {
				MapRouteActivity.launch(getContext(), new LatLng(mPoi.latitude, mPoi.longitude), mPoi.rank, mPoi.name,
						null, ApiCallHelper.DIRECTIONS_DRIVING, null);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onGroupSelected(String groupName) {
		try {
			mDataProvider.addOrUpdateFavorite(mPoi,
					groupName);
			mImvPoiFavorite
					.setImageResource(R.drawable.ic_menu_favorites);
			mPoi.isFavorite = true;
		} catch (Exception e) {
			App.logError("Error in updating database ", e);
		}

	}

	@Override
	public void onUpdateData(float rotation, float distInMeters) {
		// Same arrow and distance display as CompassView, using the views inside the header
		// layout.
		mArrowView.setRotation(rotation);
		mDistanceText.setText(UiUtils.getReadableDistance(distInMeters));
		mDistanceUnit.setText(UiUtils.getDistanceUnit(distInMeters));
	}

	@Override
	public void onUpdateDataAvailable(boolean dataAvailable) {
		// INVISIBLE keeps the compass area's space while no data is available.
		this.mLayoutCompass.setVisibility(dataAvailable ? View.VISIBLE : View.INVISIBLE);
		
	}
}
