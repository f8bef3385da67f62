/*
 * Saves a float per media id in the media position preferences under the id's decimal string;
 * setProgress queues the write on the global queue, then posts mediaSpeedChanged with the id and
 * value.
 */
package app.playlist;

import app.core.AppPrefs;
import threading.MiscUtils;
import threading.NotificationCenter;

public class SpeedPrefs {

    private static volatile SpeedPrefs INSTANCE;

    private SpeedPrefs() {

    }

    /**
     * Double-checked locking: the volatile field publishes the built instance, and the second read
     * under the lock stops a second construction.
     */
    public static SpeedPrefs getInstance() {
        SpeedPrefs inst = INSTANCE;
        if (inst == null) {
            synchronized (SpeedPrefs.class) {
                inst = INSTANCE;
                if (inst == null) {
                    INSTANCE = inst = new SpeedPrefs();
                }
            }
        }
        return inst;
    }

    private static void putProgress(int mediaId, float progress) {
        // commit() writes synchronously, so setProgress runs it on globalQueue.
        AppPrefs.getMediaPosPrefs().edit().putFloat(String.valueOf(mediaId), progress).commit();
    }

    public float getProgress(int mediaId) {
        // -1 means no progress is stored for this id.
        return AppPrefs.getMediaPosPrefs().getFloat(String.valueOf(mediaId), -1f);
    }

    public void setProgress(int mediaId, float progress) {
        // Ids of zero or below are dropped with neither a write nor a notification.
        if (mediaId > 0) {
            MiscUtils.globalQueue.postRunnable(() -> putProgress(mediaId, progress));
            NotificationCenter.getInstance().postNotification(NotificationCenter.mediaSpeedChanged, mediaId, progress);
        }
    }
}
