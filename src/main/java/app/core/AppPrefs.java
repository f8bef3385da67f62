/*
 * Gives the app one place to read and write its SharedPreferences, using four stores opened once
 * by a lazily created singleton. The typed get*2 and put*2 methods look a key up in a static
 * table. The table picks the "tmprecord" store for type 1 and "mainconfig" otherwise, and gives
 * reads their fallback value. Keys missing from the table go to "mainconfig", with a fallback of
 * false, 0, 0 or the empty string. The "mediasavedpos" and "adsrecord" stores bypass the table and
 * are handed out raw through their getters.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.talmeria.videouget.MyApp;

import app.util.AppDefaults;

import java.util.HashMap;
import java.util.Map;

public class AppPrefs {

    /**
     * Maps each known key to its store selector and boxed fallback value; it is filled once in the
     * static block and only read afterwards. A getter uses a default only when its boxed type
     * matches, so "language", which holds null, reads through getString2 with an empty-string
     * fallback.
     */
    private static final Map<String, PrefDefault> defaults = new HashMap<>();

    // type 0 keys live in "mainconfig", type 1 keys in "tmprecord"
    static {
        // The search engine default is copied from AppDefaults once, when this class is first
        // initialised, not on each lookup.
        defaults.put("search_engine", new PrefDefault(0, "search_engine", AppDefaults.settings.searchEngine));
        defaults.put("media_play_mode", new PrefDefault(0, "media_play_mode", 0));
        defaults.put("video_pause_after_play", new PrefDefault(0, "video_pause_after_play", true));
        defaults.put("video_orientation_mode", new PrefDefault(0, "video_orientation_mode", 1));
        defaults.put("hero_mode", new PrefDefault(0, "hero_mode", 0));
        // The long literals box to Long, which getLong2 needs; a plain -1 would box to Integer,
        // and getLong2 would then fall back to 0.
        defaults.put("hero_notify_time", new PrefDefault(0, "hero_notify_time", -1L));
        defaults.put("language", new PrefDefault(0, "language", null));
        defaults.put("download_tips_when_using_mobile_data", new PrefDefault(0, "download_tips_when_using_mobile_data", true));
        defaults.put("last_copy_link", new PrefDefault(1, "last_copy_link", ""));
        defaults.put("notify_videos", new PrefDefault(1, "notify_videos", false));
        defaults.put("notify_audios", new PrefDefault(1, "notify_audios", false));
        defaults.put("notify_packages", new PrefDefault(1, "notify_packages", false));
        defaults.put("show_rate_dialog", new PrefDefault(1, "show_rate_dialog", false));
        defaults.put("download_success_times", new PrefDefault(1, "download_success_times", 0));
        defaults.put("install_local_engine_before", new PrefDefault(1, "install_local_engine_before", false));
        defaults.put("last_upgrade_version", new PrefDefault(1, "last_upgrade_version", 0));
        defaults.put("show_download_help", new PrefDefault(1, "show_download_help", false));
        defaults.put("skip_download_write_permission_time", new PrefDefault(1, "skip_download_write_permission_time", -1L));
        defaults.put("reset_engine_time", new PrefDefault(1, "reset_engine_time", -1L));
    }

    private SharedPreferences mainPrefs;
    private SharedPreferences tmpRecordPrefs;
    private SharedPreferences mediaPosPrefs;
    private SharedPreferences adsPrefs;


    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully built
     * object.
     */
    private static volatile AppPrefs instance = null;

    /**
     * Table entry pairing a key with its store selector (1 means "tmprecord", any other value
     * "mainconfig") and a fallback whose runtime type decides which getter can use it.
     */
    private static class PrefDefault {
        private int type;
        private String key;
        private Object defaultValue;

        public PrefDefault(int type, String key, Object defaultValue) {
            this.type = type;
            this.key = key;
            this.defaultValue = defaultValue;
        }
    }

    /**
     * Opens every store from MyApp.appContext, so that context must be set before the first
     * getInstance call or any static accessor.
     */
    private AppPrefs() {
        mainPrefs = MyApp.appContext.getSharedPreferences("mainconfig", Context.MODE_PRIVATE);
        tmpRecordPrefs = MyApp.appContext.getSharedPreferences("tmprecord", Context.MODE_PRIVATE);
        mediaPosPrefs = MyApp.appContext.getSharedPreferences("mediasavedpos", Context.MODE_PRIVATE);
        adsPrefs = MyApp.appContext.getSharedPreferences("adsrecord", Context.MODE_PRIVATE);
    }

    public static AppPrefs getInstance() {
        // Reads the volatile field once into a local, then checks again under the class lock, so
        // racing threads still build only one instance.
        AppPrefs i = instance;
        if (i == null) {
            synchronized (AppPrefs.class) {
                i = instance;
                if (i == null) {
                    instance = i = new AppPrefs();
                }
            }
        }
        return i;
    }

    /**
     * The raw getters skip the table entirely: callers use plain SharedPreferences calls and pass
     * their own fallbacks.
     */
    public static SharedPreferences getMainPrefs() {
        return getInstance().mainPrefs;
    }

    public static SharedPreferences getMediaPosPrefs() {
        return getInstance().mediaPosPrefs;
    }

    public static SharedPreferences getAdsPrefs() {
        return getInstance().adsPrefs;
    }

    /**
     * An unknown key, or one whose table default is not a Boolean, reads from its store with
     * false. SharedPreferences getters throw ClassCastException when a key was stored with another
     * type, so each key must keep one type.
     */
    public static boolean getBoolean2(String key) {
        PrefDefault pd = defaults.get(key);
        SharedPreferences preferences = null;
        boolean defaultValue = false;
        if (pd != null) {
            if (pd.type == 1) {
                preferences = getInstance().tmpRecordPrefs;
            } else {
                preferences = getInstance().mainPrefs;
            }
            if (pd.defaultValue instanceof Boolean) {
                defaultValue = (boolean) pd.defaultValue;
            }
        }
        // Still null here only when the key is absent from the table.
        if (preferences == null) preferences = getInstance().mainPrefs;
        return preferences.getBoolean(key, defaultValue);
    }

    /**
     * Example: "last_upgrade_version" reads from "tmprecord" with fallback 0, while
     * "hero_notify_time" (a Long default) would also fall back to 0 here.
     */
    public static int getInt2(String key) {
        PrefDefault pd = defaults.get(key);
        SharedPreferences preferences = null;
        int defaultvalue = 0;
        if (pd != null) {
            if (pd.type == 1) {
                preferences = getInstance().tmpRecordPrefs;
            } else {
                preferences = getInstance().mainPrefs;
            }
            if (pd.defaultValue instanceof Integer) {
                defaultvalue = (int) pd.defaultValue;
            }
        }
        if (preferences == null) preferences = getInstance().mainPrefs;
        return preferences.getInt(key, defaultvalue);
    }

    /**
     * Example: an absent "reset_engine_time" returns -1 from "tmprecord", because its default is a
     * boxed Long.
     */
    public static long getLong2(String key) {
        PrefDefault pd = defaults.get(key);
        SharedPreferences preferences = null;
        long defaultvalue = 0;
        if (pd != null) {
            if (pd.type == 1) {
                preferences = getInstance().tmpRecordPrefs;
            } else {
                preferences = getInstance().mainPrefs;
            }
            if (pd.defaultValue instanceof Long) {
                defaultvalue = (long) pd.defaultValue;
            }
        }
        if (preferences == null) preferences = getInstance().mainPrefs;
        return preferences.getLong(key, defaultvalue);
    }

    /**
     * Returns "" rather than null for an absent key, because the fallback starts empty and a null
     * table default fails the instanceof check.
     */
    public static String getString2(String key) {
        PrefDefault pd = defaults.get(key);
        SharedPreferences preferences = null;
        String defaultvalue = "";
        if (pd != null) {
            if (pd.type == 1) {
                preferences = getInstance().tmpRecordPrefs;
            } else {
                preferences = getInstance().mainPrefs;
            }
            if (pd.defaultValue instanceof String) {
                defaultvalue = (String) pd.defaultValue;
            }
        }
        if (preferences == null) preferences = getInstance().mainPrefs;
        return preferences.getString(key, defaultvalue);
    }

    /**
     * Picks the store exactly as the getters do, so a later get*2 call for the same key reads what
     * was written. apply() updates memory at once and writes to disk in the background, without
     * reporting failure.
     */
    public static void putBoolean2(String key, boolean value) {
        PrefDefault pd = defaults.get(key);
        SharedPreferences preferences = null;
        if (pd != null) {
            if (pd.type == 1) {
                preferences = getInstance().tmpRecordPrefs;
            } else {
                preferences = getInstance().mainPrefs;
            }
        }
        if (preferences == null) preferences = getInstance().mainPrefs;
        preferences.edit().putBoolean(key, value).apply();
    }

    public static void putInt2(String key, int value) {
        PrefDefault pd = defaults.get(key);
        SharedPreferences preferences = null;
        if (pd != null) {
            if (pd.type == 1) {
                preferences = getInstance().tmpRecordPrefs;
            } else {
                preferences = getInstance().mainPrefs;
            }
        }
        if (preferences == null) preferences = getInstance().mainPrefs;
        preferences.edit().putInt(key, value).apply();
    }

    public static void putLong2(String key, long value) {
        PrefDefault pd = defaults.get(key);
        SharedPreferences preferences = null;
        if (pd != null) {
            if (pd.type == 1) {
                preferences = getInstance().tmpRecordPrefs;
            } else {
                preferences = getInstance().mainPrefs;
            }
        }
        if (preferences == null) preferences = getInstance().mainPrefs;
        preferences.edit().putLong(key, value).apply();
    }

    public static void putString2(String key, String value) {
        PrefDefault pd = defaults.get(key);
        SharedPreferences preferences = null;
        if (pd != null) {
            if (pd.type == 1) {
                preferences = getInstance().tmpRecordPrefs;
            } else {
                preferences = getInstance().mainPrefs;
            }
        }
        if (preferences == null) preferences = getInstance().mainPrefs;
        preferences.edit().putString(key, value).apply();
    }
}
