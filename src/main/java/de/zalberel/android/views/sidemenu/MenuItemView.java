/*
 * A single side-menu row: a horizontal layout that inflates an icon and a label and fills them
 * from one of three sources. Fixed menu entries take their text and icon from resource ids and get
 * an orange or blue tint depending on the entry. Categories and the config's extra categories take
 * their name and a remotely loaded icon, always tinted blue. Each constructor runs init, so the
 * child references exist before any setData call.
 */
package de.zalberel.android.views.sidemenu;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.zalberel.android.R;
import de.zalberel.android.data.DataManager;
import de.zalberel.android.models.Category;
import de.zalberel.android.models.Conf;
import de.zalberel.android.sidemenu.Menu;
import de.zalberel.android.util.UiUtils;

public class MenuItemView extends LinearLayout {
    
    private TextView mTxvMenu;
    private ImageView mImvMenu;
    
    public MenuItemView(Context context) {
        super(context);
        init(context);
    }
    
    public MenuItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    public MenuItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    
    private void init(Context context) {
        //Ensure horizontal orientation, vertical minimum height and min padding
        setOrientation(HORIZONTAL);
        UiUtils.ensureMinPaddingDp(this, 6);
        UiUtils.ensureLayoutHeight(this, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        
        //Inflate inner layout and assign references
        LayoutInflater.from(context).inflate(R.layout.item_side_menu, this, true);
        
        // The casts rely on item_side_menu holding these ids; the layout is inflated with
        // attachToRoot true, so its children sit directly under this view where findViewById finds
        // them.
        mTxvMenu = (TextView) findViewById(R.id.txv_menu_item);
        mImvMenu = (ImageView) findViewById(R.id.imv_menu_item);
    }
    
    //SET DATA
    
    public void setData(Menu menu) {
        mTxvMenu.setText(getContext().getResources().getString(menu.getTitleResId()));
        mImvMenu.setImageResource(menu.getIconResId());
        // Favorites, tickets and both offline entries get the orange tint and every other entry
        // gets blue. SRC_IN paints the tint only where the icon is opaque, so the icon keeps its
        // shape.
        if(menu == Menu.FAVORITES || menu == Menu.TICKETS || menu == Menu.LOAD_OFFLINE_PACKET ||menu == Menu.OFFLINE_SETTINGS) {
            mImvMenu.setColorFilter(getResources().getColor(R.color.app_orange), PorterDuff.Mode.SRC_IN);
        } else {
            mImvMenu.setColorFilter(getResources().getColor(R.color.app_blue), PorterDuff.Mode.SRC_IN);
        }
    }
    
    public void setData(Category category) {
        // A null category changes nothing, so the row keeps whatever text, image and tint it
        // already showed.
        if(category != null) {
            mTxvMenu.setText(category.name);
            DataManager.getInstance(getContext()).loadImage(category.icon.url).into(mImvMenu);
            mImvMenu.setColorFilter(getResources().getColor(R.color.app_blue), PorterDuff.Mode.SRC_IN);
        }
    }
    
    public void setData(Conf.ExtraCat category) {
        if(category != null) {
            mTxvMenu.setText(category.name);
            DataManager.getInstance(getContext()).loadImage(category.icon.url).into(mImvMenu);
            mImvMenu.setColorFilter(getResources().getColor(R.color.app_blue), PorterDuff.Mode.SRC_IN);
        }
    }
}
