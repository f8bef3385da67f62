/*
 * Checks the folder list of the video tab, reading the folders, their counts and the NEW badge
 * from the shown texts. Files are only added to the media store, without decoders, since nothing
 * plays.
 */
package com.talmeria.videouget;

import static com.talmeria.videouget.AppHost.tap;
import static com.talmeria.videouget.VideoHost.*;
import static com.talmeria.videouget.AppHost.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoTabTest {

    // scanned videos show as folders with a "new" badge; a folder lists its videos and opening it marks them seen
    @Test
    public void videoTabShowsFoldersAndOpeningOneClearsTheNewBadge() throws Exception {
        grantMedia();
        AppHost.prepare();
        // Modified one minute, two minutes and six hours ago; only one badge is expected, so the
        // six-hour-old folder Old must not count as new.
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

        // a new file in the media store brings one rescan; the seen videos stay seen
        addVideo("Fresh", "dog", now());
        await(() -> texts(activity).contains("Fresh"));
        assertEquals(1, texts(activity).stream().filter("NEW"::equals).count());
    }
}
