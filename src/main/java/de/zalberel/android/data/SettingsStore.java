/*
 * Keeps the app's persistent settings in one private SharedPreferences file named "settings",
 * reached through one shared instance: language, online and purchase flags, analytics and push
 * switches, push-token state, per-language offline-install flags, two service URLs, and the
 * offline package price and size. Each setter writes with apply(), which updates the in-memory
 * preferences at once and writes to disk in the background, so a getter called right after a
 * setter sees the new value. Getters supply a fixed default when a key is absent.
 */
package de.zalberel.android.data;

import android.content.Context;
import android.content.SharedPreferences;

import de.zalberel.android.core.Language;

public final class SettingsStore {
    private static final String PREFS_NAME = "settings";
    private static final String KEY_LANG = "language";
    private static final String KEY_ONLINE_ENABLED = "online_enabled";
    private static final String KEY_PURCHASE_VERIFIED = "purchase_verified";
    private static final String KEY_ANALYTICS_ENABLED = "analytics_enabled";
    /**
     * Joined with a Language enum name, e.g. "offline_installed_GERMAN", so each language has its
     * own installed flag.
     */
    private static final String KEY_DATA_INSTALLED_PREFIX = "offline_installed_";
    private static final String KEY_TOKEN_REGISTERED = "token_registered";
    private static final String KEY_PUSH_ENABLED = "push_enabled";
    private static final String OFFLINE_PRICE = "offline_price";
    private static final String OFFLINE_SIZE = "offline_size";

    private static SettingsStore sInstance;
    private final SharedPreferences mPreferences;
    private static final String KEY_TAXI_URL = "taxi_url";
    private static final String KEY_BVG_URL = "bvg_url";

    /**
     * Takes the preferences directly so a store can be built over any SharedPreferences instance;
     * getInstance uses the app's private "settings" file.
     */
    protected SettingsStore(SharedPreferences prefs) {
        mPreferences = prefs;
    }

    public static SettingsStore getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SettingsStore(context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE));
        }

        return sInstance;
    }

    public Language getLanguage() {
        String strLang = mPreferences.getString(KEY_LANG, null);

        // A stored name that forName cannot resolve, or no stored name at all, falls back to the
        // device-appropriate default.
        Language language = Language.forName(strLang, Language.getDefaultAppropriateForDevice());

        // Writes the resolved language back when it differs from what was stored: on first run
        // strLang is null, the device default is chosen and saved, and later reads return that
        // same language even if the device default changes.
        if (!language.name().equals(strLang)) {
            setLanguage(language);
        }

        return language;
    }

    public void setLanguage(Language language) {
        mPreferences.edit().putString(KEY_LANG, language.name()).apply();
    }

    public boolean isOnlineEnabled() {
        // Off by default, and DataManager treats online-disabled as a reason to use offline data
        // once it is purchased and installed.
        return mPreferences.getBoolean(KEY_ONLINE_ENABLED, false);
    }

    public void setOnlineEnabled(boolean b) {
        mPreferences.edit().putBoolean(KEY_ONLINE_ENABLED, b).apply();
    }

    public boolean isPurchaseVerified() {
        return mPreferences.getBoolean(KEY_PURCHASE_VERIFIED, false);
    }

    public void setPurchaseVerified(boolean b) {
        mPreferences.edit().putBoolean(KEY_PURCHASE_VERIFIED, b).apply();
    }

    /**
     * Analytics and push default to on, unlike the online, purchase and token flags, which default
     * to off.
     */
    public boolean isAnalyticsEnabled() {
        return mPreferences.getBoolean(KEY_ANALYTICS_ENABLED, true);
    }

    public void setAnalyticsEnabled(boolean b) {
        mPreferences.edit().putBoolean(KEY_ANALYTICS_ENABLED, b).apply();
    }

    private String getOfflineInstalledPrefKey(Language language) {
        return KEY_DATA_INSTALLED_PREFIX + language.name();
    }

    public void setOfflineDataInstalled(boolean b, Language language) {
        mPreferences.edit().putBoolean(getOfflineInstalledPrefKey(language), b).apply();
    }

    public boolean isOfflineDataInstalled(Language l) {
        return mPreferences.getBoolean(getOfflineInstalledPrefKey(l), false);
    }

    /**
     * Same as the one-argument form for the current language; getLanguage may write the language
     * back as a side effect.
     */
    public boolean isOfflineDataInstalled() {
        return mPreferences.getBoolean(getOfflineInstalledPrefKey(getLanguage()), false);
    }

    public boolean isTokenRegistered() {
        return mPreferences.getBoolean(KEY_TOKEN_REGISTERED, false);
    }

    public void setTokenRegistered(boolean b) {
        mPreferences.edit().putBoolean(KEY_TOKEN_REGISTERED, b).apply();
    }

    public boolean isPushEnabled() {
        return mPreferences.getBoolean(KEY_PUSH_ENABLED, true);
    }

    public void setPushEnabled(boolean b) {
        mPreferences.edit().putBoolean(KEY_PUSH_ENABLED, b).apply();
    }

    public void setTaxiUrl(String url) {
        mPreferences.edit().putString(KEY_TAXI_URL, url).apply();
    }

    public String getTaxiUrl() {
        return mPreferences.getString(KEY_TAXI_URL, null);
    }

    public void setBVGUrl(String url) {
        mPreferences.edit().putString(KEY_BVG_URL, url).apply();
    }

    public String getBVGUrl() {
        return mPreferences.getString(KEY_BVG_URL, null);
    }

    public void setOfflinePrice(String offlinePrice) {
        mPreferences.edit().putString(OFFLINE_PRICE, offlinePrice).apply();
    }

    public String getOfflinePrice() {
        return mPreferences.getString(OFFLINE_PRICE, null);
    }

    public void setOfflineSize(long size) {
        mPreferences.edit().putLong(OFFLINE_SIZE, size).apply();
    }

    /**
     * Returns 0 when no size was saved, with the primitive from getLong boxed into Long.
     */
    public Long getOfflineSize() {
        return mPreferences.getLong(OFFLINE_SIZE, 0);
    }
}
