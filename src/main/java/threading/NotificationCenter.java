/*
 * Routes integer-keyed events from posters to registered EventListener objects through one
 * process-wide instance obtained from getInstance. Observers are stored per id in a SparseArray of
 * lists, and every access locks on that array, so registration may happen from any thread.
 * postNotificationName either dispatches at once, when called on the main looper, or hands the
 * dispatch to MiscUtils.mainHandler and returns. dispatch snapshots the list and calls each
 * listener's onEvent, which falls through the EventListener default chain to whichever callback
 * name the listener overrides. Many constants share one value, so which list a post reaches
 * depends only on the number, never on the name used.
 */
package threading;

import android.os.Looper;
import android.util.SparseArray;

import java.util.ArrayList;

/**
 * App-wide event bus. Observers register per event id; a post reaches every observer of that id on
 * the main thread, synchronously when posted from it.
 *
 * Several events are posted under one name and observed under others. Those names are one event
 * and share one value, so every poster reaches the listeners that mean the same thing.
 */
public class NotificationCenter {

    // Video library rescanned (): the managers rebuild from it
    public static final int VIDEO_LIST_UPDATED = 1;
    /**
     * Equal to 1, so a post under VIDEOS_UPDATED reaches an observer added under
     * VIDEO_LIST_UPDATED or VIDEOS_REFRESH_REQUESTED; the name used at either end does not matter.
     */
    public static final int VIDEOS_UPDATED = VIDEO_LIST_UPDATED;
    public static final int VIDEOS_REFRESH_REQUESTED = VIDEO_LIST_UPDATED;

    // Audio library rescanned ()
    public static final int AUDIO_LIST_UPDATED = 2;
    public static final int AUDIO_UPDATED = AUDIO_LIST_UPDATED;
    public static final int SONGS_REFRESH_REQUESTED = AUDIO_LIST_UPDATED;

    // Video playlists re-synced with the library (): the screens reload
    public static final int VIDEOS_SYNCED = 3;
    public static final int videosUpdated = VIDEOS_SYNCED;
    public static final int videoListLoaded = VIDEOS_SYNCED;
    public static final int EVENT_VIDEOS_REFRESHED = VIDEOS_SYNCED;

    // Song playlists re-synced with the library ()
    public static final int SONGS_SYNCED = 4;
    public static final int songsUpdated = SONGS_SYNCED;
    public static final int mediaLibraryUpdated = SONGS_SYNCED;
    public static final int EVENT_SONGS_REFRESHED = SONGS_SYNCED;

    // Content of a playlist changed (Long sessionId)
    public static final int PLAYLIST_ITEMS_CHANGED = 5;
    /**
     * Five names collapse to 5: an observer of PLAYLIST_DELETED also receives every items-changed,
     * selected and batch post, all carrying a Long sessionId, so a callback cannot tell from the
     * id which of them fired.
     */
    public static final int EVENT_STORED_ITEMS_UPDATED = PLAYLIST_ITEMS_CHANGED;
    public static final int EVENT_PLAYLIST_SELECTED = PLAYLIST_ITEMS_CHANGED;
    public static final int PLAYLIST_DELETED = PLAYLIST_ITEMS_CHANGED;
    public static final int playlistChanged = PLAYLIST_ITEMS_CHANGED;
    public static final int batchUpdated = PLAYLIST_ITEMS_CHANGED;

    // Playlist renamed (Long sessionId)
    public static final int PLAYLIST_RENAMED = 6;
    public static final int playlistInfoUpdated = PLAYLIST_RENAMED;

    // List of user playlists changed ()
    public static final int USER_PLAYLISTS_CHANGED = 7;
    public static final int playlistsUpdated = USER_PLAYLISTS_CHANGED;

    // Play queue replaced ()
    public static final int CURRENT_PLAYLIST_CHANGED = 8;
    public static final int PLAYLIST_CONTENT_CHANGED = CURRENT_PLAYLIST_CHANGED;

    // Sort order changed (Integer mediaType, Integer subType)
    public static final int SORT_CHANGED = 10;
    public static final int EVENT_SORT_CHANGED = SORT_CHANGED;
    public static final int sortOrderChanged = SORT_CHANGED;

    // Search history changed (Integer list type)
    public static final int RECENT_LIST_CHANGED = 11;
    public static final int searchHistoryChanged = RECENT_LIST_CHANGED;
    /**
     * Equal to 11, unlike mediaLibraryUpdated above, which is 4: the two names differ only in case
     * and reach different observer lists.
     */
    public static final int MEDIA_LIBRARY_UPDATED = RECENT_LIST_CHANGED;

    // Tags of an item edited (Integer groupId)
    public static final int ITEM_UPDATED = 12;
    public static final int trackInfoChanged = ITEM_UPDATED;
    public static final int EVENT_VIDEO_SEEN = ITEM_UPDATED;

    // Artwork colour ready / failed (Integer groupId)
    public static final int PALETTE_READY = 13;
    public static final int GROUP_COLOR_CHANGED = PALETTE_READY;
    public static final int audioThumbnailLoaded = PALETTE_READY;
    /**
     * Equal to 14, apart from PALETTE_READY's 13, so a listener that needs both outcomes must
     * register under both values.
     */
    public static final int PALETTE_FAILED = 14;
    public static final int GROUP_PALETTE_CHANGED = PALETTE_FAILED;
    public static final int videoThumbnailLoaded = PALETTE_FAILED;

    // Playing or paused (Integer groupId); lists restyle the playing row
    public static final int PLAYBACK_STATE = 15;
    /**
     * Eight names share 15; observers of any of them are called for all of these posts.
     */
    public static final int PLAYER_STATE_CHANGED = PLAYBACK_STATE;
    public static final int PLAYBACK_STATE_CHANGED = PLAYBACK_STATE;
    public static final int playbackStateChanged = PLAYBACK_STATE;
    public static final int currentTrackChanged = PLAYBACK_STATE;
    public static final int playbackPaused = PLAYBACK_STATE;
    public static final int ITEM_OPTION_CHANGED = PLAYBACK_STATE;
    public static final int EVENT_AUDIO_FAVORITES_CHANGED = PLAYBACK_STATE;

    // Another track started (MediaItem)
    public static final int SONG_CHANGED = 16;
    public static final int PLAYER_TRACK_CHANGED = SONG_CHANGED;
    public static final int playbackDidStart = SONG_CHANGED;
    public static final int playbackStarted = SONG_CHANGED;
    public static final int ITEM_SELECTION_CHANGED = SONG_CHANGED;
    public static final int EVENT_AUDIO_LIST_CHANGED = SONG_CHANGED;

    // Playback progress (Integer groupId, Float progress), also after a seek
    public static final int SONG_PROGRESS = 17;
    public static final int SEEK_POSITION = SONG_PROGRESS;
    public static final int PLAYER_PROGRESS = SONG_PROGRESS;
    public static final int playbackProgressChanged = SONG_PROGRESS;

    // Playback stopped (Integer groupId, Boolean notifyService)
    public static final int SONG_STOPPED = 18;
    public static final int playbackDidReset = SONG_STOPPED;
    public static final int playbackStopped = SONG_STOPPED;
    public static final int ITEM_BACKGROUND_CHANGED = SONG_STOPPED;
    public static final int EVENT_AUDIO_RECENT_CHANGED = SONG_STOPPED;

    // Saved play position of a media changed (Integer mediaId, Float ratio; kept by SpeedPrefs)
    public static final int mediaSpeedChanged = 19;
    public static final int mediaProgressChanged = mediaSpeedChanged;
    public static final int PLAYER_SPEED_CHANGED = mediaSpeedChanged;

    // Another player took over (the player)
    public static final int PLAYER_CHANGED = 20;
    // The playback speed changed (PlaybackController keeps it as its volume); the player shows it
    public static final int VOLUME_CHANGED = PLAYER_SPEED_CHANGED;
    // Posted by nobody in the tree: a media group or a playlist deleted (Integer groupId / Long sessionId)
    public static final int mediaGroupDeleted = 22;
    public static final int playlistDeleted = 23;
    public static final int playlistRemoved = playlistDeleted;
    // Posted by nobody in the tree: a media scan finished
    public static final int EVENT_SCAN_FINISHED = 24;

    // Download list changed ()
    public static final int TASKS_UPDATED = 30;
    public static final int downloadListChanged = TASKS_UPDATED;
    public static final int DOWNLOAD_BADGE_UPDATED = TASKS_UPDATED;
    public static final int DOWNLOAD_STATE_CHANGED = TASKS_UPDATED;

    // Task added (Integer kind, 2 = conversion)
    public static final int TASK_STATE_CHANGED = 31;
    public static final int EVENT_DOWNLOAD_STARTED = TASK_STATE_CHANGED;

    // Rate prompt ()
    public static final int SHOW_RATE_DIALOG = 32;
    public static final int EVENT_SHOW_RATE_DIALOG = SHOW_RATE_DIALOG;

    // The "Link" tile was tapped ()
    public static final int SITE_UNAVAILABLE = 33;
    public static final int EVENT_SHOW_LINK_DIALOG = SITE_UNAVAILABLE;

    // Download help closed: storage access is asked for now ()
    public static final int helpDismissed = 34;
    public static final int EVENT_REQUEST_STORAGE_PERMISSION = helpDismissed;

    // Browser input (String)
    public static final int LOAD_INPUT = 35;
    public static final int SEARCH_ENGINE_CHANGED = 36;
    public static final int REFRESH_ANALYSIS = 37;
    public static final int SITES_CHANGED = 38;

    // Activity and window
    public static final int EVENT_UPDATE_SYSTEM_BARS = 40;
    public static final int EVENT_REFRESH_FRAGMENTS = 41;
    public static final int EVENT_SHOW_DOWNLOAD_HELP = 42;
    public static final int EVENT_ACTIVITY_PAUSED = 43;
    public static final int EVENT_ACTIVITY_RESUMED = 44;

    // Analysis engine
    public static final int engineInstalled = 50;
    public static final int runtimeInstalled = 51;
    public static final int engineFailed = 52;
    public static final int downloadEngineFailed = 53;
    public static final int bootstrapFailed = 54;

    /**
     * The callback goes by several names among the listeners. Each default forwards to the next,
     * so the one that a listener implements is the one called.
     */
    public interface EventListener {
        /**
         * Entry point called by dispatch. The chain runs onEvent, onNotification,
         * didReceiveNotification, onNotificationReceived, onEngineEvent, and stops at the earliest
         * override unless that override forwards on. Example: a listener overriding only
         * didReceiveNotification is reached after two forwards.
         */
        default void onEvent(int id, Object... args) {
            onNotification(id, args);
        }

        default void onNotification(int id, Object... args) {
            didReceiveNotification(id, args);
        }

        default void didReceiveNotification(int id, Object... args) {
            onNotificationReceived(id, args);
        }

        default void onNotificationReceived(int id, Object... args) {
            onEngineEvent(id, args);
        }

        /**
         * Last link and empty, so a listener that overrides none of the five names sees no events
         * at all.
         */
        default void onEngineEvent(int id, Object... args) {
        }
    }

    /**
     * volatile makes a fully constructed instance visible to other threads once assigned, which
     * the unlocked first read in getInstance relies on.
     */
    private static volatile NotificationCenter instance;

    /**
     * Maps event id to its listeners; every read and write of the map or a list happens inside
     * synchronized (observers). Lists are created on first add and never removed, so an id may map
     * to an empty list.
     */
    private final SparseArray<ArrayList<EventListener>> observers = new SparseArray<>();

    public static NotificationCenter getInstance() {
        // Reads the volatile field once into a local so the common path costs one volatile read;
        // the second check inside the lock stops two threads that both saw null from creating two
        // instances.
        NotificationCenter localInstance = instance;
        if (localInstance == null) {
            synchronized (NotificationCenter.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new NotificationCenter();
                }
            }
        }
        return localInstance;
    }

    /**
     * Returns the same single instance as getInstance.
     */
    public static NotificationCenter getGlobalInstance() {
        return getInstance();
    }

    /**
     * A listener added twice under one id (two names of one event) is called once.
     */
    public void addObserver(EventListener listener, int id) {
        synchronized (observers) {
            ArrayList<EventListener> list = observers.get(id);
            if (list == null) {
                observers.put(id, list = new ArrayList<>());
            }
            // contains compares with equals, so a listener whose equals matches an entry already
            // in the list is skipped too.
            if (!list.contains(listener)) {
                list.add(listener);
            }
        }
    }

    public void removeObserver(EventListener listener, int id) {
        synchronized (observers) {
            ArrayList<EventListener> list = observers.get(id);
            if (list != null) {
                // Does nothing when the listener was never added; the list is kept even when it
                // becomes empty, and dispatch treats an empty list as no observers.
                list.remove(listener);
            }
        }
    }

    public void postNotificationName(final int id, final Object... args) {
        // Off the main looper the dispatch is queued on MiscUtils.mainHandler and this call
        // returns before any observer runs; on it, every observer has run by the time the call
        // returns. The args array is captured by reference for the queued run.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            MiscUtils.mainHandler.post(() -> dispatch(id, args));
            return;
        }
        dispatch(id, args);
    }

    /**
     * Same behaviour as postNotificationName under another name.
     */
    public void postNotification(int id, Object... args) {
        postNotificationName(id, args);
    }

    /**
     * Iterates over a copy: observers add and remove themselves from their callbacks. One removed
     * meanwhile is skipped.
     */
    private void dispatch(int id, Object... args) {
        ArrayList<EventListener> copy;
        synchronized (observers) {
            ArrayList<EventListener> list = observers.get(id);
            if (list == null || list.isEmpty()) {
                return;
            }
            // Snapshot taken under the lock, which is then released so callbacks run without it; a
            // listener added during this dispatch is not in the copy and is first called on the
            // next post.
            copy = new ArrayList<>(list);
        }
        for (int a = 0; a < copy.size(); a++) {
            EventListener listener = copy.get(a);
            // Re-checks membership per listener. Example: copy is [A, B] and A's callback removes
            // B, so only A is called.
            synchronized (observers) {
                ArrayList<EventListener> list = observers.get(id);
                if (list == null || !list.contains(listener)) {
                    continue;
                }
            }
            // Called outside the lock; the listener's chosen callback name is reached through the
            // EventListener defaults.
            listener.onEvent(id, args);
        }
    }
}
