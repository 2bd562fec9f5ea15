/*
 * Drives the side-menu list by registering one ViewManager per item class: Menu entries,
 * categories, extra categories and a loading placeholder. A row click only records the item and
 * asks the slide-in animator to close. Navigation happens later, when the animator reports the
 * view closed and onSlideViewClosed passes the recorded item to NavUtils.openScreen.
 * setSlideInViewAnimator must be called for a click to close the view; until then a clicked item
 * stays pending.
 */
package de.zalberel.android.sidemenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.zalberel.android.R;
import de.zalberel.android.core.SlideInViewAnimator;
import de.zalberel.android.models.Category;
import de.zalberel.android.models.Conf;
import de.zalberel.android.util.NavUtils;
import de.zalberel.android.views.recyclerview.BaseAdapter;
import de.zalberel.android.views.recyclerview.Holder;
import de.zalberel.android.views.recyclerview.ViewManager;
import de.zalberel.android.views.sidemenu.MenuItemView;

public class MenuItemAdapter extends BaseAdapter<Void> implements SlideInViewAnimator.Listener {

    /**
     * One shared placeholder instance. LoaderModel is private, so putting this object in the list
     * is how callers get the progress row.
     */
    public static final Object LOADER_OBJECT = new LoaderModel();

    private SlideInViewAnimator mSlideInViewAnimator;
    /**
     * Set by a row click and consumed on close. A second click before the close finishes
     * overwrites it, so the last click wins.
     */
    private Object mItemToLaunch;

    public MenuItemAdapter(final Context context) {
        // The adapter state type is Void, so no state object is passed.
        super(context, null);

        // Each item class gets its own view manager. Three of them reuse MenuItemView, and the
        // loader inflates a progress layout.
        register(Menu.class, new MenuViewManager());
        register(Category.class, new MenuCategoryViewManager());
        register(LoaderModel.class, new LoaderViewManager());
        register(Conf.ExtraCat.class, new ExtraCatViewManager());
    }

    @Override
    public void onSlideViewOpened() {
        // Nothing to do
    }

    @Override
    public void onSlideViewClosed() {
        // A close with no pending item does nothing.
        if (mItemToLaunch != null) {
            NavUtils.openScreen(getContext(), mItemToLaunch);
            // Cleared after opening so a later close does not reopen the same screen.
            mItemToLaunch = null;
        }
    }

    public void setSlideInViewAnimator(SlideInViewAnimator slideInViewAnimator) {
        mSlideInViewAnimator = slideInViewAnimator;
        // Registering as the listener is what makes onSlideViewClosed run and navigation happen.
        mSlideInViewAnimator.setListener(this);
    }

    private class MenuViewManager implements ViewManager<Menu, MenuItemView, Void> {

        @Override
        public MenuItemView createView(Context context, ViewGroup parent) {
            return new MenuItemView(context);
        }

        @Override
        public void bindData(MenuItemView view, Menu data, final int position, Void state, Holder holder,
                BaseAdapter<Void> adapter) {
            // The view is filled from the Menu entry's title and icon resources.
            view.setData(data);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is captured at bind time. getItemAt reads whatever item sits at
                    // that position when the click happens.
                    mItemToLaunch = getItemAt(position);
                    // Without an animator the item stays pending, and nothing opens it until a
                    // close event arrives.
                    if (mSlideInViewAnimator != null) {
                        mSlideInViewAnimator.close();
                    }
                }
            });
        }
    }

    private class MenuCategoryViewManager implements ViewManager<Category, MenuItemView, Void> {

        @Override
        public MenuItemView createView(Context context, ViewGroup parent) {
            return new MenuItemView(context);
        }

        @Override
        public void bindData(MenuItemView view, Category data, final int position, Void state,
                Holder holder, BaseAdapter<Void> adapter) {
            // Same click flow as Menu rows: record the item, then close the menu.
            view.setData(data);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mItemToLaunch = getItemAt(position);
                    if (mSlideInViewAnimator != null) {
                        mSlideInViewAnimator.close();
                    }
                }
            });
        }
    }

    private class ExtraCatViewManager implements ViewManager<Conf.ExtraCat, MenuItemView, Void> {

        @Override
        public MenuItemView createView(Context context, ViewGroup parent) {
            return new MenuItemView(context);
        }

        @Override
        public void bindData(MenuItemView view, Conf.ExtraCat data, final int position, Void state,
                Holder holder, BaseAdapter<Void> adapter) {
            // Same click flow again; the extra category is opened only after the close.
            view.setData(data);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mItemToLaunch = getItemAt(position);
                    if (mSlideInViewAnimator != null) {
                        mSlideInViewAnimator.close();
                    }
                }
            });
        }
    }

    /**
     * Static because it uses no adapter state.
     */
    private static class LoaderViewManager implements ViewManager<LoaderModel, View, Void> {

        @Override
        public View createView(Context context, ViewGroup parent) {
            // Passing the parent with false takes layout parameters from the parent without
            // attaching the view; the recycler attaches it.
            return LayoutInflater.from(context)
                    .inflate(R.layout.item_side_menu_progress, parent, false);
        }

        /**
         * The progress row is static, so there is nothing to bind.
         */
        @Override
        public void bindData(View view, LoaderModel data, int position, Void state, Holder holder,
                BaseAdapter<Void> adapter) {
            // Nothing to do
        }
    }

    /**
     * An empty marker type; only its class selects the loader view manager.
     */
    private static class LoaderModel {
    }
}
