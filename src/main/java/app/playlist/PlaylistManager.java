/*
 * Owns favorites, history and user playlists loaded from the database, plus in-memory lists that
 * mirror the media library's songs, videos, folders, albums and artists, and the temporary list
 * that playback walks. Construction starts loadPlaylists; refresh requests that arrive before it
 * finishes only set pending flags, which the loader replays. The dialogs and the Async methods
 * hand edits to the database queue and announce results through NotificationCenter. getNextItem
 * and getPreviousItem step through the current playlist in the order chosen by the stored play
 * mode.
 */
package app.playlist;

import threading.AndroidUtilities;
import threading.MiscUtils;
import threading.NotificationCenter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeria.videouget.AppDatabase;
import com.talmeria.videouget.R;
import com.talmeria.videouget.skeleton.AlertDialog;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import app.core.AppPrefs;
import app.core.DatabaseHolder;
import app.core.LocaleUtils;
import app.core.ThemeColors;

import audioplayer.PlaybackController;

import data.local.PlayList;
import data.local.PlayListDao;
import data.local.PlayListItem;
import data.local.PlayListItemDao;

import downloads.FinishedDownloadGroup;
import downloads.ImageItem;
import downloads.MediaDownloadGroup;
import downloads.MediaItem;
import downloads.PendingDownloadGroup;
import downloads.TransferBatch;
import downloads.TransferEntry;
import downloads.VideoItem;

import layout.LayoutParamsFactory;

/**
 * Keeps every playlist in memory and mirrors persisted ones in the database. Each list is a singly
 * linked chain: headMediaId holds the first media id, each entry's nextMediaId holds the next
 * media id, and 0 ends the chain. entries keeps the chain's order and entriesById maps media id to
 * entry. Database work runs on MiscUtils.dbQueue and notifications go out on the UI thread.
 */
public class PlaylistManager implements NotificationCenter.EventListener {

    /**
     * Null names sort first; others use String.compareTo, which is case-sensitive.
     */
    public static final Comparator<TransferBatch> titleComparator = new Comparator<TransferBatch>() {

        @Override
        public int compare(TransferBatch o1, TransferBatch o2) {
            String s1 = o1.name;
            String s2 = o2.name;
            if (s1 == null && s2 == null) {
                return 0;
            } else if (s1 == null) {
                return -1;
            } else if (s2 == null) {
                return 1;
            }

            // Example: "B" sorts before "b" because uppercase letters have lower char values.
            return s1.compareTo(s2);
        }
    };
    /**
     * Sorts by total size, largest first, and equal sizes compare as 0; for sizes 5 and 9,
     * compare(5, 9) returns 1, so 9 comes first.
     */
    public static final Comparator<TransferBatch> sizeComparator = new Comparator<TransferBatch>() {

        @Override
        public int compare(TransferBatch o1, TransferBatch o2) {

            if (o1.getTotalSize() < o2.getTotalSize()) {
                return 1;
            } else if (o1.getTotalSize() > o2.getTotalSize()) {
                return -1;
            }

            return 0;
        }
    };
    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully built
     * manager.
     */
    private static volatile PlaylistManager instance = null;
    private AtomicLong nextId = new AtomicLong(10000000);
    /**
     * Supplies ids for playlists and entries that are never written to the database. One counter
     * starts at 10000000 and serves both kinds, so a temporary playlist id and a temporary entry
     * id never repeat within the process.
     */
    private AtomicLong nextTempId = new AtomicLong(10000000);
    /**
     * In-memory list of library videos, created empty by loadPlaylists and filled by syncVideos.
     */
    public TransferBatch videosPlaylist;
    /**
     * In-memory list of library songs, created empty by loadPlaylists and filled by syncSongs.
     */
    public TransferBatch songsPlaylist;
    /**
     * The list playback walks. It is set through setCurrentPlaylist, which also reshuffles, or
     * directly by findAdjacentItem when no usable list exists.
     */
    private TransferBatch currentPlaylist;
    /**
     * Stored playlist of type 1; loadPlaylists creates it if the database has none.
     */
    public TransferBatch favoritesPlaylist;
    /**
     * Stored playlist of type 2; loadPlaylists creates it if the database has none.
     */
    public TransferBatch historyPlaylist;
    /**
     * Every playlist, stored or not, that this manager created or loaded. findAdjacentItem rejects
     * a current playlist that is missing from here, and the refresh passes walk it to drop
     * vanished media.
     */
    public List<TransferBatch> playlists = new ArrayList<>();
    /**
     * Stored playlists of every type except 1 and 2; createUserPlaylist puts new ones at the
     * front.
     */
    public List<TransferBatch> userPlaylists = new ArrayList<>();
    /**
     * Replaced on each syncFolders call with the playlists of the library's current song folders,
     * in their order.
     */
    public List<TransferBatch> folderPlaylists = new ArrayList<>();
    public List<TransferBatch> albumPlaylists = new ArrayList<>();
    public List<TransferBatch> artistPlaylists = new ArrayList<>();
    /**
     * Keyed by folder bucket id, so a folder keeps its playlist and entries across refreshes.
     */
    public Map<Integer, TransferBatch> folderPlaylistsById = new HashMap<>();
    /**
     * Keyed by group name, so two album groups with the same name feed one playlist.
     */
    public Map<String, TransferBatch> albumPlaylistsByName = new HashMap<>();
    /**
     * Keyed by group name, so two artist groups with the same name feed one playlist.
     */
    public Map<String, TransferBatch> artistPlaylistsByName = new HashMap<>();
    /**
     * Replaced on each syncVideoFolders call, in the library's video folder order.
     */
    public List<TransferBatch> videoFolderPlaylists = new ArrayList<>();
    /**
     * Keyed by video folder bucket id and kept across refreshes.
     */
    public Map<Integer, TransferBatch> videoFolderPlaylistsById = new HashMap<>();
    /**
     * A shuffled copy of the current playlist's entries, built by shuffleCurrent. In play mode 1,
     * findAdjacentItem walks this copy instead of entries.
     */
    private List<TransferEntry> shuffledItems = new ArrayList<>();
    /**
     * Set once the database load finishes; written by the loader and read by refreshSongs and
     * refreshVideos, both under this object's lock.
     */
    private boolean loaded;
    /**
     * Marks a songs refresh that came before loading finished, so loadPlaylists can run it
     * afterwards.
     */
    private boolean pendingSongsRefresh;
    /**
     * Marks a videos refresh that came before loading finished, so loadPlaylists can run it
     * afterwards.
     */
    private boolean pendingVideosRefresh;
    /**
     * Used for runInTransaction, so that link updates and row inserts or deletes commit or fail
     * together.
     */
    private AppDatabase database = DatabaseHolder.getInstance().getDatabase();
    private PlayListDao playlistDao = DatabaseHolder.getInstance().getPlayListDao();
    private PlayListItemDao mediaDao = DatabaseHolder.getInstance().getPlayListItemDao();

    private PlaylistManager() {
        // Observers are registered before loading starts, so a refresh request during the load
        // reaches refreshVideos or refreshSongs, which then only sets the pending flag.
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.VIDEOS_REFRESH_REQUESTED);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.SONGS_REFRESH_REQUESTED);
        // A scan that finished before this manager existed is replayed once the playlists are loaded.
        pendingVideosRefresh = MediaLibrary.getInstance().videoLoaded;
        pendingSongsRefresh = MediaLibrary.getInstance().audioLoaded;
        // Returns at once. The load runs on MiscUtils.dbQueue, so every list stays empty until it
        // completes.
        loadPlaylists();
    }

    /**
     * Puts item at the head of playlist and returns the new entry, or null on null input or a
     * failed write. An entry with the same id is removed first, so re-adding moves the item
     * to the front instead of duplicating it.
     */
    private TransferEntry addItem(final TransferBatch playlist, MediaItem item) {

        if (playlist != null && item != null) {

            // entriesById is keyed by media id, not by the entry's row id.
            TransferEntry oldItem = playlist.entriesById.get(item.id);

            // If removing the old entry fails, nothing is added, so a media id is never listed
            // twice.
            if (oldItem != null && !removeEntry(playlist, oldItem)) {
                return null;
            }

            final PlayListItem item2 = new PlayListItem();

            item2.gmtCreate = new Date().getTime();
            item2.gmtUpdate = new Date().getTime();
            item2.playlistId = playlist.id;
            item2.mediaId = item.id;
            // The new entry becomes the head, so it points at the current first entry, or at 0
            // when the list is empty.
            item2.nextMediaId = playlist.entries.size() == 0 ? 0 : playlist.entries.get(0).mediaId;
            // ImageItem media get type 2 and all other media type 1. refreshSongs and
            // refreshVideos use this type to choose which library lookup checks the entry.
            item2.mediaType = item instanceof ImageItem ? 2 : 1;

            if (playlist.stored) {
                try {
                    // The head update and the insert commit together. The insert's row id becomes
                    // the entry id that later link updates address.
                    database.runInTransaction(new Runnable() {

                        @Override
                        public void run() {
                            playlistDao.updateMediaId(playlist.id, item2.mediaId);
                            item2.id = mediaDao.insert(item2);
                        }
                    });
                } catch (Exception e) {
                    // On failure no entry is added in memory.
                    return null;
                }
            } else {
                // Unstored playlists only need ids that are unique within the process.
                item2.id = nextTempId.getAndIncrement();
            }

            TransferEntry entry = TransferEntry.fromRecord(item2);

            entry.item = item;
            // headMediaId and entries must change together to keep the chain and the list in step.
            playlist.headMediaId = entry.mediaId;
            playlist.entries.add(0, entry);
            playlist.entriesById.put(entry.mediaId, entry);

            return entry;
        }

        return null;
    }

    /**
     * Moves the entry at position so it lands before the entry now at newPosition; newPosition may
     * equal size to move it to the end. Returns false without changes on bad ranges, lists of
     * fewer than two entries, a move to its own slot (newPosition position or position + 1), or a
     * failed write. Example: [A,B,C,D], position 0, newPosition 3
     * gives [B,C,A,D]: the head becomes B, C points to A and A points to D.
     */
    private boolean moveItem(final TransferBatch playlist, int position, int newPosition) {

        if (playlist == null || playlist.entries.size() <= 1 ||
                position < 0 || position > playlist.entries.size() - 1 ||
                newPosition < 0 || newPosition > playlist.entries.size() ||
                position == newPosition || newPosition == position + 1) {
            return false;
        }

        // prev and next surround the old slot. newPrev is the entry that will follow the item and
        // newNext the one that will precede it. Example: [A,B,C,D] with position 3 and newPosition
        // 0 gives prev C, next null, newPrev A and newNext null; C then points to 0, the head
        // becomes D and D points to A, giving [D,A,B,C].
        final TransferEntry prev = position == 0 ? null : playlist.entries.get(position - 1);
        final TransferEntry item = playlist.entries.get(position);
        final TransferEntry next = position == playlist.entries.size() - 1 ? null : playlist.entries.get(position + 1);
        final TransferEntry newPrev = newPosition == playlist.entries.size() ? null : playlist.entries.get(newPosition);
        final TransferEntry newNext = newPosition == 0 ? null : playlist.entries.get(newPosition - 1);

        try {

            // Unlink the item from its old neighbours and link it in at the new position
            database.runInTransaction(new Runnable() {

                @Override
                public void run() {

                    // Closes the gap: the old predecessor, or the head when there is none, now
                    // skips over the item to next.
                    if (prev == null) {
                        playlistDao.updateMediaId(playlist.id, next == null ? 0 : next.mediaId);
                    } else {
                        mediaDao.updateNextMediaId(prev.id, next == null ? 0 : next.mediaId);
                    }

                    // Splices the item in: the entry before the new slot, or the head when the
                    // item moves to the front, now points at the item.
                    if (newNext == null) {
                        playlistDao.updateMediaId(playlist.id, item.mediaId);
                    } else {
                        mediaDao.updateNextMediaId(newNext.id, item.mediaId);
                    }

                    // The item points at its new follower, or at 0 when it becomes the tail.
                    mediaDao.updateNextMediaId(item.id, newPrev == null ? 0 : newPrev.mediaId);
                }
            });

        } catch (Exception e) {
            return false;
        }

        // Memory changes only after the transaction succeeds, and it applies the same three link
        // changes in the same order.
        if (prev == null) {
            playlist.headMediaId = next == null ? 0 : next.mediaId;
        } else {
            prev.nextMediaId = next == null ? 0 : next.mediaId;
        }

        if (newNext == null) {
            playlist.headMediaId = item.mediaId;
        } else {
            newNext.nextMediaId = item.mediaId;
        }

        item.nextMediaId = newPrev == null ? 0 : newPrev.mediaId;

        playlist.entries.remove(item);
        // Removing the item shifts later entries down by one, so a target after the old slot drops
        // by one: on four entries, position 0 with newPosition 3 inserts at index 2.
        playlist.entries.add(position > newPosition ? newPosition : newPosition - 1, item);

        return true;
    }

    /**
     * Unlinks each entry with removeEntry and carries on past entries that fail or are not in the
     * list. It then posts one PLAYLIST_ITEMS_CHANGED on the UI thread. A null or empty list
     * returns without any notification.
     */
    private void removeItems(final TransferBatch playlist, List<TransferEntry> items) {

        if (items == null || items.size() == 0) {
            return;
        }

        for (TransferEntry item : items) {
            removeEntry(playlist, item);
        }

        AndroidUtilities.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                NotificationCenter.getInstance().postNotificationName(NotificationCenter.PLAYLIST_ITEMS_CHANGED, playlist.id);
            }
        });
    }

    /**
     * Rebuilds shuffledItems as a Fisher–Yates shuffle of the current entries, using
     * MiscUtils.secureRandom. An absent or empty current playlist leaves shuffledItems empty.
     */
    private void shuffleCurrent() {
        shuffledItems.clear();

        if (currentPlaylist == null || currentPlaylist.entries.size() == 0) {
            return;
        }

        // Works on a copy, so shuffling never reorders the playlist itself.
        shuffledItems = new ArrayList<>(currentPlaylist.entries);

        for (int i = shuffledItems.size() - 1; i > 0; i--) {
            // index is drawn from 0 to i inclusive, so an element may stay in place. With three
            // entries, i takes 2 and then 1.
            int index = MiscUtils.secureRandom.nextInt(i + 1);
            TransferEntry a = shuffledItems.get(i);
            shuffledItems.set(i, shuffledItems.get(index));
            shuffledItems.set(index, a);
        }
    }

    /**
     * Types 1 and 2 mark favorites and history, 0 a user playlist, -1 an in-memory list. With
     * persisted the record is inserted and its row id becomes id; otherwise nothing is
     * stored. Every playlist created here is added to playlists.
     */
    private TransferBatch createPlaylist(String name, int type, boolean persisted) {

        PlayList record = new PlayList();

        record.name = name;
        record.type = type;
        record.gmtCreate = new Date().getTime();
        record.gmtUpdate = new Date().getTime();

        TransferBatch playlist = TransferBatch.fromRecord(record);

        playlist.stored = persisted;
        playlist.id = persisted ? playlistDao.insert(record) : nextTempId.getAndIncrement();
        // Registering the list here lets findAdjacentItem accept it as current and lets the
        // refresh passes prune it.
        playlists.add(playlist);

        return playlist;
    }

    /**
     * For stored lists, resets the head and deletes every item row in one transaction before
     * memory is touched. It returns false on null input or a failed write and then leaves memory
     * as it was. Unstored lists are cleared in memory only.
     */
    private boolean clearPlaylist(final TransferBatch playlist) {

        if (playlist == null || playlist.entries == null) {
            return false;
        }

        if (playlist.stored) {

            try {

                database.runInTransaction(new Runnable() {

                    @Override
                    public void run() {
                        playlistDao.updateMediaId(playlist.id, 0);
                        mediaDao.deleteByPlaylistId(playlist.id);
                    }
                });

            } catch (Exception e) {
                return false;
            }
        }

        playlist.headMediaId = 0;
        playlist.entries.clear();
        playlist.entriesById.clear();
        return true;
    }

    /**
     * For stored lists, deletes the playlist row and its item rows together, then drops the list
     * from playlists. userPlaylists is not touched here; deletePlaylists removes the list from it
     * afterwards.
     */
    private boolean deletePlaylist(final TransferBatch playlist) {

        if (playlist == null) {
            return false;
        }

        if (playlist.stored) {
            try {

                database.runInTransaction(new Runnable() {

                    @Override
                    public void run() {
                        playlistDao.deleteById(playlist.id);
                        mediaDao.deleteByPlaylistId(playlist.id);
                    }
                });

            } catch (Exception e) {
                return false;
            }
        }

        playlists.remove(playlist);

        return true;
    }

    /**
     * Unlinks the same way as removeEntry, but finds the entry by media id through entriesById; an
     * id that is not in the list returns false.
     */
    private boolean removeItemById(final TransferBatch playlist, Integer itemId) {

        if (playlist == null || playlist.entries == null) {
            return false;
        }

        TransferEntry entry = playlist.entriesById.get(itemId);

        if (entry == null) {
            return false;
        }

        // Only the list position gives the neighbours whose links must be rewritten, since
        // entriesById carries no order.
        final int index = playlist.entries.indexOf(entry);
        final TransferEntry prev = index == 0 ? null : playlist.entries.get(index - 1);
        final TransferEntry next = index == playlist.entries.size() - 1 ? null : playlist.entries.get(index + 1);

        if (playlist.stored) {
            try {

                database.runInTransaction(new Runnable() {

                    @Override
                    public void run() {

                        if (prev == null) {
                            playlistDao.updateMediaId(playlist.id, next == null ? 0 : next.mediaId);
                        } else {
                            mediaDao.updateNextMediaId(prev.id, next == null ? 0 : next.mediaId);
                        }

                        // index still points at the entry, because the transaction runs before the
                        // in-memory list changes.
                        mediaDao.deleteById(playlist.entries.get(index).id);
                    }
                });

            } catch (Exception e) {
                return false;
            }
        }

        if (prev == null) {
            playlist.headMediaId = next == null ? 0 : next.mediaId;
        } else {
            prev.nextMediaId = next == null ? 0 : next.mediaId;
        }

        TransferEntry item = playlist.entries.remove(index);

        playlist.entriesById.delete(item.mediaId);
        return true;
    }

    /**
     * Removes one entry, found with indexOf in entries, and rewires its predecessor or the head to
     * its successor. Example: in [A,B,C], removing B makes A point to C, and removing A makes B
     * the head.
     */
    private boolean removeEntry(final TransferBatch playlist, TransferEntry entry) {

        if (playlist == null || playlist.entries == null) {
            return false;
        }

        final int index = playlist.entries.indexOf(entry);

        if (index < 0) {
            // An entry from another list, or one already removed, returns false without touching
            // the database.
            return false;
        }

        final TransferEntry prev = index == 0 ? null : playlist.entries.get(index - 1);
        final TransferEntry next = index == playlist.entries.size() - 1 ? null : playlist.entries.get(index + 1);

        if (playlist.stored) {
            try {

                database.runInTransaction(new Runnable() {

                    @Override
                    public void run() {

                        if (prev == null) {
                            playlistDao.updateMediaId(playlist.id, next == null ? 0 : next.mediaId);
                        } else {
                            mediaDao.updateNextMediaId(prev.id, next == null ? 0 : next.mediaId);
                        }

                        mediaDao.deleteById(playlist.entries.get(index).id);
                    }
                });

            } catch (Exception e) {
                return false;
            }
        }

        // For stored lists this runs only after the database write succeeds; for unstored lists it
        // runs at once.
        if (prev == null) {
            playlist.headMediaId = next == null ? 0 : next.mediaId;
        } else {
            prev.nextMediaId = next == null ? 0 : next.mediaId;
        }

        TransferEntry item = playlist.entries.remove(index);

        // Keeps the id index in step with entries.
        playlist.entriesById.delete(item.mediaId);
        return true;
    }

    /**
     * Double-checked locking: the first read avoids the lock once the instance exists, and the
     * second read under the class lock ensures only one manager, and so one load, is created.
     */
    public static PlaylistManager getInstance() {
        PlaylistManager localInstance = instance;

        if (localInstance == null) {
            synchronized (PlaylistManager.class) {
                localInstance = instance;

                if (localInstance == null) {
                    instance = localInstance = new PlaylistManager();
                }
            }
        }

        return localInstance;
    }

    /**
     * Returns the item before or after itemId in the current playlist, wrapping at both ends. Mode
     * 1 walks shuffledItems instead of entries, and mode 2 returns the same item when advancing
     * automatically. It falls back to the first item when the list has one entry, when the
     * shuffled copy is empty in mode 1, or when itemId is not in the list.
     */
    private MediaItem findAdjacentItem(int itemId, boolean isNext, boolean autoTrigger) {

        int mode = getPlayMode();

        if (currentPlaylist == null ||
                !playlists.contains(currentPlaylist) ||
                currentPlaylist.entries.size() == 0) {
            // With no usable current playlist, the id is looked up in the library, videos first,
            // and the item becomes a one-item temporary playlist. It returns null if the library
            // does not know the id either.
            MediaItem item = MediaLibrary.getInstance().videoById.get(itemId);

            if (item == null) {
                item = MediaLibrary.getInstance().songById.get(itemId);
            }

            if (item == null) {
                return null;
            }

            // Set directly rather than through setCurrentPlaylist, so no shuffled copy is built;
            // the one-entry branch below does not need one.
            currentPlaylist = createTemporaryPlaylistFrom(item);
            NotificationCenter.getInstance().postNotificationName(NotificationCenter.CURRENT_PLAYLIST_CHANGED);
            return item;
        } else if (currentPlaylist.entries.size() == 1 ||
                mode == 1 && shuffledItems.size() == 0) {
            return currentPlaylist.entries.get(0).item;
        } else if (currentPlaylist.entriesById.get(itemId) == null) {
            return (mode == 1 ? shuffledItems : currentPlaylist.entries).get(0).item;
        }

        TransferEntry item = currentPlaylist.entriesById.get(itemId);

        // The same entry is returned before any index is computed, so mode 2 repeats the item only
        // when force was passed as true.
        if (isNext && autoTrigger && mode == 2) {
            return item.item;
        }

        // In mode 1 this is the position in the shuffled copy, so next and previous follow the
        // shuffled order, not the playlist order.
        int index = (mode == 1 ? shuffledItems : currentPlaylist.entries).indexOf(item);

        if (isNext) {
            index++;
        } else {
            index--;
        }

        // Example: entries [A,B,C] in mode 0; next from C moves index 2 to 3, which wraps to 0 and
        // returns A, and previous from A wraps to C.
        if (index < 0) {
            index = (mode == 1 ? shuffledItems : currentPlaylist.entries).size() - 1;
        } else if (index > (mode == 1 ? shuffledItems : currentPlaylist.entries).size() - 1) {
            index = 0;
        }

        return (mode == 1 ? shuffledItems : currentPlaylist.entries).get(index).item;
    }

    /**
     * Adds library items not yet in songsPlaylist and returns its id if anything was
     * added. Walking backwards while addItem prepends keeps library order: [a,b,c] is added as c,
     * b, a and ends up [a,b,c].
     */
    private Set<Long> syncSongs() {

        Set<Long> changedIds = new HashSet<>();
        boolean changed = false;

        for (int i = MediaLibrary.getInstance().songs.size() - 1; i >= 0; i--) {
            ImageItem item = MediaLibrary.getInstance().songs.get(i);

            // Items already listed are skipped, so repeated refreshes only add new media. On later
            // refreshes new media still goes to the head, not to its library position.
            if (songsPlaylist.entriesById.get(item.id) != null) {
                continue;
            }

            addItem(songsPlaylist, item);
            changed = true;
        }

        if (changed) {
            changedIds.add(songsPlaylist.id);
        }

        return changedIds;
    }

    /**
     * Same as syncSongs, for videosPlaylist.
     */
    private Set<Long> syncVideos() {

        Set<Long> changedIds = new HashSet<>();
        boolean changed = false;

        for (int i = MediaLibrary.getInstance().videos.size() - 1; i >= 0; i--) {
            VideoItem item = MediaLibrary.getInstance().videos.get(i);

            if (videosPlaylist.entriesById.get(item.id) != null) {
                continue;
            }

            addItem(videosPlaylist, item);
            changed = true;
        }

        if (changed) {
            changedIds.add(videosPlaylist.id);
        }

        return changedIds;
    }

    /**
     * One in-memory playlist per album group, keyed by name and reused across syncs; returns the
     * ids of playlists that gained items.
     */
    private Set<Long> syncAlbums() {

        Set<Long> changedIds = new HashSet<>();

        for (PendingDownloadGroup groupItem : MediaLibrary.getInstance().albumGroups) {
            TransferBatch playlist = null;
            boolean changed = false;

            // A name seen for the first time gets a new unstored list of type -1, so its entry ids
            // come from nextTempId and no database writes happen.
            playlist = albumPlaylistsByName.get(groupItem.name);

            if (playlist == null) {
                playlist = createPlaylist(groupItem.name, -1, false);
                albumPlaylists.add(playlist);
                albumPlaylistsByName.put(groupItem.name, playlist);
            }

            for (int i = groupItem.items.size() - 1; i >= 0; i--) {
                MediaItem item = groupItem.items.get(i);

                if (playlist.entriesById.get(item.id) != null) {
                    continue;
                }

                addItem(playlist, item);
                changed = true;
            }

            if (changed) {
                changedIds.add(playlist.id);
            }
        }

        return changedIds;
    }

    /**
     * Same as syncAlbums, for artist groups.
     */
    private Set<Long> syncArtists() {

        Set<Long> changedIds = new HashSet<>();

        for (FinishedDownloadGroup groupItem : MediaLibrary.getInstance().artistGroups) {
            TransferBatch playlist = null;
            boolean changed = false;

            // Artist lists are reused by name in the same way as album lists.
            playlist = artistPlaylistsByName.get(groupItem.name);

            if (playlist == null) {
                playlist = createPlaylist(groupItem.name, -1, false);
                artistPlaylists.add(playlist);
                artistPlaylistsByName.put(groupItem.name, playlist);
            }

            for (int i = groupItem.items.size() - 1; i >= 0; i--) {
                MediaItem item = groupItem.items.get(i);

                if (playlist.entriesById.get(item.id) != null) {
                    continue;
                }

                addItem(playlist, item);
                changed = true;
            }

            if (changed) {
                changedIds.add(playlist.id);
            }
        }

        return changedIds;
    }

    /**
     * Playlists are found through folderPlaylistsById by groupItem.bucketId and reused. folderPlaylists
     * is rebuilt every call in group order, while groups no longer listed keep their map entry.
     */
    private Set<Long> syncFolders() {

        Set<Long> changedIds = new HashSet<>();
        ArrayList<MediaDownloadGroup> groups = MediaLibrary.getInstance().songFolders;
        List<TransferBatch> result = new ArrayList<>();

        for (MediaDownloadGroup groupItem : groups) {
            TransferBatch playlist = null;
            boolean changed = false;

            // Keyed by bucket id, so a renamed folder keeps its playlist; the name given at
            // creation is not updated later.
            playlist = folderPlaylistsById.get(groupItem.bucketId);

            if (playlist == null) {
                playlist = createPlaylist(groupItem.name, -1, false);
                folderPlaylistsById.put(groupItem.bucketId, playlist);
            }

            result.add(playlist);

            for (int i = groupItem.items.size() - 1; i >= 0; i--) {
                MediaItem item = groupItem.items.get(i);

                if (playlist.entriesById.get(item.id) != null) {
                    continue;
                }

                addItem(playlist, item);
                changed = true;
            }

            if (changed) {
                changedIds.add(playlist.id);
            }
        }

        // Assigned after the loop, so folderPlaylists holds exactly the current groups in their
        // order.
        folderPlaylists = result;

        return changedIds;
    }

    /**
     * Same as syncFolders, for videoFolders and videoFolderPlaylistsById.
     */
    private Set<Long> syncVideoFolders() {

        Set<Long> changedIds = new HashSet<>();
        ArrayList<MediaDownloadGroup> groups = MediaLibrary.getInstance().videoFolders;
        List<TransferBatch> result = new ArrayList<>();

        for (MediaDownloadGroup groupItem : groups) {
            TransferBatch playlist = null;
            boolean changed = false;

            // Keyed by bucket id, so a renamed video folder keeps its playlist and entries.
            playlist = videoFolderPlaylistsById.get(groupItem.bucketId);

            if (playlist == null) {
                playlist = createPlaylist(groupItem.name, -1, false);
                videoFolderPlaylistsById.put(groupItem.bucketId, playlist);
            }

            result.add(playlist);

            for (int i = groupItem.items.size() - 1; i >= 0; i--) {
                MediaItem item = groupItem.items.get(i);

                if (playlist.entriesById.get(item.id) != null) {
                    continue;
                }

                addItem(playlist, item);
                changed = true;
            }

            if (changed) {
                changedIds.add(playlist.id);
            }
        }

        // Assigned after the loop, so videoFolderPlaylists holds exactly the current video groups
        // in their order.
        videoFolderPlaylists = result;

        return changedIds;
    }

    /**
     * On the queue thread, builds playlists from the database, creates any missing built-in lists,
     * marks the manager loaded and replays refreshes that were requested meanwhile.
     */
    private void loadPlaylists() {

        MiscUtils.dbQueue.postRunnable(new Runnable() {

            @Override
            public void run() {

                for (PlayList record : playlistDao.getAll()) {
                    TransferBatch playlist = TransferBatch.fromRecord(record);

                    // entriesById is filled first, because walking the chain needs every id to be
                    // available for lookup.
                    for (PlayListItem item : mediaDao.getByPlaylistId(playlist.id)) {
                        playlist.entriesById.put(item.mediaId, TransferEntry.fromRecord(item));
                    }

                    // count caps the walk so a chain that loops back still ends. With k <= count,
                    // a loop runs one step past count, so the k != count test catches it: with
                    // three rows where B points back to A, k reaches 4 and the list is skipped.
                    int count = playlist.entriesById.size();
                    int k = 0;
                    int key = playlist.headMediaId;

                    // Follow the stored chain of next ids starting at the head id
                    while (playlist.entriesById.get(key) != null && k <= count) {
                        TransferEntry entry = playlist.entriesById.get(key);

                        playlist.entries.add(entry);
                        key = entry.nextMediaId;
                        k++;
                    }

                    // Playlists whose chain does not cover every item are skipped
                    if (k != count) {
                        continue;
                    }

                    // Only lists that pass the chain check are marked stored, so later edits to
                    // them write through to the database.
                    playlist.stored = true;
                    playlists.add(playlist);

                    // Only types 1 and 2 are special; every other stored type counts as a user
                    // playlist.
                    switch (playlist.type) {
                        case 1:
                            favoritesPlaylist = playlist;
                            break;
                        case 2:
                            historyPlaylist = playlist;
                            break;
                        default:
                            userPlaylists.add(playlist);
                            break;
                    }
                }

                // Built-in lists are created after the scan, so a stored favorites or history list
                // is reused rather than duplicated. The songs and videos lists are in-memory only.
                if (favoritesPlaylist == null) {
                    // The localized name is written into the stored record when it is created.
                    favoritesPlaylist = createPlaylist(LocaleUtils.getString(R.string.MyFavorites), 1, true);
                }
                if (songsPlaylist == null) {
                    songsPlaylist = createPlaylist("", -1, false);
                }
                if (videosPlaylist == null) {
                    videosPlaylist = createPlaylist("", -1, false);
                }
                if (historyPlaylist == null) {
                    historyPlaylist = createPlaylist(LocaleUtils.getString(R.string.History), 2, true);
                }

                // Under the lock that refreshSongs and refreshVideos hold, so a request that sees
                // loaded false has set its pending flag before it is read below.
                synchronized (PlaylistManager.this) {
                    loaded = true;
                }

                // Each flag is read after loaded is set. refreshSongs is posted to the UI thread,
                // runs under the manager's lock and queues its sync work behind this load.
                if (pendingSongsRefresh) {
                    pendingSongsRefresh = false;
                    AndroidUtilities.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            refreshSongs();
                        }
                    });
                }
                if (pendingVideosRefresh) {
                    pendingVideosRefresh = false;
                    AndroidUtilities.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            refreshVideos();
                        }
                    });
                }
            }
        });
    }

    /**
     * Shows a count of the items added; an empty list shows nothing. For one item, the video or
     * song message is chosen by its type. For several, the songs message is used if any item is an
     * ImageItem, and the videos message otherwise.
     */
    final void showAddedToast(Context context, List<MediaItem> items) {

        if (items.size() <= 0) {
            return;
        }

        String text = null;

        if (items.size() == 1) {

            text = LocaleUtils.getFormattedString(
                    items.get(0) instanceof VideoItem ? R.string.NumberVideoAddPlaylist : R.string.NumberSongAddPlaylist,
                    1);

        } else {

            text = LocaleUtils.getFormattedString(R.string.NumberVideosAddPlaylist, items.size());

            for (MediaItem item : items) {
                if (item instanceof ImageItem) {
                    text = LocaleUtils.getFormattedString(R.string.NumberSongsAddPlaylist, items.size());
                    break;
                }
            }
        }

        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    /**
     * Builds a one-line text dialog filled in with the current name. Save, and the keyboard's done
     * action or Enter, both go through renameFromDialog.
     */
    public void showRenameDialog(Context context, final TransferBatch playlist) {

        if (playlist == null) {
            return;
        }

        AlertDialog.DialogBuilder builder = new AlertDialog.DialogBuilder(context);

        builder.setTitle(LocaleUtils.getString(R.string.Rename));

        LinearLayout linearLayout = new LinearLayout(context);

        linearLayout.setOrientation(LinearLayout.VERTICAL);

        final EditText editText = new EditText(context);

        editText.setTextColor(ThemeColors.getColor("windowBackgroundWhitePrimaryText"));
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        editText.setMaxLines(1);
        editText.setLines(1);
        editText.setSingleLine(true);
        editText.setGravity(LocaleUtils.isRTL ? Gravity.RIGHT : Gravity.LEFT);
        editText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT);
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editText.setBackground(ThemeColors.getSelectableBackground(context, true));
        editText.setPadding(0, AndroidUtilities.dp(8), 0, AndroidUtilities.dp(8));
        editText.setText(playlist.name);
        // Puts the cursor at the end of the name.
        editText.setSelection(editText.getText().length());
        editText.requestFocus();
        AndroidUtilities.showKeyboardDelayed(editText);
        linearLayout.addView(editText, LayoutParamsFactory.createLayoutParams(-1, -2, 0, 23, 12, 23, 21));
        builder.setView(linearLayout);

        final DialogInterface.OnClickListener listener = (di, which) -> {
            renameFromDialog(editText, playlist, di, which);
        };

        builder.setPositiveButton(LocaleUtils.getString(R.string.Save), listener);
        builder.setNegativeButton(LocaleUtils.getString(R.string.Cancel), null);
        builder.setOnShowListener(di -> {
            showKeyboardForRename(editText, di);
        });

        final AlertDialog dialog = builder.create();

        dialog.show();
        // Attached after create() because onRenameEditorAction needs the dialog, both to check
        // isShowing and to pass it as the click source.
        editText.setOnEditorActionListener((v, actionId, event) -> {
            return onRenameEditorAction(dialog, listener, v, actionId, event);
        });
    }

    /**
     * An empty or whitespace-only name returns and leaves the dialog open. Otherwise it queues the
     * rename and closes the dialog.
     */
    private void renameFromDialog(EditText editText, TransferBatch playlist,
                                  DialogInterface di, int which) {

        if (editText.getText() == null) {
            return;
        }

        final String name = editText.getText().toString().trim();

        if (TextUtils.isEmpty(name)) {
            return;
        }

        renamePlaylist(playlist, name);

        di.dismiss();
    }

    /**
     * Shows the keyboard again once the dialog is visible, in addition to the delayed request made
     * while the dialog was built.
     */
    private static void showKeyboardForRename(EditText editText, DialogInterface di) {
        AndroidUtilities.showKeyboard(editText);
    }

    /**
     * Treats the done action, or an Enter key event, as a press of Save, but only while the dialog
     * is showing. It passes 0 as the button, which renameFromDialog ignores, and returns true to
     * consume the event.
     */
    private static boolean onRenameEditorAction(AlertDialog dialog, DialogInterface.OnClickListener listener, TextView textView, int actionId, KeyEvent event) {

        if (actionId == EditorInfo.IME_ACTION_DONE ||
                event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {

            if (dialog.isShowing()) {
                listener.onClick(dialog, 0);
                return true;
            }
        }

        return false;
    }

    /**
     * A null playlist or an unchanged name returns at once. Otherwise the title is written on the
     * queue, and the in-memory name changes and PLAYLIST_RENAMED is posted on the UI thread only
     * if a row was updated.
     */
    public void renamePlaylist(final TransferBatch playlist, final String name) {

        if (playlist == null || playlist.name.equals(name)) {
            return;
        }

        MiscUtils.dbQueue.postRunnable(new Runnable() {

            @Override
            public void run() {

                // A count of 0, for example when no row has this id, leaves the in-memory name
                // unchanged.
                if (playlistDao.updateTitle(playlist.id, name) > 0) {
                    playlist.name = name;
                    AndroidUtilities.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            NotificationCenter.getInstance().postNotificationName(NotificationCenter.PLAYLIST_RENAMED, playlist.id);
                        }
                    });
                }
            }
        });
    }

    /**
     * Finds the playlist among all playlists with a linear scan by id; an unknown id does nothing.
     */
    public void moveItemById(long id, int position, int newPosition) {

        TransferBatch playlist = null;

        for (TransferBatch p : playlists) {
            if (p.id == id) {
                playlist = p;
                break;
            }
        }

        if (playlist != null) {
            moveItemAsync(playlist, position, newPosition);
        }
    }

    /**
     * Runs moveItem on the queue and notifies only when the move happened, so a rejected move,
     * such as one to the item's own slot, posts nothing.
     */
    public void moveItemAsync(final TransferBatch playlist, final int position, final int newPosition) {

        MiscUtils.dbQueue.postRunnable(new Runnable() {

            @Override
            public void run() {

                final boolean changed = moveItem(playlist, position, newPosition);

                AndroidUtilities.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        if (changed) {
                            NotificationCenter.getInstance().postNotificationName(NotificationCenter.PLAYLIST_ITEMS_CHANGED, playlist.id);
                        }
                    }
                });
            }
        });
    }

    /**
     * Queues addItems on the database thread.
     */
    public void addItemsAsync(final TransferBatch playlist, final List<MediaItem> items) {

        MiscUtils.dbQueue.postRunnable(new Runnable() {

            @Override
            public void run() {
                addItems(playlist, items);
            }
        });
    }

    /**
     * Adds items from last to first, so prepending leaves them in their given order ahead of the
     * existing entries: [x,y] added to [a] gives [x,y,a]. Items already present move to their new
     * place. It runs on the calling thread and posts one PLAYLIST_ITEMS_CHANGED, even if some adds
     * failed.
     */
    public void addItems(final TransferBatch playlist, List<MediaItem> items) {

        if (items == null || items.size() == 0) {
            return;
        }

        for (int i = items.size() - 1; i >= 0; i--) {
            addItem(playlist, items.get(i));
        }

        AndroidUtilities.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                NotificationCenter.getInstance().postNotificationName(NotificationCenter.PLAYLIST_ITEMS_CHANGED, playlist.id);
            }
        });
    }

    /**
     * Only favorites, history and user playlists are edited in place. For any other list, a
     * temporary copy becomes the current playlist and the items are removed from that copy, so the
     * library-backed lists keep their entries.
     */
    public void removeItemsAsync(final TransferBatch playlist, final List<TransferEntry> items) {

        MiscUtils.dbQueue.postRunnable(new Runnable() {

            @Override
            public void run() {

                TransferBatch playMe = playlist;
                List<TransferEntry> removeMe = items;

                if (!userPlaylists.contains(playMe) &&
                        playMe != favoritesPlaylist &&
                        playMe != historyPlaylist) {
                    playMe = createTemporaryPlaylist(playMe.getItems());
                    setCurrentPlaylist(playMe);
                    removeMe = new ArrayList<>();

                    // The copy holds new entry objects, so the entries to remove are matched by
                    // media id.
                    for (TransferEntry entry1 : playMe.entries) {
                        for (TransferEntry entry2 : items) {
                            if (entry1.mediaId == entry2.mediaId) {
                                removeMe.add(entry1);
                                break;
                            }
                        }
                    }
                }

                removeItems(playMe, removeMe);
            }
        });
    }

    /**
     * Removes entries by media id on the calling thread, skipping unknown ids, and posts one
     * notification. Unlike removeItemsAsync, it edits any list in place.
     */
    public void removeItemsByIds(final TransferBatch playlist, List<Integer> itemIds) {

        if (itemIds == null || itemIds.size() == 0) {
            return;
        }

        for (Integer id : itemIds) {
            removeItemById(playlist, id);
        }

        AndroidUtilities.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                NotificationCenter.getInstance().postNotificationName(NotificationCenter.PLAYLIST_ITEMS_CHANGED, playlist.id);
            }
        });
    }

    /**
     * Cycles the stored mode 0, 1, 2 and back to 0 (from 2, (2 + 1) % 3 = 0) and returns the new
     * mode.
     */
    public int cyclePlayMode() {
        int mode = getPlayMode();

        mode = (mode + 1) % 3;
        setPlayMode(mode);
        return mode;
    }

    /**
     * Creates an unstored list that holds items in the given order, since they are added last to
     * first and each add prepends. A repeated id keeps only its first position: [a,b,a] gives
     * [a,b].
     */
    public TransferBatch createTemporaryPlaylist(List<MediaItem> items) {

        TransferBatch playlist = createPlaylist("", -1, false);

        for (int i = items.size() - 1; i >= 0; i--) {
            addItem(playlist, items.get(i));
        }

        return playlist;
    }

    /**
     * Varargs form of createTemporaryPlaylist, with the same ordering and duplicate handling.
     */
    public TransferBatch createTemporaryPlaylistFrom(MediaItem... items) {

        TransferBatch playlist = createPlaylist("", -1, false);

        for (int i = items.length - 1; i >= 0; i--) {
            addItem(playlist, items[i]);
        }

        return playlist;
    }

    /**
     * Inserts the playlist record on the calling thread; createPlaylistFromDialog calls it from
     * the queue. The new list goes to the front of userPlaylists, and USER_PLAYLISTS_CHANGED is
     * posted on the UI thread.
     */
    public TransferBatch createUserPlaylist(String name) {

        TransferBatch playlist = createPlaylist(name, 0, true);

        userPlaylists.add(0, playlist);

        AndroidUtilities.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                NotificationCenter.getInstance().postNotificationName(NotificationCenter.USER_PLAYLISTS_CHANGED);
            }
        });

        return playlist;
    }

    /**
     * Clears on the queue, then notifies on the UI thread whatever the result.
     */
    public void clearPlaylistAsync(final TransferBatch playlist) {
        MiscUtils.dbQueue.postRunnable(new Runnable() {

            @Override
            public void run() {
                clearPlaylist(playlist);
                AndroidUtilities.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        NotificationCenter.getInstance().postNotificationName(NotificationCenter.PLAYLIST_ITEMS_CHANGED, playlist.id);
                    }
                });
            }
        });
    }

    /**
     * User playlists are deleted and removed from userPlaylists, and favorites is only emptied;
     * any other list, history included, is left alone. The loop walks toDelete from the end and
     * the method finishes with USER_PLAYLISTS_CHANGED.
     */
    public void deletePlaylists(final List<TransferBatch> toDelete) {

        MiscUtils.dbQueue.postRunnable(new Runnable() {

            @Override
            public void run() {

                for (int i = toDelete.size() - 1; i >= 0; i--) {
                    TransferBatch p = toDelete.get(i);

                    if (userPlaylists.contains(p)) {
                        deletePlaylist(p);
                        userPlaylists.remove(p);
                    } else if (p == favoritesPlaylist) {
                        clearPlaylist(p);
                        // Favorites stays in place as a list, so only its own items-changed notice
                        // is sent.
                        AndroidUtilities.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                NotificationCenter.getInstance().postNotificationName(NotificationCenter.PLAYLIST_ITEMS_CHANGED, p.id);
                            }
                        });
                    }
                }

                AndroidUtilities.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        NotificationCenter.getInstance().postNotificationName(NotificationCenter.USER_PLAYLISTS_CHANGED);
                    }
                });
            }
        });
    }

    /**
     * Uses the same layout as showRenameDialog but with an empty field. Save, or done and Enter,
     * goes through createPlaylistFromDialog with the items and the callback to apply once the list
     * exists.
     */
    public void showCreatePlaylistDialog(Context context, final List<MediaItem> items, SelectCallback callback) {

        AlertDialog.DialogBuilder builder = new AlertDialog.DialogBuilder(context);

        builder.setTitle(LocaleUtils.getString(R.string.CreatePlayListTitle));

        LinearLayout linearLayout = new LinearLayout(context);

        linearLayout.setOrientation(LinearLayout.VERTICAL);

        final EditText editText = new EditText(context);

        editText.setTextColor(ThemeColors.getColor("windowBackgroundWhitePrimaryText"));
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        editText.setMaxLines(1);
        editText.setLines(1);
        editText.setSingleLine(true);
        editText.setGravity(LocaleUtils.isRTL ? Gravity.RIGHT : Gravity.LEFT);
        editText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT);
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editText.setBackground(ThemeColors.getSelectableBackground(context, true));
        editText.setPadding(0, AndroidUtilities.dp(8), 0, AndroidUtilities.dp(8));
        editText.requestFocus();
        AndroidUtilities.showKeyboardDelayed(editText);
        linearLayout.addView(editText, LayoutParamsFactory.createLayoutParams(-1, -2, 0, 23, 12, 23, 21));
        builder.setView(linearLayout);

        final DialogInterface.OnClickListener listener = (di, which) -> {
            createPlaylistFromDialog(editText, items, callback, di, which);
        };

        builder.setPositiveButton(LocaleUtils.getString(R.string.Save), listener);
        builder.setNegativeButton(LocaleUtils.getString(R.string.Cancel), null);
        builder.setOnShowListener(di -> {
            showKeyboardForCreate(editText, di);
        });

        final AlertDialog dialog = builder.create();

        dialog.show();
        editText.setOnEditorActionListener((v, actionId, event) -> {
            return onCreateEditorAction(dialog, listener, v, actionId, event);
        });
    }

    /**
     * A blank name keeps the dialog open. Otherwise the user playlist is created and the items
     * added on the database queue; then, on the UI thread, the dialog is dismissed and the
     * playlist handed to callback. The dialog stays open until the write finishes.
     */
    private void createPlaylistFromDialog(EditText editText, final List<MediaItem> items,
                                          final SelectCallback callback, DialogInterface di, int which) {

        if (editText.getText() == null) {
            return;
        }

        final String name = editText.getText().toString().trim();

        if (TextUtils.isEmpty(name)) {
            return;
        }

        MiscUtils.dbQueue.postRunnable(new Runnable() {

            @Override
            public void run() {
                final TransferBatch playlist = createUserPlaylist(name);

                // Null or empty items create an empty playlist.
                if (items != null && items.size() > 0) {
                    addItems(playlist, items);
                }

                AndroidUtilities.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        di.dismiss();

                        if (callback != null) {
                            callback.onPlaylistCreated(playlist);
                        }
                    }
                });
            }
        });
    }

    /**
     * Shows the keyboard again once the dialog is visible.
     */
    private static void showKeyboardForCreate(EditText editText, DialogInterface di) {
        AndroidUtilities.showKeyboard(editText);
    }

    /**
     * Like onRenameEditorAction: done or Enter presses Save while the dialog is showing, and
     * createPlaylistFromDialog ignores the 0 it passes as the button.
     */
    private static boolean onCreateEditorAction(AlertDialog dialog, DialogInterface.OnClickListener listener, TextView textView, int actionId, KeyEvent event) {

        if (actionId == EditorInfo.IME_ACTION_DONE ||
                event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {

            if (dialog.isShowing()) {
                listener.onClick(dialog, 0);
                return true;
            }
        }

        return false;
    }

    /**
     * Both requests go through methods that defer themselves until loading finishes.
     */
    @Override
    public void onEvent(int eventId, Object... params) {

        if (eventId == NotificationCenter.VIDEOS_REFRESH_REQUESTED) {
            refreshVideos();
        } else if (eventId == NotificationCenter.SONGS_REFRESH_REQUESTED) {
            refreshSongs();
        }
    }

    /**
     * Adds new library songs to the songs, folder, album and artist lists. It then walks every
     * playlist to rebind type-2 entries to the current library objects and to drop those whose
     * media left the library. It announces each changed list id, then SONGS_SYNCED.
     */
    private synchronized void refreshSongs() {

        if (!loaded) {
            pendingSongsRefresh = true;
            return;
        }

        MiscUtils.dbQueue.postRunnable(new Runnable() {

            @Override
            public void run() {

                Set<Long> ids = new HashSet<>();

                ids.addAll(syncSongs());
                ids.addAll(syncFolders());
                ids.addAll(syncAlbums());
                ids.addAll(syncArtists());

                SparseArray<ImageItem> itemById = MediaLibrary.getInstance().songById;

                for (TransferBatch playlist : playlists) {

                    if (playlist.entries.size() == 0) {
                        continue;
                    }

                    boolean changed = false;

                    // Walks backwards so that removing an entry does not shift entries still to be
                    // checked. Removing index 3 of 5 leaves indexes 0 to 2 unchanged for the rest
                    // of the walk.
                    for (int i = playlist.entries.size() - 1; i >= 0; i--) {
                        TransferEntry entry = playlist.entries.get(i);

                        // Entries of media type 1 are handled by refreshVideos
                        if (entry.mediaType == 1) {
                            continue;
                        } else if (itemById.get(entry.mediaId) != null) {
                            // Replaces the entry's item with the library's current object from the
                            // latest scan.
                            entry.item = itemById.get(entry.mediaId);
                        } else {
                            // For stored playlists, the row is also deleted and the chain relinked
                            // in the database.
                            removeEntry(playlist, entry);
                            changed = true;
                        }
                    }

                    if (changed) {
                        ids.add(playlist.id);
                    }
                }

                AndroidUtilities.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        if (ids.size() > 0) {

                            for (long id : ids) {
                                NotificationCenter.getInstance().postNotificationName(NotificationCenter.PLAYLIST_ITEMS_CHANGED, id);
                            }
                        }

                        NotificationCenter.getInstance().postNotificationName(NotificationCenter.SONGS_SYNCED);
                    }
                });
            }
        });
    }

    /**
     * Video counterpart of refreshSongs: it syncs the videos and video-folder lists, rebinds or
     * prunes type-1 entries against videoById, and ends with VIDEOS_SYNCED.
     */
    private synchronized void refreshVideos() {

        if (!loaded) {
            pendingVideosRefresh = true;
            return;
        }

        MiscUtils.dbQueue.postRunnable(new Runnable() {

            @Override
            public void run() {

                Set<Long> ids = new HashSet<>();

                ids.addAll(syncVideos());
                ids.addAll(syncVideoFolders());

                SparseArray<VideoItem> itemById = MediaLibrary.getInstance().videoById;

                for (TransferBatch playlist : playlists) {
                    if (playlist.entries.size() == 0) {
                        continue;
                    }

                    boolean changed = false;

                    for (int i = playlist.entries.size() - 1; i >= 0; i--) {
                        TransferEntry entry = playlist.entries.get(i);

                        // Entries of media type 2 are handled by refreshSongs
                        if (entry.mediaType == 2) {
                            continue;
                        } else if (itemById.get(entry.mediaId) != null) {
                            entry.item = itemById.get(entry.mediaId);
                        } else {
                            removeEntry(playlist, entry);
                            changed = true;
                        }
                    }

                    if (changed) {
                        ids.add(playlist.id);
                    }
                }

                AndroidUtilities.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (ids.size() > 0) {
                            for (long id : ids) {
                                NotificationCenter.getInstance().postNotificationName(NotificationCenter.PLAYLIST_ITEMS_CHANGED, id);
                            }
                        }

                        NotificationCenter.getInstance().postNotificationName(NotificationCenter.VIDEOS_SYNCED);
                    }
                });
            }
        });
    }

    public TransferBatch getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Read from preferences on every call, so a change made through setPlayMode applies to the
     * next step.
     */
    public int getPlayMode() {
        return AppPrefs.getInt2("media_play_mode");
    }

    /**
     * force is passed as autoTrigger, so in mode 2 a true value returns the same item again.
     */
    public MediaItem getNextItem(int itemId, boolean force) {
        return findAdjacentItem(itemId, true, force);
    }

    /**
     * Never treated as automatic, so mode 2 still steps back.
     */
    public MediaItem getPreviousItem(int itemId) {
        return findAdjacentItem(itemId, false, false);
    }

    /**
     * Replaces the current playlist with a new temporary one. Items already present, matched by
     * id, are dropped from their old spot first. With atEnd the items go to the end;
     * otherwise right after the song PlaybackController reports as current, or to the front if it
     * is not found.
     */
    public void addToCurrentPlaylist(List<MediaItem> items, boolean atEnd) {

        if (currentPlaylist == null || items == null || items.size() == 0) {
            return;
        }

        List<MediaItem> currentItems = currentPlaylist.getItems();

        // Walks backwards so that remove(i) does not shift positions still to be checked.
        for (int i = currentItems.size() - 1; i >= 0; i--) {
            for (MediaItem itemAdded : items) {
                if (itemAdded != null && currentItems.get(i) != null && itemAdded.id == currentItems.get(i).id) {
                    currentItems.remove(i);
                    break;
                }
            }
        }

        int index = currentItems.size();

        if (!atEnd) {
            MediaItem currentPlayingSong = PlaybackController.getInstance().getCurrentSong();

            index = 0;

            // Example: current list [a,b,c] with b playing and items [x] gives index 2, so the
            // result is [a,b,x,c].
            if (currentPlayingSong != null) {
                for (int i = 0; i < currentItems.size(); i++) {
                    if (currentItems.get(i) != null && currentItems.get(i).id == currentPlayingSong.id) {
                        index = i + 1;
                        break;
                    }
                }
            }
        }

        currentItems.addAll(index, items);

        // The old current playlist object is not changed. A new temporary list replaces it, and
        // setCurrentPlaylist reshuffles.
        setCurrentPlaylist(createTemporaryPlaylist(currentItems));
    }

    /**
     * Wraps a single item so the duplicate removal and placement rules of addToCurrentPlaylist
     * apply.
     */
    public void addSingleToCurrentPlaylist(MediaItem item, boolean atEnd) {
        List<MediaItem> items = new ArrayList<>();

        items.add(item);
        addToCurrentPlaylist(items, atEnd);
    }

    /**
     * Setting the same object again is ignored, so the shuffled order survives repeated calls. Any
     * other value, null included, rebuilds the shuffle and posts CURRENT_PLAYLIST_CHANGED.
     */
    public void setCurrentPlaylist(TransferBatch playlist) {

        if (currentPlaylist != null && currentPlaylist == playlist) {
            return;
        }

        currentPlaylist = playlist;
        shuffleCurrent();
        NotificationCenter.getInstance().postNotificationName(NotificationCenter.CURRENT_PLAYLIST_CHANGED);
    }

    /**
     * Accepts any int; findAdjacentItem treats values other than 1 and 2 like 0.
     */
    public void setPlayMode(int mode) {
        AppPrefs.putInt2("media_play_mode", mode);
    }

    /**
     * Opens the picker. PlaylistPickerCallback receives everything the later add or create steps
     * need, including the dialog to dismiss.
     */
    public void showPlaylistPicker(final Context context, final List<MediaItem> items, final CreateCallback callback) {

        final AddToPlayListDialog dialog = new AddToPlayListDialog(context, items);

        dialog.setListener(new PlaylistPickerCallback(this, context, items, callback, dialog));

        dialog.show();
    }

    /**
     * Asks before deleting. On OK it runs onConfirm first, then queues deletePlaylists.
     */
    public void confirmDeletePlaylists(Activity activity, List<TransferBatch> toDelete, Runnable onConfirm) {

        AlertDialog.DialogBuilder builder = new AlertDialog.DialogBuilder(activity);

        builder.setTitle(LocaleUtils.getString(R.string.DeletePlayListCheck));
        builder.setNegativeButton(
                LocaleUtils.getString(R.string.Cancel),
                (di, which) -> di.dismiss());
        builder.setPositiveButton(
                LocaleUtils.getString(R.string.OK),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if (onConfirm != null) {
                            onConfirm.run();
                        }

                        deletePlaylists(toDelete);
                    }
                });
        builder.create().show();
    }

    /**
     * Called on the UI thread after a playlist made through the create dialog exists and has its
     * items.
     */
    public static interface SelectCallback {
        void onPlaylistCreated(TransferBatch playlist);
    }

    /**
     * Picker outcome: onDone after items were added to an existing playlist, onPlaylistPicked
     * after a new playlist was created with them.
     */
    public static interface CreateCallback {
        void onDone();

        void onPlaylistPicked(TransferBatch playlist);
    }

}
