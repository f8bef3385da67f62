/*
 * Follows the music service's foreground notification through a two-song queue whose files report
 * 3000 ms each. The service is built directly, and the looper clock is pushed past each track's
 * end to trigger completions. Play modes are stepped through PlaylistManager, which also persists
 * the mode under "media_play_mode". Finally the test sends the service the same intents that its
 * notification buttons would, first to toggle and then to close.
 */
package com.talmeria.videouget;

import static com.talmeria.videouget.MusicTest.addSong;
import static com.talmeria.videouget.MusicTest.await;
import static com.talmeria.videouget.PlaybackTest.idleFor;
import static com.talmeria.videouget.PlaybackTest.song;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import app.core.AppPrefs;
import app.download.DownloadManager2;
import app.download2.DownloadItem;
import app.playlist.MediaLibrary;
import app.playlist.PlaylistManager;
import audioplayer.PlaybackController;
import com.talmeria.videouget.music.MusicPlayerService;

@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {

    /**
     * The notification builder stores the title in the extras bundle. The artist line is read
     * separately from EXTRA_TEXT.
     */
    static String title(Notification notification) {
        return notification.extras.getString(Notification.EXTRA_TITLE);
    }

    // The service's notification on channel "Music" follows the track, and a finished download's
    // does not replace it; at the end the next song plays, in repeat-one the same again; the mode cycles repeat all,
    // shuffle, repeat one; the buttons act on the player
    @Test
    public void notificationFollowsTheQueueAndItsButtonsControlPlayback() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        AppHost.prepare();
        addSong("Set", "one", "Day", "Dee", 3000);
        addSong("Set", "two", "Day", "Dee", 3000);
        AppHost.launch(null);
        await(() -> MediaLibrary.getInstance().songs.size() == 2);
        PlaybackController controller = PlaybackController.getInstance();
        PlaylistManager playlists = PlaylistManager.getInstance();
        // The temporary playlist fixes the order as one then two, so the track after one ends is
        // two.
        playlists.setCurrentPlaylist(playlists.createTemporaryPlaylist(List.of(song("one"), song("two"))));
        controller.play(song("one"));
        AppHost.idle();

        // startCommand calls onStartCommand with no intent, flags 0 and start id 1. This must put
        // the service in the foreground for the current song.
        MusicPlayerService service = Robolectric.buildService(MusicPlayerService.class).create().startCommand(0, 1).get();
        Notification shown = shadowOf(service).getLastForegroundNotification();
        assertEquals("one", title(shown));
        assertEquals("Dee", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Music", manager.getNotificationChannel(shown.getChannelId()).getName().toString());
        // a finished download's notification leaves the music one in place
        DownloadItem done = new DownloadItem();
        done.title = "clip";
        // Passing a finished download item checks that its notification does not overwrite the
        // music one.
        DownloadManager2.getInstance().showCompleteNotification(done, null);
        // The music notification is looked up again by the service's foreground id. If the
        // download had reused that id, the title read here would be "clip".
        assertEquals("one", title(shadowOf(manager).getNotification(shadowOf(service).getLastForegroundNotificationId())));

        // 3500 ms of looper time passes the 3000 ms duration, so track one completes and the queue
        // moves on to two.
        idleFor(3500);
        assertEquals("two", controller.getCurrentSong().title);
        assertEquals("two", title(shadowOf(service).getLastForegroundNotification()));

        // From the starting mode, three cycles return 1, 2 and 0. Two more cycles leave mode 2,
        // which is what the preference then holds.
        assertEquals(List.of(1, 2, 0), List.of(playlists.cyclePlayMode(), playlists.cyclePlayMode(), playlists.cyclePlayMode()));
        playlists.cyclePlayMode();
        playlists.cyclePlayMode();
        assertEquals(2, AppPrefs.getInt2("media_play_mode"));
        // In that mode, another completion keeps two as the current song instead of advancing.
        idleFor(3500);
        assertEquals("two", controller.getCurrentSong().title);

        // Start ids 2 and 3 follow the first command's id. The toggle must pause playback, and
        // close must clear the current song and stop the service itself.
        service.onStartCommand(new Intent("com.talmeria.videouget.music.toggle"), 0, 2);
        AppHost.idle();
        assertTrue(controller.isPaused());
        service.onStartCommand(new Intent("com.talmeria.videouget.music.close"), 0, 3);
        AppHost.idle();
        assertNull(controller.getCurrentSong());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
