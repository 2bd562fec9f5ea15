/*
 * A side menu panel that lists fixed entries together with categories loaded by a background task.
 * init wires a RecyclerView to a MenuItemAdapter and a divider decoration. updateData rebuilds the
 * whole adapter list from mCategoryResultData and the offline-data setting. Attaching to a window
 * rebuilds the list and, while no result is stored, starts a GetCategoriesTask whose completion
 * stores the result and rebuilds the list again; detaching cancels that task. Once a result is
 * held, later attaches rebuild the list without loading again.
 */
package de.zalberel.android.views.sidemenu;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import de.zalberel.android.R;
import de.zalberel.android.core.DataLoadTask;
import de.zalberel.android.core.SlideInViewAnimator;
import de.zalberel.android.data.DataManager;
import de.zalberel.android.data.SettingsStore;
import de.zalberel.android.models.Category;
import de.zalberel.android.models.Conf;
import de.zalberel.android.sidemenu.Menu;
import de.zalberel.android.sidemenu.MenuItemAdapter;
import de.zalberel.android.util.DividerDecoration;
import de.zalberel.android.util.UiUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SideMenuView extends FrameLayout {
    
    private DataManager mDataManager;
    private MenuItemAdapter mMenuAdapter;
    
    //LoaderTasks
    private GetCategoriesTask mLoadTask;
    
    //Current
    private CategoryResultData mCategoryResultData;
    
    public SideMenuView(Context context) {
        super(context);
        init(context);
    }
    
    public SideMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    public SideMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    
    private void init(Context context) {
        mDataManager = DataManager.getInstance(context);
        
        //Ensure layout
        UiUtils.ensureLayoutWidthAndHeight(this, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        
        //Inflate inner content
        LayoutInflater.from(context).inflate(R.layout.view_side_menu, this, true);
        
        TextView txvMenuTitle = (TextView) findViewById(R.id.txv_menu_title);
        txvMenuTitle.setTypeface(UiUtils.getZektonTypeFace(context));
        
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view_menu);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        mMenuAdapter = new MenuItemAdapter(context);
        recyclerView.setAdapter(mMenuAdapter);
        
        DividerDecoration decoration = new MenuDividerDecoration(context, mMenuAdapter);
        recyclerView.addItemDecoration(decoration);
    }
    
    //UPDATE DATA
    public void updateData() {
        //Clear list
        mMenuAdapter.clear();
        
        //Add static list
        mMenuAdapter.add(Menu.FAVORITES);
        // The resulting order is favorites, tickets, then either one loader placeholder or the
        // sorted categories followed by the config's extra categories, then one offline entry,
        // then settings and information. MenuDividerDecoration depends on this order to place its
        // dividers.
        mMenuAdapter.add(Menu.TICKETS);
        
        //Add categories
        if(mCategoryResultData == null) {
            mMenuAdapter.add(MenuItemAdapter.LOADER_OBJECT);
        } else {
            // Each part of a stored result is checked on its own, so a result with only categories
            // or only extra categories still lists what it has.
            if (mCategoryResultData.mCategories != null) {
                mMenuAdapter.addAll(mCategoryResultData.mCategories);
            }
            if (mCategoryResultData.mConf != null && mCategoryResultData.mConf.extraCats != null) {
                mMenuAdapter.addAll(mCategoryResultData.mConf.extraCats);
            }
        }
        
        //Add static list
        SettingsStore settingsStore = SettingsStore.getInstance(getContext());
        // Exactly one offline entry is shown: the offline settings when offline data is installed
        // for the current language, otherwise the entry for loading a package.
        if(settingsStore.isOfflineDataInstalled(settingsStore.getLanguage())) {
            mMenuAdapter.add(Menu.OFFLINE_SETTINGS);
        } else {
            mMenuAdapter.add(Menu.LOAD_OFFLINE_PACKET);
        }
        mMenuAdapter.add(Menu.SETTINGS);
        mMenuAdapter.add(Menu.INFORMATION);
        
        //Notify
        mMenuAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        
        //Update data
        updateData();
        
        // The task starts only while no result is stored, so a result kept from an earlier attach
        // is shown again without reloading.
        if(mCategoryResultData == null) {
            mLoadTask = new GetCategoriesTask();
            mLoadTask.run();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        
        //Cancel task if any currently running
        if(mLoadTask != null) {
            // Only the most recent task is referenced. If it had not stored a result,
            // mCategoryResultData stays null and the next attach starts a new load.
            mLoadTask.cancel();
        }
    }
    
    public void setSideMenuAnimator(SlideInViewAnimator slideInViewAnimator) {
        mMenuAdapter.setSlideInViewAnimator(slideInViewAnimator);
    }
    
    //TASKS
    private class GetCategoriesTask extends DataLoadTask<CategoryResultData> {

        @Override
        protected void onEndLoading(boolean success, boolean hasData, CategoryResultData result, Exception error) {
            // The result is stored as given. If it is null, updateData shows the loader
            // placeholder again and the next attach starts another load.
            mCategoryResultData = result;
            updateData();
        }

        @Override
        protected CategoryResultData loadInBackground() throws Exception {
            //Load result data
            CategoryResultData resultData = new CategoryResultData();
            // Categories and config are fetched one after the other from the data provider. The
            // category list is then sorted in place by weight before the result reaches
            // onEndLoading.
            resultData.mCategories = mDataManager.getDataProvider().getCategories();
            //Load config
            resultData.mConf = mDataManager.getDataProvider().getConfig();
            
            //Sort categories
            Collections.sort(resultData.mCategories, new CategoryComparator());
            
            return resultData;
        }
    }
    
    private class CategoryResultData {
        private List<Category> mCategories;
        private Conf mConf;
    }
    
    /**
     * Orders categories by ascending weight; for example, weights 3 and 1 compare as 1, so the
     * weight-1 category comes first. Null categories and equal weights return 0, and because
     * Collections.sort is stable they keep their loaded order.
     */
    private class CategoryComparator implements Comparator<Category> {
        @Override
        public int compare(Category lhs, Category rhs) {
            //Null values count as equal
            if (lhs == null || rhs == null) {
                return 0;
            }
            
            //Check non-null weight values
            if (lhs.weight == rhs.weight) {
                return 0;
            } else {
                return lhs.weight > rhs.weight ? 1 : -1;
            }
        }
    }
    
    //Divider inner class
    private static class MenuDividerDecoration extends DividerDecoration {
        
        private final MenuItemAdapter mMenuItemAdapter;
        
        public MenuDividerDecoration(Context context, MenuItemAdapter menuItemAdapter) {
            super(context.getResources().getColor(R.color.app_gray),
                    context.getResources().getColor(R.color.app_gray), 6, context);
            
            mMenuItemAdapter = menuItemAdapter;
        }
        
        /**
         * A divider is drawn directly after tickets, the loader or an offline entry, and directly
         * before an offline entry. With favorites, tickets, loader, load-offline, settings and
         * information at positions 0 to 5, dividers fall between 1 and 2, 2 and 3, and 3 and 4.
         * With categories in place of the loader, dividers sit before the first category and after
         * the last one, but none fall between categories.
         */
        @Override
        public boolean drawBetweenPositions(int previousPosition, int nextPosition) {
            //Draw after tickets and the loader, and around the offline entries
            return Menu.TICKETS.equals(mMenuItemAdapter.getItemAt(previousPosition)) ||
                   Menu.LOAD_OFFLINE_PACKET.equals(mMenuItemAdapter.getItemAt(previousPosition)) ||
                   Menu.LOAD_OFFLINE_PACKET.equals(mMenuItemAdapter.getItemAt(nextPosition)) ||
                   Menu.OFFLINE_SETTINGS.equals(mMenuItemAdapter.getItemAt(previousPosition)) ||
                   Menu.OFFLINE_SETTINGS.equals(mMenuItemAdapter.getItemAt(nextPosition)) ||
                   MenuItemAdapter.LOADER_OBJECT.equals(mMenuItemAdapter.getItemAt(previousPosition));
        }
    }
}
