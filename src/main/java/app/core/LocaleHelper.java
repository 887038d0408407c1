/*
 * Maps the session's client-info region to a language and applies it to Android resources.
 * getLanguageCode is the single decision point, and getLocaleTag and wrapContext are derived from
 * it, so both change together whenever the stored region changes.
 */
package app.core;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

import managers.SessionManager2;

/**
 * The app's language, which follows the region of the client info: Arabic for "mena", Turkish for
 * every other region ("lama", "aze", the default region, or no client info yet). The region, and so
 * the language, changes only through a restart at InitActivity (see LanguageChoiceDialog).
 */
public class LocaleHelper {
    private static final String REGION_MENA = "mena";

    private static final String LANGUAGE_ARABIC = "ar";
    private static final String LANGUAGE_TURKISH = "tr";

    private static LocaleHelper instance;

    private LocaleHelper() {
    }

    public static synchronized LocaleHelper getInstance() {
        if (instance == null) {
            instance = new LocaleHelper();
        }
        return instance;
    }

    /**
     * ISO 639 code of the app's language, e.g. "tr".
     */
    public String getLanguageCode() {
        // Reads the region on every call, with nothing cached. The comparison ignores case, so
        // "MENA" also gives Arabic, and a null region falls through to Turkish.
        String region = SessionManager2.getInstance().getClientInfo().getRegion();
        return REGION_MENA.equalsIgnoreCase(region) ? LANGUAGE_ARABIC : LANGUAGE_TURKISH;
    }

    /**
     * BCP 47 tag for the Accept-Language header, e.g. "tr-TR" or "ar-AE".
     */
    public String getLocaleTag() {
        return LANGUAGE_ARABIC.equals(getLanguageCode()) ? "ar-AE" : "tr-TR";
    }

    /**
     * Applies the app's language to the context's resources and returns a context for it. Activities
     * call it from attachBaseContext (using the returned context) and again on resume (for its side
     * effect), so a language chosen meanwhile takes effect.
     */
    @SuppressWarnings("deprecation")
    public Context wrapContext(Context context) {
        // Setting the JVM default as well makes locale-dependent formatting elsewhere in the
        // process follow the app language, not only the resources.
        Locale locale = new Locale(getLanguageCode());
        Locale.setDefault(locale);

        Resources resources = context.getResources();
        // Copies the current configuration so that only the locale and layout direction change;
        // setLayoutDirection makes Arabic lay out right to left.
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        configuration.setLayoutDirection(locale);
        // Updating the context's own resources in place is what gives the resume-time call its
        // effect, even though the context it returns is dropped.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());

        return context.createConfigurationContext(configuration);
    }
}
