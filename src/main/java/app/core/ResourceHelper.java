/*
 * Static pass-throughs to LocaleUtils, so strings fetched here follow the app's chosen language
 * and its site-name settings, not the device locale; it holds no state of its own.
 */
package app.core;

/**
 * Strings for the download, rating and notification code: the same localized strings as
 * LocaleUtils.
 */
public class ResourceHelper {

    public static String getString(int resId) {
        return LocaleUtils.getString(resId);
    }

    public static String getFormattedString(int resId, Object... args) {
        return LocaleUtils.getFormattedString(resId, args);
    }

    /**
     * The site name shown in the offer notification, next to its " Music" form: the tube site,
     * whose name a setting holds.
     */
    public static String getTubeSiteName(boolean capitalized) {
        return LocaleUtils.getTubeSiteName(capitalized);
    }
}
