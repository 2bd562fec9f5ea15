/*
 * Provides the ad row for the recycler list: createView inflates the row and at once starts
 * loading a Publisher ad with a default request, while bindData does nothing, so the ad loaded at
 * creation stays in the view whenever it is rebound.
 */
package de.zalberel.android.views.ads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import de.zalberel.android.R;
import de.zalberel.android.views.recyclerview.BaseAdapter;
import de.zalberel.android.views.recyclerview.Holder;
import de.zalberel.android.views.recyclerview.ViewManager;

public class AdViewManager implements ViewManager<AdViewManager.AdItemObject, View, Void> {

    @Override
    public View createView(Context context, ViewGroup container) {
        // Inflates with the container's context, not the passed one, and attachToRoot false so the
        // adapter adds it.
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.item_ad_view, container, false);
        PublisherAdView adView = (PublisherAdView) view.findViewById(R.id.ad_view);
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
        adView.loadAd(adRequest);

        return view;
    }

    @Override
    public void bindData(View view, AdItemObject itemObject, int position, Void extra, Holder viewHolder, BaseAdapter<Void> adapter) {

    }

    public final static class AdItemObject {
    }
}
