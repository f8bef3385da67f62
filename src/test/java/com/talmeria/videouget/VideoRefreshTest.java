/*
 * Checks the Refresh menu item and a rescan that finishes while the viewer is open. The app is
 * launched without storage access, so the tab first shows the access message and lists Trips only
 * after access and a refresh.
 */
package com.talmeria.videouget;

import static com.talmeria.videouget.AppHost.tap;
import static com.talmeria.videouget.VideoHost.*;
import static com.talmeria.videouget.AppHost.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.playlist.MediaLibrary;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoRefreshTest {

    // once access is given, the menu's Refresh shows the spinner and rescans; a scan that ends while the
    // viewer shows is applied only when it closes
    @Test
    public void refreshRescansAndAScanWaitsForTheViewer() throws Exception {
        AppHost.prepare();
        decoders(addVideo("Trips", "beach", now()));
        MainActivity activity = AppHost.launch(null);
        tap(activity, "Video");
        assertTrue(texts(activity).contains("Allow storage access to see your videos"));
        grantMedia();
        menu(activity, "Refresh");
        SwipeRefreshLayout spinner = findView(activity.getWindow().getDecorView(), SwipeRefreshLayout.class);
        assertTrue(spinner.isRefreshing());
        await(() -> texts(activity).contains("Trips"));
        assertFalse(spinner.isRefreshing());

        tapRow(activity, "Trips", false);
        tapRow(activity, "beach", false);
        // No decoders for dog: the new file only has to be found by a scan, not played.
        addVideo("Fresh", "dog", now());
        // Looper time, then real time for a background scan, then more looper time. A scan that
        // finished must still not reach the library while beach plays, so it keeps one video.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, MediaLibrary.getInstance().videos.size());
        activity.onBackPressed();
        activity.onBackPressed();
        await(() -> texts(activity).contains("Fresh"));
    }
}
