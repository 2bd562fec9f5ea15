/*
 * Maps app model objects to the Intent that opens their screen and to the ShareModel used to share
 * them. resolveIntent dispatches on the runtime type and sends menu entries through
 * resolveMenuIntent, which also records a screen view for each menu screen it resolves. Unknown
 * types, unrecognised extra categories and unhandled menu entries yield null, so callers must
 * check the result. getShareModel handles the three shareable types the same way and tracks a
 * share screen view for each.
 */
package de.zalberel.android.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import de.zalberel.android.R;
import de.zalberel.android.core.App;
import de.zalberel.android.core.Language;
import de.zalberel.android.data.SettingsStore;
import de.zalberel.android.data.local.models.Favorite;
import de.zalberel.android.models.Category;
import de.zalberel.android.models.Conf;
import de.zalberel.android.models.Poi;
import de.zalberel.android.models.PoiList;
import de.zalberel.android.models.PoiSearchItem;
import de.zalberel.android.screens.category.CategoryDetailActivity;
import de.zalberel.android.screens.download.DownloadActivity;
import de.zalberel.android.screens.download.OfflineSettingsActivity;
import de.zalberel.android.screens.favourites.FavouritesActivity;
import de.zalberel.android.screens.hotspots.HotspotsActivity;
import de.zalberel.android.screens.information.InformationActivity;
import de.zalberel.android.screens.inspiration.InspirationActivity;
import de.zalberel.android.screens.poi.PoiDetailActivity;
import de.zalberel.android.screens.poi.Top10PoiListActivity;
import de.zalberel.android.screens.settings.SettingsActivity;
import de.zalberel.android.share.ShareModel;
import de.zalberel.android.sidemenu.Menu;

public class EntityResolver {
    private static final String TICKETS_URL_EN ="http://www.cityguide.example/en/tickets";
    private static final String TICKETS_URL_DE ="http://www.cityguide.example/de/tickets";

    public static Intent resolveIntent(Context context, Object entity) {
        if (entity == null) {
            App.logError("Cannot resolve intent for a null object.");
            return null;
        }

        Intent intent = null;

        // Types are tested in this order with instanceof and the first match wins, so a subclass
        // of a listed type resolves as the earliest listed type it extends.
        if (entity instanceof Category) {
            Category category = (Category) entity;

            intent = new Intent(context, CategoryDetailActivity.class);
            intent.putExtra(CategoryDetailActivity.KEY_CATEGORY_ID, category.id);
            intent.putExtra(CategoryDetailActivity.KEY_CATEGORY_NAME, category.name);
        } else if (entity instanceof PoiList) {
            PoiList poiList = (PoiList) entity;

            intent = new Intent(context, Top10PoiListActivity.class);
            intent.putExtra(Top10PoiListActivity.KEY_POI_LIST, poiList);
        } else if (entity instanceof Poi) {
            Poi poi = (Poi) entity;

            intent = new Intent(context, PoiDetailActivity.class);
            intent.putExtra(PoiDetailActivity.KEY_POI, poi);
        } else if (entity instanceof Favorite) {
            // Favourites and search results pass only a POI id under KEY_POI_ID, unlike a Poi,
            // which is passed whole under KEY_POI.
            Favorite favorite = (Favorite) entity;
            intent = new Intent(context, PoiDetailActivity.class);
            intent.putExtra(PoiDetailActivity.KEY_POI_ID, favorite.poiId);
        } else if (entity instanceof PoiSearchItem) {
            PoiSearchItem searchItem = (PoiSearchItem) entity;
            intent = new Intent(context, PoiDetailActivity.class);
            intent.putExtra(PoiDetailActivity.KEY_POI_ID, searchItem.id);
        } else if (entity instanceof Conf.ExtraCat) {
            Conf.ExtraCat extracat = (Conf.ExtraCat) entity;

            // Identifiers are compared ignoring case and must be non-null; an identifier matching
            // neither constant leaves intent null.
            if (extracat.identifier.equalsIgnoreCase(Conf.IDENTIFIER_HOTSPOTS)) {
                intent = new Intent(context, HotspotsActivity.class);
                // Both extra-category screens receive the title under the literal key
                // extraCatTitle.
                intent.putExtra("extraCatTitle", extracat.title);
            } else if (extracat.identifier.equalsIgnoreCase(Conf.IDENTIFIER_INSPIRATIONS)) {
                intent = new Intent(context, InspirationActivity.class);
                intent.putExtra("extraCatTitle", extracat.title);
            }
        } else if (entity instanceof Menu) {
            Menu menu = (Menu) entity;

            intent = resolveMenuIntent(context, menu);
        }

        return intent;
    }

    private static Intent resolveMenuIntent(Context context, Menu menu) {
        Intent intent = null;

        // Each handled entry reports a screen view named Menu / <entry> when the intent is
        // resolved, whether or not it is later started; entries reaching default give null and no
        // tracking.
        switch (menu) {
            case FAVORITES:
            {
                intent = new Intent(context, FavouritesActivity.class);
                App.trackScreenView("Menu / Favorites");
                break;
            }
            case TICKETS:
            {
                String url;
                // The ticket page follows the language setting: the German URL when the language
                // code equals that of Language.GERMAN, the English URL for every other language.
                Language currentLanguage = SettingsStore.getInstance(context).getLanguage();

                if (currentLanguage.getLocale().getLanguage().equals(Language.GERMAN.getLocale().getLanguage())) {
                    url = TICKETS_URL_DE;
                } else {
                    url = TICKETS_URL_EN;
                }

                // The chooser, titled with the open_with string, lets the user pick which app
                // opens the URL.
                intent = Intent.createChooser(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), context.getString(R.string.open_with));
                App.trackScreenView("Menu / Tickets");
                break;
            }
            case LOAD_OFFLINE_PACKET:
            {
                intent = new Intent(context, DownloadActivity.class);
                App.trackScreenView("Menu / Download Offline");
                break;
            }
            case SETTINGS:
                intent = new Intent(context, SettingsActivity.class);
                App.trackScreenView("Menu / Settings");
                break;
            case INFORMATION:
                intent = new Intent(context, InformationActivity.class);
                App.trackScreenView("Menu / Information");
                break;
            case OFFLINE_SETTINGS:
                intent = new Intent(context, OfflineSettingsActivity.class);
                App.trackScreenView("Menu / Offline Settings");
                break;
            default:
                break;
        }

        return intent;
    }

    public static ShareModel getShareModel(Object entity, Context context) {
        ShareModel model = null;

        if (entity instanceof Poi) {
            Poi poi = (Poi) entity;
            model = new ShareModel();
            model.mLink = poi.shareUrl;
            model.mText = poi.description;
            model.mTitle = poi.name;
            // mainImage must be non-null here, as must image for categories and lists below.
            model.mImageUrl = poi.mainImage.url;
            // The subject resource is formatted with the entity's name as its argument.
            model.mEmailSubject = context.getString(R.string.share_location_subject, poi.name);
            App.trackScreenView("Share / Location Detail");
        } else if (entity instanceof Category) {
            Category category = (Category) entity;

            model = new ShareModel();
            model.mLink = category.shareUrl;
            model.mText = category.description;
            model.mTitle = category.name;
            model.mImageUrl = category.image.url;
            model.mEmailSubject = context.getString(R.string.share_category_subject, category.name);

            App.trackScreenView("Share / Category");
        } else if (entity instanceof PoiList) {
            PoiList poiList = (PoiList) entity;

            model = new ShareModel();
            model.mLink = poiList.shareUrl;
            model.mTitle = poiList.name;
            model.mText = poiList.description;
            model.mImageUrl = poiList.image.url;
            model.mEmailSubject = context.getString(R.string.share_list_subject, poiList.name);

            App.trackScreenView("Share / Top10 List");
        }

        // null for any entity that is not a Poi, Category or PoiList, including null itself.
        return model;
    }
}
