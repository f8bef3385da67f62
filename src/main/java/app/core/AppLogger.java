/*
 * Writes numbered events and errors to the Android log under one tag, and hands out an id for this
 * install that is kept in the prefs. The logging methods are static and need no instance; only
 * getUuid goes through the lazily made singleton, where the synchronized method stops two first
 * callers from each saving a different id.
 */
package app.core;

import android.text.TextUtils;
import android.util.Log;

import java.util.UUID;

/**
 * Event and error log: a numeric code and its details, written to the device log only.
 */
public class AppLogger {

    private static final String TAG = "VUG";

    private static volatile AppLogger instance;

    public static AppLogger getInstance() {
        // Reads the volatile field once into a local and takes the lock only while it is still
        // null, checking again inside so that two threads never both construct it.
        AppLogger localInstance = instance;
        if (localInstance == null) {
            synchronized (AppLogger.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new AppLogger();
                }
            }
        }
        return localInstance;
    }

    /**
     * A random id made on first use and kept in the prefs, so it stays the same for this install.
     */
    public synchronized String getUuid() {
        String uuid = AppPrefs.getString2("uuid");
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            AppPrefs.putString2("uuid", uuid);
        }
        return uuid;
    }

    private static String format(int code, Object... details) {
        // The code comes first, then each detail after " | "; e.g. code 3017 with details "a" and
        // 5 gives "3017 | a | 5". A null varargs array leaves just the code.
        StringBuilder builder = new StringBuilder().append(code);
        if (details != null) {
            for (Object detail : details) {
                builder.append(" | ").append(detail);
            }
        }
        return builder.toString();
    }

    public static void logInfo(int code, Object... details) {
        Log.i(TAG, format(code, details));
    }

    public static void logError(int code, Object... details) {
        Log.e(TAG, format(code, details));
    }

    public static void logErrorWithException(int code, Throwable t, Object... details) {
        Log.e(TAG, format(code, details), t);
    }
}
