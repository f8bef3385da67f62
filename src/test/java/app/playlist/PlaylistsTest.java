/*
 * Takes a user playlist through its whole life using the Music tab, the item, folder and playlist
 * menus, and direct PlaylistManager calls, and compares contents by title after each step. Manager
 * changes land asynchronously, so every step is followed by a waitFor poll. Restarts are simulated
 * by clearing the private static PlaylistManager.instance through reflection, so the next
 * getInstance builds a fresh manager that must reload from storage. The first reload checks order
 * and song links, and the second checks that the deletion was stored.
 */
package app.playlist;

import static app.playlist.Library.tapInDialog;
import static app.playlist.Library.type;
import static app.playlist.Library.waitFor;
import static com.talmeria.videouget.AppHost.tap;
import static com.talmeria.videouget.AppHost.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import com.talmeria.videouget.AppHost;
import com.talmeria.videouget.MainActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import downloads.ImageItem;
import downloads.TransferBatch;
import downloads.TransferEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlaylistsTest {

    /**
     * Lists titles in playlist order, falling back to the mediaId as text for entries with no
     * linked item, so a freshly loaded playlist can be compared with a live one.
     */
    static List<String> titles(TransferBatch playlist) {
        List<String> titles = new ArrayList<>();
        for (TransferEntry entry : playlist.entries) {
            titles.add(entry.item == null ? String.valueOf(entry.mediaId) : entry.item.title);
        }
        return titles;
    }

    // Playlists from the Playlists tab and the menus, kept after a restart
    @Test
    public void createFillRenameReorderRemoveClearDelete() throws Exception {
        Library.prepare();
        for (String name : new String[]{"alpha", "beta", "gamma"}) {
            Library.add(false, "Music", name + ".mp3", "Ann", "First");
        }
        MainActivity activity = AppHost.launch(null);
        PlaylistManager manager = PlaylistManager.getInstance();
        waitFor(() -> manager.songsPlaylist != null && manager.songsPlaylist.entries.size() == 3);

        tap(activity, "Music");
        tap(activity, "Playlists");
        assertTrue(texts(activity).contains("My favorites"));
        AppHost.touch(activity, "Create playlist", false);
        // A name of only spaces is refused and the dialog stays showing; the padded name that
        // follows is accepted trimmed, as the assertion on road.name shows.
        assertTrue(type("   ").isShowing());
        type("  Road  ");
        waitFor(() -> manager.userPlaylists.size() == 1 && texts(activity).contains("Road"));
        TransferBatch road = manager.userPlaylists.get(0);
        assertEquals("Road", road.name);

        List<ImageItem> songs = MediaLibrary.getInstance().songs;
        MediaActionDialog.showForItem(activity, songs.get(2));
        tapInDialog("Add to playlist");
        tapInDialog("Road");
        // Waiting for the toast as well as the entry makes sure the add has finished reporting
        // before the next menu opens.
        waitFor(() -> road.entries.size() == 1 && ShadowToast.getTextOfLatestToast() != null);
        // The folder's songs go to the head, the one already there moves instead of doubling.
        MediaActionDialog.showFolderMenu(activity, manager.folderPlaylists.get(0), false);
        tapInDialog("Add to playlist");
        tapInDialog("Road");
        waitFor(() -> road.entries.size() == 3);
        // The folder add leaves road holding the folder's three songs in folder order, with song 2
        // present once.
        assertEquals(titles(manager.folderPlaylists.get(0)), titles(road));

        // Moving index 0 to 3, one past the last slot, puts the first song last, so entries.get(2)
        // becomes the folder's first song.
        manager.moveItemById(road.id, 0, 3);
        waitFor(() -> road.entries.get(2).item == manager.folderPlaylists.get(0).entries.get(0).item);
        // Removing the middle entry leaves two.
        manager.removeItemsAsync(road, List.of(road.entries.get(1)));
        waitFor(() -> road.entries.size() == 2);
        // A move to the slot right after its own changes nothing.
        manager.moveItemById(road.id, 0, 1);

        // A restart loads the playlist with the same order.
        Field instance = PlaylistManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Setting the static field to null makes getInstance build a new manager, as after a
        // restart.
        instance.set(null, null);
        PlaylistManager restarted = PlaylistManager.getInstance();
        // A non-null favoritesPlaylist serves as the sign that the new manager has finished
        // loading.
        waitFor(() -> restarted.userPlaylists.size() == 1 && restarted.favoritesPlaylist != null);
        TransferBatch loaded = restarted.userPlaylists.get(0);
        // Once the library's scan is replayed, the loaded entries are linked to the same songs.
        waitFor(() -> titles(loaded).equals(titles(road)));

        MediaActionDialog.showPlaylistMenu(activity, loaded);
        tapInDialog("Rename");
        // The new name is trimmed the same way as at creation.
        type(" Trip ");
        waitFor(() -> "Trip".equals(loaded.name));
        restarted.clearPlaylistAsync(loaded);
        waitFor(() -> loaded.entries.isEmpty());
        MediaActionDialog.showPlaylistMenu(activity, loaded);
        tapInDialog("Delete");
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> restarted.userPlaylists.isEmpty());
        // A second reset shows that the deletion reached storage and was not only removed from
        // memory.
        instance.set(null, null);
        PlaylistManager third = PlaylistManager.getInstance();
        waitFor(() -> third.favoritesPlaylist != null && third.historyPlaylist != null);
        assertTrue(third.userPlaylists.isEmpty());
    }
}
