package com.talmeria.videouget;

import static com.talmeria.videouget.AppHost.tap;
import static com.talmeria.videouget.AppHost.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.view.ViewGroup;
import android.widget.SeekBar;

import android.widget.ImageView;

import app.playlist.PlaylistManager;
import app.ui.MediaThumbView;

import com.talmeria.videouget.video.VideoPreviewView;
import com.talmeria.videouget.video.VideoViewer;

import threading.AndroidUtilities;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class VideoLibraryTest {

    static void grantMedia() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** A plain file in Movies/folder, inserted into the media store as the system scanner would. */
    static File addVideo(String folder, String title, long modifiedSeconds) throws Exception {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), folder + "/" + title + ".mp4");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[1024]);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, title);
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, modifiedSeconds);
        values.put(MediaStore.Video.Media.DURATION, 60000);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        return file;
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** Idles the main looper (with its clock) while background queues work, until the condition holds. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The device's decoders: every file plays for a minute, and the frame at each seek-bar step is known. */
    static void decoders(File video) {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaMetadataRetriever.addMetadata(video.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "60000");
        Bitmap frame = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
        for (int step = 0; step <= 1000; step++) {
            ShadowMediaMetadataRetriever.addFrame(video.getAbsolutePath(), (long) (60000 * (step / 1000f)) * 1000, frame);
        }
    }

    static <T extends View> T findView(View view, Class<T> type) {
        if (type.isInstance(view) && view.isShown()) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                T found = findView(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void touch(View view, int action, float fraction) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, view.getWidth() * fraction, view.getHeight() / 2f, 0));
        AppHost.idle();
    }

    /** Taps (or long-presses) the list row that shows the text, with touch events as a finger would. */
    static void tapRow(MainActivity activity, String text, boolean longPress) {
        tapRow(AppHost.find(activity.getWindow().getDecorView(), text), longPress);
    }

    static void tapRow(View view, boolean longPress) {
        View row = view;
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        RecyclerView list = (RecyclerView) row.getParent();
        int[] at = new int[2];
        int[] origin = new int[2];
        view.getLocationInWindow(at);
        list.getLocationInWindow(origin);
        float x = at[0] - origin[0] + view.getWidth() / 2f;
        float y = at[1] - origin[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(longPress ? 1000 : 50));
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        AppHost.idle();
    }

    static View sheet() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    // D1, D2, D3, D5, G11: scanned videos show as folders with a "new" badge; a folder lists its videos and opening it marks them seen
    @Test
    public void videoTabShowsFoldersAndOpeningOneClearsTheNewBadge() throws Exception {
        grantMedia();
        AppHost.prepare();
        addVideo("Trips", "beach", now() - 60);
        addVideo("Trips", "hill", now() - 120);
        addVideo("Old", "cat", now() - 6 * 3600);
        MainActivity activity = AppHost.launch(null);
        tap(activity, "Video");
        await(() -> texts(activity).contains("Trips"));
        List<String> shown = texts(activity);
        assertTrue(shown.toString(), shown.containsAll(List.of("Trips", "2 videos", "Old", "1 video")));
        assertEquals(1, shown.stream().filter("NEW"::equals).count());

        tapRow(activity, "Trips", false);
        assertTrue(texts(activity).containsAll(List.of("beach", "hill")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.onBackPressed();
        AppHost.idle();
        await(() -> texts(activity).contains("Old") && !texts(activity).contains("NEW"));

        // D3: a new file in the media store brings one rescan; the seen videos stay seen (G11)
        addVideo("Fresh", "dog", now());
        await(() -> texts(activity).contains("Fresh"));
        assertEquals(1, texts(activity).stream().filter("NEW"::equals).count());
    }

    // D6, D7, D9, E19: a video row opens the viewer; it previews frames while seeking, follows pause and resume,
    // closes on back, and reopens the video where it was left
    @Test
    public void viewerPlaysPreviewsFollowsTheAppAndResumesWhereLeft() throws Exception {
        grantMedia();
        AppHost.prepare();
        decoders(addVideo("Trips", "beach", now()));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        tap(activity, "Video");
        await(() -> texts(activity).contains("Trips"));
        tapRow(activity, "Trips", false);
        tapRow(activity, "beach", false);
        VideoViewer viewer = VideoViewer.getInstance();
        await(viewer::isPlaying);
        assertTrue(texts(activity).toString(), texts(activity).containsAll(List.of("beach", "1.0X", "1:00")));

        View decor = activity.getWindow().getDecorView();
        SeekBar bar = findView(decor, SeekBar.class);
        touch(bar, MotionEvent.ACTION_DOWN, 0.5f);
        touch(bar, MotionEvent.ACTION_MOVE, 0.5f);
        VideoPreviewView preview = findView(decor, VideoPreviewView.class);
        await(() -> findView(decor, VideoPreviewView.class) != null);
        assertEquals(AndroidUtilities.dp(150), findView(decor, VideoPreviewView.class).getLayoutParams().width);
        touch(bar, MotionEvent.ACTION_UP, 0.5f);
        assertNull(findView(decor, VideoPreviewView.class));

        controller.pause();
        assertFalse(viewer.isPlaying());
        controller.resume();
        assertTrue(viewer.isPlaying());
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(viewer.isShowing());
        assertFalse(texts(activity).contains("1.0X"));

        tapRow(activity, "beach", false);
        await(() -> texts(activity).contains("0:30"));
    }

    // D8, D10, D11, F12: speed and queue in the viewer; watched videos fill the history strip, which replays them
    // and opens the full history
    @Test
    public void viewerSpeedQueueAndWatchHistory() throws Exception {
        grantMedia();
        AppHost.prepare();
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
        assertEquals(2f, viewer.getPlaybackSpeed(), 0f);
        assertTrue(texts(activity).contains("2.0X"));
        ShadowDialog.getLatestDialog().dismiss();

        View decor = activity.getWindow().getDecorView();
        ImageView queue = null;
        for (View v : all(decor)) {
            if (v instanceof ImageView && v.isShown() && shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() == R.drawable.ic_playlist) {
                queue = (ImageView) v;
            }
        }
        queue.performClick();
        AppHost.idle();
        tapRow(AppHost.find(sheet(), "hill"), false);
        assertEquals("hill", viewer.getCurrentMedia().mimeType);
        await(viewer::isPlaying);
        activity.onBackPressed();
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // the strip: newest first
        await(() -> findView(decor, MediaThumbView.class) != null);
        RecyclerView strip = (RecyclerView) findView(decor, MediaThumbView.class).getParent();
        tapRow(strip.getChildAt(1), false);
        assertEquals("beach", viewer.getCurrentMedia().mimeType);
        assertSame(PlaylistManager.getInstance().historyPlaylist, PlaylistManager.getInstance().getCurrentPlaylist());
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        tapRow(strip.getChildAt(0), true);
        List<String> shown = texts(activity);
        assertTrue(shown.toString(), shown.indexOf("beach") >= 0 && shown.indexOf("beach") < shown.indexOf("hill"));
        tapRow(activity, "hill", false);
        assertEquals("hill", viewer.getCurrentMedia().mimeType);
    }

    static List<View> all(View view) {
        List<View> views = new java.util.ArrayList<>(List.of(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                views.addAll(all(((ViewGroup) view).getChildAt(i)));
            }
        }
        return views;
    }
}
