/*
 * Drives the video tab through Robolectric as a user would, with the VideoHost and AppHost
 * helpers. Two fake videos in one folder are registered with decoders, and beach opens in the
 * viewer. The speed sheet sets 2x and the queue sheet switches to hill. After the viewer closes,
 * the test checks the history strip and the full history. Each step waits on the main looper
 * rather than on real time, so every assertion sees the app only after the looper has run its
 * work.
 */
package com.talmeria.videouget;

import static com.talmeria.videouget.AppHost.tap;
import static com.talmeria.videouget.VideoHost.*;
import static com.talmeria.videouget.AppHost.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.widget.ImageView;

import app.playlist.PlaylistManager;
import app.ui.MediaThumbView;

import com.talmeria.videouget.video.VideoViewer;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class VideoHistoryTest {

    // speed and queue in the viewer; watched videos fill the history strip, which replays them
    // and opens the full history
    @Test
    public void viewerSpeedQueueAndWatchHistory() throws Exception {
        grantMedia();
        AppHost.prepare();
        // beach is stamped now and hill a minute earlier, so beach is the newer file of the
        // folder.
        decoders(addVideo("Trips", "beach", now()));
        decoders(addVideo("Trips", "hill", now() - 60));
        MainActivity activity = AppHost.launch(null);
        tap(activity, "Video");
        await(() -> texts(activity).contains("Trips"));
        tapRow(activity, "Trips", false);
        tapRow(activity, "beach", false);
        VideoViewer viewer = VideoViewer.getInstance();
        await(viewer::isPlaying);

        tap(activity, "1.0X");
        tapRow(AppHost.find(sheet(), "2x"), false);
        // A zero delta makes this an exact float comparison.
        assertEquals(2f, viewer.getPlaybackSpeed(), 0f);
        assertTrue(texts(activity).contains("2.0X"));
        ShadowDialog.getLatestDialog().dismiss();

        View decor = activity.getWindow().getDecorView();
        ImageView queue = null;
        // Keeps the last shown ImageView whose drawable came from ic_playlist; if none matches,
        // queue stays null and the click below throws.
        for (View v : all(decor)) {
            if (v instanceof ImageView && v.isShown() && shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() == R.drawable.ic_playlist) {
                queue = (ImageView) v;
            }
        }
        queue.performClick();
        AppHost.idle();
        tapRow(AppHost.find(sheet(), "hill"), false);
        assertEquals("hill", viewer.getCurrentMedia().title);
        await(viewer::isPlaying);
        activity.onBackPressed();
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // the strip: newest first
        await(() -> findView(decor, MediaThumbView.class) != null);
        RecyclerView strip = (RecyclerView) findView(decor, MediaThumbView.class).getParent();
        // Child 1 must be beach, since hill was watched last and the strip lists the newest first.
        tapRow(strip.getChildAt(1), false);
        assertEquals("beach", viewer.getCurrentMedia().title);
        assertSame(PlaylistManager.getInstance().historyPlaylist, PlaylistManager.getInstance().getCurrentPlaylist());
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        tapRow(strip.getChildAt(0), true);
        List<String> shown = texts(activity);
        // beach must come before hill; if either is missing, indexOf gives -1 and the check fails,
        // with the shown texts as its message.
        assertTrue(shown.toString(), shown.indexOf("beach") >= 0 && shown.indexOf("beach") < shown.indexOf("hill"));
        tapRow(activity, "hill", false);
        assertEquals("hill", viewer.getCurrentMedia().title);
    }
}
