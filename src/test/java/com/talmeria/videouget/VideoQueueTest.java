/*
 * Checks the viewer's next and previous buttons and the move to the next video when one ends. The
 * two videos share a folder, and beach, the newer, comes first.
 */
package com.talmeria.videouget;

import static com.talmeria.videouget.AppHost.tap;
import static com.talmeria.videouget.AppHost.texts;
import static com.talmeria.videouget.VideoHost.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.talmeria.videouget.video.VideoViewer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoQueueTest {

    /**
     * Clicks the first shown ImageView whose drawable was created from the given resource, then
     * idles; the error names the raw resource id when none is shown.
     */
    static void press(MainActivity activity, int icon) {
        for (View v : all(activity.getWindow().getDecorView())) {
            if (v instanceof ImageView && v.isShown() && shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() == icon) {
                v.performClick();
                AppHost.idle();
                return;
            }
        }
        throw new AssertionError("no button " + icon);
    }

    // next and previous follow the folder's order and wrap; a video that ends gives way to the next
    @Test
    public void nextPreviousAndEndFollowTheFolder() throws Exception {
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
        press(activity, R.drawable.ic_skip_next);
        assertEquals("hill", viewer.getCurrentMedia().title);
        // From hill, previous goes to beach, then wraps round from the first video to hill.
        press(activity, R.drawable.ic_skip_previous);
        press(activity, R.drawable.ic_skip_previous);
        assertEquals("hill", viewer.getCurrentMedia().title);

        await(viewer::isPlaying);
        // 61 s of looper time runs past the 60000 ms every file has, so hill ends and the queue
        // wraps to beach.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("beach", viewer.getCurrentMedia().title);
    }
}
