/*
 * Helpers that act as the device and the user's finger. They put fake video files into the media
 * store, make Robolectric's media shadows decode them, and advance the main looper until a
 * condition holds. They also find, touch and click views in the activity, its dialogs and its
 * popup windows. The finders walk the live view tree, so call them after the looper has built it;
 * the touch and menu helpers idle the looper themselves afterwards.
 */
package com.talmeria.videouget;

import static com.talmeria.videouget.AppHost.tap;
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

import com.talmeria.videouget.skeleton.SearchToolbar;

import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;

/** What the video tests do as the device and as a finger: media files and decoders, waiting, touches, menus. */
final class VideoHost {

    /**
     * Grants READ_EXTERNAL_STORAGE on the application's shadow; a test that first checks the
     * no-access screen calls this only after launch.
     */
    static void grantMedia() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** A plain file in Movies/folder, inserted into the media store as the system scanner would. */
    static File addVideo(String folder, String title, long modifiedSeconds) throws Exception {
        // The file holds 1024 zero bytes and no real video, so playback and frames come only from
        // the shadows that decoders sets up; DATE_MODIFIED is in seconds and DURATION in
        // milliseconds.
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

    /**
     * Seconds, the unit DATE_MODIFIED takes, so now() - 60 marks a file one minute older.
     */
    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** Idles the main looper (with its clock) while background queues work, until the condition holds. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 100 rounds, each with 50 ms of real sleep for background threads and 100 ms of
        // looper clock. The wait ends after about 5 s real and 10 s looper time, and the assert
        // then fails without a message.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The device's decoders: every file plays for a minute, and the frame at each seek-bar step is known. */
    static void decoders(File video) {
        decoders(video, Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888));
    }

    static void decoders(File video, Bitmap frame) {
        // The provider answers every data source alike: 60000 ms of duration and no preparation
        // delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaMetadataRetriever.addMetadata(video.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "60000");
        // 1001 frames, one per thousandth of the minute, keyed in microseconds: step 500 gives
        // 60000 × 0.5 = 30000 ms, stored as 30000000.
        for (int step = 0; step <= 1000; step++) {
            ShadowMediaMetadataRetriever.addFrame(video.getAbsolutePath(), (long) (60000 * (step / 1000f)) * 1000, frame);
        }
    }

    /**
     * Depth-first: a shown view of the type wins over its children, and children are searched last
     * to first. A hidden match is skipped, but its children are still searched; null means none is
     * shown.
     */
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
        // The touch lands at the given fraction of the width and at half the height.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, view.getWidth() * fraction, view.getHeight() / 2f, 0));
        AppHost.idle();
    }

    /** Taps (or long-presses) the list row that shows the text, as a finger would. */
    static void tapRow(MainActivity activity, String text, boolean longPress) {
        tapRow(AppHost.find(activity.getWindow().getDecorView(), text), longPress);
    }

    /** A finger's touch, 500 ms apart from the last one so that two taps are not a double tap. */
    static void tapRow(View view, boolean longPress) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        AppHost.touch(view, longPress);
    }

    static View sheet() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    static List<View> all(View view) {
        // Pre-order: the view, then each child's subtree in child order. Hidden views are
        // included, so callers filter with isShown; the list is copied because List.of cannot
        // grow.
        List<View> views = new java.util.ArrayList<>(List.of(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                views.addAll(all(((ViewGroup) view).getChildAt(i)));
            }
        }
        return views;
    }

    /** The shown action-bar items of the top screen: the search icon first, the more menu last. */
    static List<SearchToolbar> menuItems(MainActivity activity) {
        List<SearchToolbar> items = new java.util.ArrayList<>();
        for (View v : all(activity.getWindow().getDecorView())) {
            if (v instanceof SearchToolbar && v.isShown()) {
                items.add((SearchToolbar) v);
            }
        }
        return items;
    }

    /** The more menu, then the text in its popup window. */
    static void menu(MainActivity activity, String text) {
        List<SearchToolbar> items = menuItems(activity);
        items.get(items.size() - 1).performClick();
        AppHost.idle();
        // The popup is a window of its own, so it is sought among the window manager's roots,
        // taking the last one added.
        ShadowWindowManagerImpl wm = Shadow.extract(activity.getWindowManager());
        List<View> roots = wm.getViews();
        View view = AppHost.find(roots.get(roots.size() - 1), text);
        // Climbs from the matching text to its nearest clickable ancestor, the row that takes the
        // click.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        AppHost.idle();
    }
}
