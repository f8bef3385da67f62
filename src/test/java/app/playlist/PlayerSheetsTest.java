/*
 * Drives the full-screen player. The player opens once the first song starts, and its controls are
 * found by the drawable resource each icon was made from. The test covers the favourite heart, the
 * speed sheet, the queue sheet, and adding a song to a playlist while the database queue is held
 * by a latch. It ends with deleting the playing song from the queue and pressing locate.
 */
package app.playlist;

import static app.playlist.Library.inDialog;
import static app.playlist.Library.tapInDialog;
import static app.playlist.Library.waitFor;
import static com.talmeria.videouget.AppHost.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talmeria.videouget.AppHost;
import com.talmeria.videouget.MainActivity;
import com.talmeria.videouget.R;

import audioplayer.PlaybackController;
import downloads.TransferBatch;
import threading.MiscUtils;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class PlayerSheetsTest {

    /** The shown image button whose icon is the drawable resource. */
    static ImageView icon(View view, int res) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null
                && shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId() == res) {
            return (ImageView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ImageView found = icon(((ViewGroup) view).getChildAt(i), res);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Fails when no shown view has the icon, then clicks it and lets the main looper run.
     */
    static void press(MainActivity activity, int res) {
        ImageView button = icon(activity.getWindow().getDecorView(), res);
        assertNotNull(button);
        button.performClick();
        AppHost.idle();
    }

    // On the player, the heart, the speed sheet, the queue sheet and adding to a playlist
    @Test
    public void favouriteSpeedAndQueueFromThePlayer() throws Exception {
        Library.prepare();
        for (String name : new String[]{"a", "b", "c"}) {
            Library.add(false, "Music", name + ".mp3", "Ann", "First");
        }
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        MainActivity activity = AppHost.launch(null);
        PlaylistManager manager = PlaylistManager.getInstance();
        waitFor(() -> manager.songsPlaylist != null && manager.songsPlaylist.entries.size() == 3);
        tap(activity, "Music");
        AppHost.touch(activity, "a", false);
        PlaybackController player = PlaybackController.getInstance();
        waitFor(() -> player.getCurrentSong() != null);
        // Touching "a" starts playback; this tap on the now-playing title opens the player, which
        // is ready once the outline heart shows.
        tap(activity, "a");
        waitFor(() -> player.getCurrentSong() != null && icon(activity.getWindow().getDecorView(), R.drawable.ic_favorite) != null);
        assertEquals("a", player.getCurrentSong().title);

        TransferBatch favorites = manager.favoritesPlaylist;
        press(activity, R.drawable.ic_favorite);
        waitFor(() -> favorites.entries.size() == 1);
        assertEquals(player.getCurrentSong().id, favorites.entries.get(0).mediaId);
        // Once the song is a favourite, the heart is drawn from ic_favorite_fill; pressing it
        // removes the entry and brings back the outline icon.
        press(activity, R.drawable.ic_favorite_fill);
        waitFor(() -> favorites.entries.isEmpty());
        assertNotNull(icon(activity.getWindow().getDecorView(), R.drawable.ic_favorite));

        tap(activity, "1.0X");
        tapInDialog("2x");
        assertEquals(2.0f, player.getPlaybackSpeed(), 0);
        // The sheet then shows "2.0", and the player's label changes to "2.0X".
        assertTrue(inDialog("2.0"));
        waitFor(() -> AppHost.find(activity.getWindow().getDecorView(), "2.0X") != null);

        press(activity, R.drawable.ic_playlist);
        assertTrue(inDialog("b"));
        tapInDialog("c");
        // The queue sheet lists the other songs; picking c switches playback to it.
        waitFor(() -> "c".equals(player.getCurrentSong().title));

        // From the player: the track changes while the pick is written (the database queue is busy)
        View more = icon(activity.getWindow().getDecorView(), R.drawable.ic_more_vertical);
        // The icon itself is not clickable, so the loop climbs to its clickable parent.
        while (!more.isClickable()) {
            more = (View) more.getParent();
        }
        more.performClick();
        tapInDialog("Add to playlist");
        CountDownLatch busy = new CountDownLatch(1);
        // This task blocks the database queue until the latch is released, so the favourite write
        // posted by the next tap has to wait behind it.
        MiscUtils.dbQueue.postRunnable(() -> {
            try {
                busy.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        tapInDialog("My favorites");
        // Skipping next from c wraps around to a while the write is still held.
        press(activity, R.drawable.ic_skip_next);
        busy.countDown();
        waitFor(() -> favorites.entries.size() == 1);
        AppHost.idle();
        // The delayed write does not change the track: the player stays on a.
        assertEquals("a", player.getCurrentSong().title);

        // The playing song deleted from the queue: locate finds nothing to scroll to
        press(activity, R.drawable.ic_playlist);
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((View) icon(sheet, R.drawable.ic_multi_check).getParent()).performClick();
        tapInDialog("a");
        ((View) icon(sheet, R.drawable.ic_delete).getParent()).performClick();
        waitFor(() -> AppHost.find(sheet, "a") == null);
        ((View) icon(sheet, R.drawable.ic_location).getParent()).performClick();
        AppHost.idle();
        // Locate finds nothing to scroll to, and playback stays on a.
        assertEquals("a", player.getCurrentSong().title);
    }
}
