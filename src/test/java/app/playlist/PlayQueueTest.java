/*
 * Tests the PlaylistManager queue. Three songs in one folder and one video are scanned in first.
 * "Play next" on the video, used while nothing is current, leaves the manager with no current
 * playlist. The folder is then made current, and each play mode is checked through getNextItem and
 * getPreviousItem. "Play later" and "Play next" from the item menu then change the current
 * playlist's order, and opening the video from the Video tab puts it in the watch history.
 */
package app.playlist;

import static app.playlist.Library.tapInDialog;
import static app.playlist.Library.waitFor;
import static com.talmeria.videouget.AppHost.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.talmeria.videouget.AppHost;
import com.talmeria.videouget.MainActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import downloads.MediaItem;
import downloads.TransferBatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class PlayQueueTest {

    // The play queue and its modes, play next / later from the menu, the watch history
    @Test
    public void queueModesPlayNextLaterAndWatchHistory() throws Exception {
        Library.prepare();
        for (String name : new String[]{"a", "b", "c"}) {
            Library.add(false, "Music", name + ".mp3", "Ann", "First");
        }
        int videoId = Library.add(true, "Movies", "clip.mp4", null, null);
        // Each source reports 1000 ms, so the media player can prepare the video opened at the
        // end.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        MainActivity activity = AppHost.launch(null);
        PlaylistManager manager = PlaylistManager.getInstance();
        // The scan has finished once there is one music folder holding all three songs and one
        // video folder.
        waitFor(() -> manager.folderPlaylists.size() == 1 && manager.folderPlaylists.get(0).entries.size() == 3
                && manager.videoFolderPlaylists.size() == 1);
        MediaItem video = MediaLibrary.getInstance().videoById.get(videoId);
        TransferBatch folder = manager.folderPlaylists.get(0);
        List<MediaItem> songs = folder.getItems();

        MediaActionDialog.showForItem(activity, video);
        tapInDialog("Play next");
        // With no current playlist, "Play next" does not create one.
        assertNull(manager.getCurrentPlaylist());
        // Asked for the next item while no list is current, the manager returns the given song
        // itself and builds a current list holding only that song.
        assertSame(songs.get(1), manager.getNextItem(songs.get(1).id, false));
        assertEquals(1, manager.getCurrentPlaylist().entries.size());

        manager.setCurrentPlaylist(folder);
        manager.setPlayMode(0);
        // Mode 0 wraps around: after the last song comes the first, and before the first comes the
        // last.
        assertSame(songs.get(0), manager.getNextItem(songs.get(2).id, false));
        assertSame(songs.get(2), manager.getPreviousItem(songs.get(0).id));
        manager.setPlayMode(2);
        // In mode 2, passing true returns the same song, while passing false still moves on to the
        // next one.
        assertSame(songs.get(0), manager.getNextItem(songs.get(0).id, true));
        assertSame(songs.get(1), manager.getNextItem(songs.get(0).id, false));
        // Cycling on from mode 2 returns 0.
        assertEquals(0, manager.cyclePlayMode());
        manager.setPlayMode(1);
        Set<MediaItem> shuffled = new HashSet<>();
        MediaItem item = songs.get(0);
        for (int i = 0; i < 3; i++) {
            item = manager.getNextItem(item.id, false);
            shuffled.add(item);
        }
        // Three steps in shuffle mode 1 must reach all three songs, so none is repeated.
        assertEquals(new HashSet<>(songs), shuffled);
        manager.setPlayMode(0);

        MediaActionDialog.showForItem(activity, video);
        // "Play later" appends the video after the three folder songs.
        tapInDialog("Play later");
        List<MediaItem> expected = new ArrayList<>(songs);
        expected.add(video);
        assertEquals(expected, manager.getCurrentPlaylist().getItems());
        MediaActionDialog.showForItem(activity, songs.get(2));
        tapInDialog("Play next");
        expected.remove(songs.get(2));
        // "Play next" on c moves it out of its place and to the front of the list.
        expected.add(0, songs.get(2));
        assertEquals(expected, manager.getCurrentPlaylist().getItems());

        tap(activity, "Video");
        AppHost.touch(activity, "Movies", false);
        AppHost.touch(activity, "clip", false);
        // Opening the clip from the Movies folder on the Video tab records one history entry.
        waitFor(() -> manager.historyPlaylist.entries.size() == 1);
        assertSame(video, manager.historyPlaylist.entries.get(0).item);
    }
}
