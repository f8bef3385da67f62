package com.talmeria.videouget;

import static com.talmeria.videouget.AppHost.tap;
import static com.talmeria.videouget.AppHost.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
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
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoLibraryTest {

    static void grantMedia() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** A plain file in Movies/folder, inserted into the media store as the system scanner would. */
    static Uri addVideo(String folder, String title, long modifiedSeconds) throws Exception {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), folder + "/" + title + ".mp4");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[1024]);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, title);
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, modifiedSeconds);
        values.put(MediaStore.Video.Media.DURATION, 65000);
        return RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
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

    /** Taps (or long-presses) the list row that shows the text, with touch events as a finger would. */
    static void tapRow(MainActivity activity, String text, boolean longPress) {
        View view = AppHost.find(activity.getWindow().getDecorView(), text);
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
}
