/*
 * Lists the languages the app supports, each tied to a Locale, and turns stored names or the
 * device locale into one of them.
 */
package de.zalberel.android.core;

import android.text.TextUtils;

import java.util.Locale;

/**
 * Encapsulates the available languages of the app.
 */
public enum Language {
    ENGLISH(Locale.ENGLISH),
    GERMAN(Locale.GERMAN);

    private final Locale mLocale;

    private Language(Locale locale) {
        mLocale = locale;
    }

    public Locale getLocale() {
        return mLocale;
    }

    public static Language forName(String name, Language defaultLanguage) {
        if (!TextUtils.isEmpty(name)) {
            try {
                // valueOf is case-sensitive, so only exact constant names such as GERMAN match;
                // anything else is reported and the default returned.
                return valueOf(name);
            } catch (IllegalArgumentException e) {
                App.logError("No Language enum for name " + name, e);
            }
        }
        return defaultLanguage;
    }

    public static Language getDefaultAppropriateForDevice() {
        Locale deviceLocale = Locale.getDefault();
        for (Language language : values()) {
            // Matches on the language code only, so a device set to de_AT gets GERMAN, and an
            // unmatched language falls back to ENGLISH.
            if (language.mLocale.getLanguage().equals(deviceLocale.getLanguage())) {
                return language;
            }
        }
        return ENGLISH;
    }
}
