/*
 * Drives the playlist screen end to end under Robolectric. Two songs are seeded, the app is
 * launched, and a user playlist is created on the database queue before its screen is pushed. The
 * test picks songs in the "Add songs" picker, where touching a row again toggles it off, and
 * checks that only the remaining pick is added. It then deletes one song's media-store row and
 * waits for the library to drop both the song and its playlist entry.
 */
package app.playlist;

import static app.playlist.Library.waitFor;
import static com.talmeria.videouget.AppHost.tap;
import static com.talmeria.videouget.AppHost.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentUris;
import android.provider.MediaStore;

import com.talmeria.videouget.AppHost;
import com.talmeria.videouget.MainActivity;

import java.util.List;

import app.medialist.PlayListFragment;
import downloads.MediaItem;
import downloads.TransferBatch;
import threading.MiscUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlaylistScreenTest {

    // Picking songs on the playlist screen; an entry whose media is gone leaves the playlist
    @Test
    public void pickSongsThenDropVanishedMedia() throws Exception {
        Library.prepare();
        int a = Library.add(false, "Music", "a.mp3", "Ann", "First");
        int c = Library.add(false, "Music", "c.mp3", "Ann", "First");
        MainActivity activity = AppHost.launch(null);
        PlaylistManager manager = PlaylistManager.getInstance();
        // Waiting until songsPlaylist holds both entries means the library scan has finished
        // before any playlist work starts.
        waitFor(() -> manager.songsPlaylist != null && manager.songsPlaylist.entries.size() == 2);
        TransferBatch[] mix = new TransferBatch[1];
        // createUserPlaylist runs on MiscUtils.dbQueue, so its result comes back through a
        // one-slot array that the lambda can write, and the next line polls it until it is
        // non-null.
        MiscUtils.dbQueue.postRunnable(() -> mix[0] = manager.createUserPlaylist("Mix"));
        waitFor(() -> mix[0] != null);

        activity.pushFragment(new PlayListFragment(mix[0]));
        AppHost.idle();
        tap(activity, "Add songs");
        AppHost.touch(activity, "a", false);
        AppHost.touch(activity, "c", false);
        // The second touch on "a" deselects it, so the touches a, c, a leave only c picked, which
        // is why the counter reads "1 selected".
        AppHost.touch(activity, "a", false);
        assertTrue(texts(activity).contains("1 selected"));
        tap(activity, "Add");
        // Waiting for the counter to disappear as well as for the entry shows that the picker has
        // closed after adding.
        waitFor(() -> mix[0].entries.size() == 1 && !texts(activity).contains("1 selected"));
        MediaLibrary library = MediaLibrary.getInstance();
        assertEquals(List.of(library.songById.get(c)), mix[0].getItems());

        manager.addItemsAsync(mix[0], List.<MediaItem>of(library.songById.get(a)));
        waitFor(() -> mix[0].entries.size() == 2);
        // The id returned by Library.add is used as the media-store row id in the appended URI, so
        // this removes song c.
        activity.getContentResolver().delete(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, c), null, null);
        AppHost.idle();
        // Advancing the main looper three seconds lets work posted with a delay after the delete
        // run before polling starts.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        waitFor(() -> MediaLibrary.getInstance().songById.get(c) == null && mix[0].entries.size() == 1);
        // Only a remains, the song added through addItemsAsync.
        assertEquals(a, mix[0].entries.get(0).mediaId);
    }
}
