/*
 * Keeps the app's chosen language and serves strings, formatted strings and plurals from Resources
 * built for that language, whatever the device locale is. The singleton picks a language when it
 * is first created. applyLocale switches the language, writes it into the app context's
 * configuration, drops the cached Resources so that the next lookup rebuilds them, then posts a
 * refresh event. The static helpers all go through getInstance, so the first string lookup also
 * makes the initial language choice. It also reads the site-name settings that stand in for fixed
 * names.
 */
package app.core;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;

import com.talmeria.videouget.MyApp;

import java.util.ArrayList;
import java.util.Locale;

import threading.NotificationCenter;

/**
 * The app's own language: strings come from the resources of the language chosen on the language
 * page (pref "language"), or of the device language when none was chosen.
 */
public class LocaleUtils {

    /**
     * Right-to-left layout for the current language. Two names of one flag, kept equal.
     */
    public static boolean isRTL;
    /**
     * Both are written together in applyLocale from the layout direction of the chosen locale;
     * e.g. "ar" sets both to true.
     */
    public static boolean isRtl;

    /**
     * Hidden site names come from settings. The values shipped are neutral placeholders.
     */
    private static final String TUBE_SITE_KEY = "site_name_tube";
    private static final String XV_SITE_KEY = "site_name_xv";
    private static final String ADULT_SITE_KEY = "site_name_adult";
    private static final String VIDEO_SITE_KEY = "site_name_video";

    /**
     * One selectable language: its English name, its name in its own language, and the language
     * code that is saved and matched.
     */
    public static class LocaleInfo {
        public String name;
        public String nativeName;
        public String shortName;

        LocaleInfo(String name, String nativeName, String shortName) {
            this.name = name;
            this.nativeName = nativeName;
            this.shortName = shortName;
        }
    }

    private static volatile LocaleUtils instance;

    /**
     * The offered languages, in order; the first one is the fallback when neither the saved
     * language nor the device language is listed.
     */
    public ArrayList<LocaleInfo> languages = new ArrayList<>();

    private LocaleInfo currentLocaleInfo;
    private Locale currentLocale;
    private Resources localizedResources;

    public static LocaleUtils getInstance() {
        LocaleUtils localInstance = instance;
        if (localInstance == null) {
            synchronized (LocaleUtils.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new LocaleUtils();
                }
            }
        }
        return localInstance;
    }

    private LocaleUtils() {
        languages.add(new LocaleInfo("English", "English", "en"));
        languages.add(new LocaleInfo("Spanish", "Español", "es"));
        languages.add(new LocaleInfo("Arabic", "العربية", "ar"));

        // The saved language wins; else the device language if the app has it; else English.
        String saved = MyApp.appContext != null ? AppPrefs.getString2("language") : null;
        // Without an app context the pref is not read, saved stays null, and findLanguage returns
        // null for it.
        LocaleInfo info = findLanguage(saved);
        if (info == null) {
            // Only the language part of the device locale is compared; e.g. es-MX matches "es".
            info = findLanguage(Locale.getDefault().getLanguage());
        }
        if (info == null) {
            info = languages.get(0);
        }
        // With save false and init true, a fallback choice is not written to the pref and no
        // refresh event is posted.
        applyLocale(info, false, true);
    }

    private LocaleInfo findLanguage(String shortName) {
        if (TextUtils.isEmpty(shortName)) {
            return null;
        }
        for (LocaleInfo info : languages) {
            // The match ignores case, so a saved "EN" still matches; the first match wins.
            if (info.shortName.equalsIgnoreCase(shortName)) {
                return info;
            }
        }
        return null;
    }

    public LocaleInfo getCurrentLocale() {
        return currentLocaleInfo;
    }

    public Locale getLocale() {
        return currentLocale;
    }

    /**
     * Switches the app language. save keeps it in pref "language"; init is the first application at
     * start, when there are no screens yet to rebuild.
     */
    public void applyLocale(LocaleInfo localeInfo, boolean save, boolean init) {
        // A null choice changes nothing, the pref included.
        if (localeInfo == null) {
            return;
        }
        if (save) {
            AppPrefs.putString2("language", localeInfo.shortName);
        }
        currentLocaleInfo = localeInfo;
        // Built from the code alone, so the locale carries no region.
        currentLocale = new Locale(localeInfo.shortName);
        isRTL = isRtl = TextUtils.getLayoutDirectionFromLocale(currentLocale) == View.LAYOUT_DIRECTION_RTL;
        // Dropping the cache makes getResources rebuild it for the new locale on its next use.
        localizedResources = null;

        Context context = MyApp.appContext;
        if (context != null) {
            // Works on a copy of the current configuration, so only the locale and the layout
            // direction change.
            updateLocale(context, new Configuration(context.getResources().getConfiguration()));
        }
        // Only a switch after start-up posts EVENT_REFRESH_FRAGMENTS, so that screens already
        // shown can rebuild their text.
        if (!init) {
            NotificationCenter.getInstance().postNotificationName(NotificationCenter.EVENT_REFRESH_FRAGMENTS);
        }
    }

    /**
     * Puts the app language into a configuration and the context's resources, e.g. after the device
     * configuration changed.
     */
    @SuppressWarnings("deprecation")
    public void updateLocale(Context context, Configuration config) {
        config.setLocale(currentLocale);
        config.setLayoutDirection(currentLocale);
        Resources res = context.getResources();
        // updateConfiguration changes the existing Resources object in place, so code that already
        // holds it sees the new locale; this is the deprecated call that the annotation silences.
        res.updateConfiguration(config, res.getDisplayMetrics());
        Context app = context.getApplicationContext();
        // When the context is an activity, the application context is updated too; when the
        // application context itself is passed, it is updated only once.
        if (app != null && app != context) {
            Resources appRes = app.getResources();
            appRes.updateConfiguration(config, appRes.getDisplayMetrics());
        }
    }

    private Resources getResources() {
        Resources res = localizedResources;
        if (res == null) {
            Context context = MyApp.appContext;
            Configuration config = new Configuration(context.getResources().getConfiguration());
            config.setLocale(currentLocale);
            // Cached until the next applyLocale. Unlike the constructor, this path needs
            // MyApp.appContext to be set.
            localizedResources = res = context.createConfigurationContext(config).getResources();
        }
        return res;
    }

    public static String getString(int resId) {
        return getInstance().getResources().getString(resId);
    }

    /**
     * key names a string that may replace resId; without it, resId is used.
     */
    public static String getString(String key, int resId) {
        Resources res = getInstance().getResources();
        // getIdentifier returns 0 when this package has no string of that name, and the fallback
        // id is then used.
        int id = res.getIdentifier(key, "string", MyApp.appContext.getPackageName());
        return res.getString(id != 0 ? id : resId);
    }

    public static String getText(int resId) {
        return getString(resId);
    }

    public static String getFormattedString(int resId, Object... args) {
        // Formats with the app's locale, so digits and separators follow the chosen language
        // rather than the device's.
        return String.format(getInstance().currentLocale, getString(resId), args);
    }

    public static String formatString(int resId, Object... args) {
        return getFormattedString(resId, args);
    }

    /**
     * "N songs" by the plural rules of the language; key names a plurals resource.
     */
    public static String formatPluralString(String key, int count) {
        Resources res = getInstance().getResources();
        int id = res.getIdentifier(key, "plurals", MyApp.appContext.getPackageName());
        // count both picks the plural form and fills the first format argument; e.g. 1 selects the
        // "one" form with "1" filled in.
        return res.getQuantityString(id, count, count);
    }

    public static String formatPlural(String key, int count) {
        return formatPluralString(key, count);
    }

    public static String getPlural(String key, int count) {
        return formatPluralString(key, count);
    }

    public static String getPluralString(String key, int count) {
        return formatPluralString(key, count);
    }

    /**
     * The current language code in lower case.
     */
    public static String getLocaleTag(boolean full) {
        return getInstance().currentLocale.getLanguage().toLowerCase(Locale.US);
    }

    /**
     * The site name held by a setting: false gives the form used in host names, true the display
     * form.
     */
    private static String getSiteSetting(String key, String placeholder, boolean capitalized) {
        // The placeholder is used when there is no context or the setting is not set.
        String name = placeholder;
        if (MyApp.appContext != null) {
            name = AppPrefs.getMainPrefs().getString(key, placeholder);
        }
        if (capitalized && !TextUtils.isEmpty(name)) {
            // Upper-cases only the first character, e.g. "tubesite" becomes "Tubesite"; an empty
            // value is returned as it is.
            return name.substring(0, 1).toUpperCase(Locale.US) + name.substring(1);
        }
        return name;
    }

    public static String getTubeSiteName(boolean capitalized) {
        return getSiteSetting(TUBE_SITE_KEY, "tubesite", capitalized);
    }

    public static String getXvSiteName(boolean capitalized) {
        return getSiteSetting(XV_SITE_KEY, "clipsite", capitalized);
    }

    public static String getAdultSiteName(boolean capitalized) {
        return getSiteSetting(ADULT_SITE_KEY, "adultsite", capitalized);
    }

    public static String getVideoSiteName(boolean capitalized) {
        return getSiteSetting(VIDEO_SITE_KEY, "videosite", capitalized);
    }

    /**
     * The site whose extractor names ("…:tab") the analysis reads: the tube site.
     */
    public static String getSiteName(boolean capitalized) {
        return getTubeSiteName(capitalized);
    }
}
