/*
 * Checks the video viewer. The first test plays beach and previews a frame while the seek bar is
 * dragged. It then follows the activity's pause and resume, closes on back, plays a row tapped
 * during the close, and reopens beach where the seek left it. The second test draws the seek
 * preview with native graphics and reads its pixels.
 */
package com.talmeria.videouget;

import static com.talmeria.videouget.AppHost.tap;
import static com.talmeria.videouget.VideoHost.*;
import static com.talmeria.videouget.AppHost.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.widget.SeekBar;

import com.talmeria.videouget.video.VideoPreviewView;
import com.talmeria.videouget.video.VideoViewer;

import threading.AndroidUtilities;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class VideoViewerTest {

    // a video row opens the viewer; it previews frames while seeking, follows pause and resume,
    // closes on back (the next row, tapped at once, plays), and reopens the video where it was left
    @Test
    public void viewerPlaysPreviewsFollowsTheAppAndResumesWhereLeft() throws Exception {
        grantMedia();
        AppHost.prepare();
        decoders(addVideo("Trips", "beach", now()));
        decoders(addVideo("Trips", "dunes", now() - 60));
        // Built through ActivityController rather than AppHost.launch so that the test can pause
        // and resume the activity.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        tap(activity, "Video");
        await(() -> texts(activity).contains("Trips"));
        tapRow(activity, "Trips", false);
        tapRow(activity, "beach", false);
        VideoViewer viewer = VideoViewer.getInstance();
        await(viewer::isPlaying);
        // 1:00 is the 60000 ms duration every file gets from decoders.
        assertTrue(texts(activity).toString(), texts(activity).containsAll(List.of("beach", "1.0X", "1:00")));

        View decor = activity.getWindow().getDecorView();
        SeekBar bar = findView(decor, SeekBar.class);
        // Down and move at half the width, the middle of the minute, bring up the preview; up
        // removes it.
        touch(bar, MotionEvent.ACTION_DOWN, 0.5f);
        touch(bar, MotionEvent.ACTION_MOVE, 0.5f);
        VideoPreviewView preview = findView(decor, VideoPreviewView.class);
        await(() -> findView(decor, VideoPreviewView.class) != null);
        // The preview is expected to be 150 dp wide, converted to pixels by AndroidUtilities.dp.
        assertEquals(AndroidUtilities.dp(150), findView(decor, VideoPreviewView.class).getLayoutParams().width);
        touch(bar, MotionEvent.ACTION_UP, 0.5f);
        assertNull(findView(decor, VideoPreviewView.class));

        controller.pause();
        assertFalse(viewer.isPlaying());
        controller.resume();
        assertTrue(viewer.isPlaying());
        // the next row, tapped during the close's fade, plays
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        activity.onBackPressed();
        assertFalse(viewer.isShowing());
        // AppHost.touch is used directly, without tapRow's 500 ms, so the touch lands while the
        // close still fades.
        AppHost.touch(AppHost.find(decor, "dunes"), false);
        await(() -> viewer.isPlaying() && viewer.getCurrentMedia().filePath.endsWith("dunes.mp4"));
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(texts(activity).contains("1.0X"));

        tapRow(activity, "beach", false);
        // The seek at half of 60000 ms left beach at 30000 ms, shown as 0:30.
        await(() -> texts(activity).contains("0:30"));
    }

    // the seek preview scales the frame to its own size, so the frame's right edge shows at its right edge
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void previewShowsTheWholeFrame() throws Exception {
        // Native graphics mode makes draw produce real pixels for the check below.
        grantMedia();
        AppHost.prepare();
        // A red 64 by 36 frame whose right 12 columns, x 52 to 64, are blue.
        Bitmap frame = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.RED);
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        new Canvas(frame).drawRect(52, 0, 64, 36, blue);
        decoders(addVideo("Trips", "beach", now()), frame);
        MainActivity activity = AppHost.launch(null);
        tap(activity, "Video");
        await(() -> texts(activity).contains("Trips"));
        tapRow(activity, "Trips", false);
        tapRow(activity, "beach", false);
        await(VideoViewer.getInstance()::isPlaying);
        View decor = activity.getWindow().getDecorView();
        SeekBar bar = findView(decor, SeekBar.class);
        touch(bar, MotionEvent.ACTION_DOWN, 0.5f);
        touch(bar, MotionEvent.ACTION_MOVE, 0.5f);
        await(() -> findView(decor, VideoPreviewView.class) != null && findView(decor, VideoPreviewView.class).getWidth() > 0);
        VideoPreviewView preview = findView(decor, VideoPreviewView.class);
        Bitmap shown = Bitmap.createBitmap(preview.getWidth(), preview.getHeight(), Bitmap.Config.ARGB_8888);
        preview.draw(new Canvas(shown));
        // Eight pixels in from the preview's right edge, at half height. Scaled to the preview
        // width W, blue covers the last 12/64 of W, so this pixel is blue once W exceeds about 43
        // px. The loose colour limits allow for filtering.
        int pixel = shown.getPixel(shown.getWidth() - 8, shown.getHeight() / 2);
        assertTrue(Integer.toHexString(pixel), Color.blue(pixel) > 200 && Color.red(pixel) < 50);
    }
}
