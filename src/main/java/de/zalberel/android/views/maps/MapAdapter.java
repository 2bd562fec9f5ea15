/*
 * Keeps an ordered list of data items for a map view, and a subclass turns each item into marker
 * options. A single registered observer is told to redraw only when notifyChanged is called,
 * because add, addAll and clear change the list silently. The polyline options, the diagonal
 * distance and the cluster options are read by the observing view each time it rebuilds the map.
 */
package de.zalberel.android.views.maps;

import com.androidmapsextensions.ClusterOptions;
import com.androidmapsextensions.Marker;
import com.androidmapsextensions.MarkerOptions;
import com.androidmapsextensions.PolylineOptions;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A simple map adapter class provide methods to add data items to a map view and
 * and observer mechanism to update a map view if data changes
 * 
 */
public abstract class MapAdapter<T> {

	private final List<T> mItems = new ArrayList<T>();
	private int diagonalMeters;
	private PolylineOptions mPolylineOptions;
	/**
	 * Only one observer is kept; a second setObserver call replaces the first.
	 */
	private ChangeObserver mObserver;
	
	protected interface ChangeObserver {
		void onChanged();
	}
	
	protected void setObserver(ChangeObserver observer) {
		mObserver = observer;
	}

	public int getCount() {
		return mItems.size();
	}
	
	public T getItemAt(int position) {
		return mItems.get(position);
	}
	
	public void clear() {
		mItems.clear();
	}

	public void add(T item) {
		mItems.add(item);
	}
	
	public void addAll(Collection<? extends T> items) {
		mItems.addAll(items);
	}
	
	/**
	 * Call after changing the items, the polyline or the diagonal, since none of those setters
	 * notify. With no observer set this does nothing.
	 */
	public void notifyChanged() {
		if (mObserver != null) {
			mObserver.onChanged();
		}
	}

	/**
	 * Returning null makes the view skip the item, so it gets no marker and does not count towards
	 * the camera bounds.
	 */
	public abstract MarkerOptions getMarkerOptions(T item);
	
	protected void onMarkerCreated(Marker marker, T data) {}
	
	protected void onDestroyMarker(Marker marker, T data) {}
	
	/**
	 * Called with the markers grouped into one cluster; by default every cluster gets the standard
	 * marker icon.
	 */
	public ClusterOptions getClusterOptions(List<Marker> markers) {
        ClusterOptions clusterOptions = new ClusterOptions();
        clusterOptions.icon(BitmapDescriptorFactory.defaultMarker());
        return clusterOptions;
	}
	
	public PolylineOptions getPolylineOptions() {
		return mPolylineOptions;
	}
	
	public void setPolylineOptions(PolylineOptions options) {
		mPolylineOptions = options;
	}
	
	/**
	 * Zero, the initial value, makes the view fall back to 1000 metres when it pads the camera
	 * bounds.
	 */
	public void setDiagonalMeters(int meters) {
		diagonalMeters = meters;
	}
	
	public int getDiagonalMeters() {
		return diagonalMeters;
	}
}
