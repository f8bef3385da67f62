/*
 * Plays a library video through the audio PlaybackController, then opens the full player from the
 * mini player and presses Back to video. It checks that the VideoViewer plays again near the same
 * progress, that no song is current and that the button is gone. Media access is granted and the
 * video is added through VideoHost before launch, so the Video tab can list it. await covers each
 * step where playback moves on its own.
 */
package com.talmeria.videouget;

import static com.talmeria.videouget.AppHost.tap;
import static com.talmeria.videouget.VideoHost.*;
import static com.talmeria.videouget.AppHost.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.widget.SeekBar;

import app.miniplayer.MiniPlayerView;
import app.playlist.MediaLibrary;
import audioplayer.PlaybackController;
import downloads.VideoItem;

import com.talmeria.videouget.video.VideoViewer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BackToVideoTest {

    // a video played as audio goes back to the viewer at the same point; the audio stops and the player closes
    @Test
    public void backToVideoFromTheMusicPlayer() throws Exception {
        grantMedia();
        AppHost.prepare();
        decoders(addVideo("Trips", "beach", now()));
        MainActivity activity = AppHost.launch(null);
        tap(activity, "Video");
        await(() -> texts(activity).contains("Trips"));
        VideoItem video = MediaLibrary.getInstance().videos.get(0);
        PlaybackController.getInstance().play(video);
        // Waits past a tenth of the video so the position compared later is not the start.
        await(() -> video.progress > 0.1f);
        findView(activity.getWindow().getDecorView(), MiniPlayerView.class).performClick();
        AppHost.idle();
        float at = video.progress;
        tap(activity, "Back to video");
        VideoViewer viewer = VideoViewer.getInstance();
        await(viewer::isPlaying);
        AppHost.idle();
        SeekBar bar = findView(activity.getWindow().getDecorView(), SeekBar.class);
        // The seek bar value is divided by 1000 to compare it with the fractional progress; for
        // example, 500 gives 0.5, which must be within 0.05 of the saved value.
        assertEquals(at, bar.getProgress() / 1000f, 0.05f);
        assertNull(PlaybackController.getInstance().getCurrentSong());
        assertFalse(texts(activity).contains("Back to video"));
    }
}
