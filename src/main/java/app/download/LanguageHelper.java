/*
 * Turns a track's language code into a readable name, using the JDK's locale data in the language
 * that LocaleHelper reports.
 */
package app.download;

import android.text.TextUtils;

import java.util.Locale;

import app.core.LocaleHelper;

/**
 * Display names of track languages, in the app's chosen language.
 */
public final class LanguageHelper {

    private LanguageHelper() {
    }

    /**
     * "tr" gives "Turkish" in an English app, "Türkçe" in a Turkish one. An unknown or empty code
     * is returned as it is.
     */
    public static String getLanguageName(String languageCode) {
        if (TextUtils.isEmpty(languageCode)) return languageCode;
        // The display locale follows LocaleHelper, so while the region gives Arabic, the names
        // come out in Arabic.
        String name = new Locale(languageCode).getDisplayLanguage(new Locale(LocaleHelper.getInstance().getLanguageCode()));
        return TextUtils.isEmpty(name) ? languageCode : name;
    }
}
