/*
 * Exercises PlaybackController against one real file whose reported duration is 500000 ms,
 * advancing the main looper clock by hand so saving, pauses and focus handling run. Progress is
 * read from the item's own progress field and from the ratio that SpeedPrefs keeps per item id,
 * which a later play resumes from. Focus changes go straight to the listener the controller last
 * registered with the shadow AudioManager. A player change notification tests that another player
 * starting pauses the music.
 */
package com.talmeria.videouget;

import static com.talmeria.videouget.MusicTest.addSong;
import static com.talmeria.videouget.MusicTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import app.playlist.MediaLibrary;
import app.playlist.PlaylistManager;
import app.playlist.SpeedPrefs;
import audioplayer.PlaybackController;
import com.talmeria.videouget.video.VideoPlayer;
import downloads.ImageItem;
import threading.NotificationCenter;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    /**
     * Looks a song up by title in the loaded library. An AssertionError carrying the title means
     * the scan has not produced that song.
     */
    static ImageItem song(String title) {
        for (ImageItem item : MediaLibrary.getInstance().songs) {
            if (title.equals(item.title)) {
                return item;
            }
        }
        throw new AssertionError(title);
    }

    /**
     * Moves the main looper's clock forward and runs every task that falls due in that span, with
     * no real waiting.
     */
    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    // Play only an existing file; pause, resume, ±10 s; a long track's position is kept and
    // resumed; focus loss pauses (and a short loss resumes on regain); another player taking over pauses the music
    @Test
    public void playbackFollowsItsRules() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500000, 0));
        AppHost.prepare();
        addSong("Hall", "long", "Live", "Cy", 500000);
        AppHost.launch(null);
        await(() -> MediaLibrary.getInstance().songs.size() == 1);
        PlaybackController controller = PlaybackController.getInstance();

        ImageItem gone = new ImageItem();
        // The path names a file that is never created, so play must return false and leave no
        // current song.
        gone.populate(1, "Hall", 99, "/sdcard/Music/Hall/gone.wav", 0, 500, "gone", 0);
        assertFalse(controller.play(gone));
        assertNull(controller.getCurrentSong());

        ImageItem item = song("long");
        // The library's songs playlist becomes the current queue before the item plays.
        PlaylistManager.getInstance().setCurrentPlaylist(PlaylistManager.getInstance().songsPlaylist);
        assertTrue(controller.play(item));
        // Waits until both the item's progress field and the ratio kept in SpeedPrefs have moved
        // past zero.
        await(() -> item.progress > 0 && SpeedPrefs.getInstance().getProgress(item.id) > 0);
        idleFor(20000);
        controller.pause();
        idleFor(400);
        assertTrue(controller.isPaused());
        // Seeking to 0.5 lands at 250000 ms. seekBy then adds 10000 ms, and 260000 / 500000 gives
        // the 0.52 checked below, both while paused.
        assertTrue(controller.seekToFraction(item, 0.5f));
        AppHost.idle();
        assertTrue(controller.seekBy(item, 10000));
        assertEquals(0.52f, item.progress, 0.0001f);
        assertTrue(controller.resume());
        assertFalse(controller.isPaused());

        // played again, the track starts from the kept ratio
        await(() -> SpeedPrefs.getInstance().getProgress(item.id) >= 0.52f);
        // stop(false) resets the item's progress field to zero while SpeedPrefs still holds a
        // ratio. The 200 ms real sleep comes before that ratio is read back.
        controller.stop(false);
        assertEquals(0, item.progress, 0);
        Thread.sleep(200);
        float kept = SpeedPrefs.getInstance().getProgress(item.id);
        controller.play(item);
        // Playing again starts the item at the kept ratio rather than at zero.
        assertEquals(kept, item.progress, 0);
        await(() -> item.position >= (int) (kept * 500));
        // Jumping 500000 ms from a point past the middle goes beyond the end, so the seek is
        // refused.
        assertFalse(controller.seekBy(item, 500000));

        AudioManager.OnAudioFocusChangeListener focus = shadowOf((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE))
                .getLastAudioFocusRequest().listener;
        // A transient loss pauses and the next gain resumes. After a full loss, a later gain
        // leaves playback paused.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        idleFor(400);
        assertTrue(controller.isPaused());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        idleFor(400);
        assertFalse(controller.isPaused());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        idleFor(400);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        idleFor(400);
        assertTrue(controller.isPaused());

        controller.resume();
        // Announcing a new VideoPlayer through PLAYER_CHANGED must pause the music that was just
        // resumed.
        NotificationCenter.getInstance().postNotification(NotificationCenter.PLAYER_CHANGED, new VideoPlayer());
        idleFor(400);
        assertTrue(controller.isPaused());

        // a track with no media id and no key is paused by a focus loss too
        ImageItem loose = new ImageItem();
        loose.populate(1, "Hall", 0, item.filePath, 0, 500, "loose", 0);
        // The focus listener was fetched once earlier, so this checks that the same registered
        // listener still pauses the new track.
        assertTrue(controller.play(loose));
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        idleFor(400);
        assertTrue(controller.isPaused());
    }
}
