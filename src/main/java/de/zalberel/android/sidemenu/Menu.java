/*
 * Fixed side-menu entries, each pairing a title string resource with an icon drawable resource,
 * which the adapter's rows read through the getters.
 */
package de.zalberel.android.sidemenu;

import de.zalberel.android.R;

public enum Menu {
    FAVORITES(R.string.favorites, R.drawable.ic_menu_favorites),
    TICKETS(R.string.tickets, R.drawable.ic_menu_tickets),
    LOAD_OFFLINE_PACKET(R.string.load_offline_packet, R.drawable.ic_menu_offline_package),
    SETTINGS(R.string.settings, R.drawable.ic_menu_settings),
    INFORMATION(R.string.information, R.drawable.ic_menu_info),
    /**
     * OFFLINE_SETTINGS reuses the same icon as LOAD_OFFLINE_PACKET.
     */
    OFFLINE_SETTINGS(R.string.offline_setting, R.drawable.ic_menu_offline_package);

    private int mIconResId;
    private int mTitleResId;

    /**
     * The arguments run title first, then icon, in the opposite order to the field declarations.
     */
    Menu (int titleResId, int iconResId) {
        mTitleResId = titleResId;
        mIconResId = iconResId;
    }

    public int getTitleResId() {
        return mTitleResId;
    }

    public int getIconResId() {
        return mIconResId;
    }
}
