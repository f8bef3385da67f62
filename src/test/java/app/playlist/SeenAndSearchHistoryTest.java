/*
 * Checks the "seen" state of videos and search history without the Library helper. Storage read
 * permission is granted and one video row is inserted straight into the media store, so
 * MediaLibrary's scan finds it. Marking the video seen must clear isNew at once and write one
 * visited row, and a new scan must rebuild the list without bringing the flag back. The second
 * half checks search history order per list, both in memory and in the stored rows. Database reads
 * go through query, off the test thread, and every wait goes through await, which also runs the
 * main looper.
 */
package app.playlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.os.Looper;
import android.provider.MediaStore;

import org.robolectric.RuntimeEnvironment;

import app.core.DatabaseHolder;

import com.talmeria.videouget.AppHost;

import data.local.SearchHistory;

import downloads.VideoItem;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SeenAndSearchHistoryTest {

    // A new video marked as seen loses its "new" flag, keeps a visited row, and stays seen after a rescan
    // Searches are kept newest first per list; a repeat moves to the top; removal deletes the row
    @Test
    public void seenVideosAndSearchHistoryPersist() throws Exception {
        AppHost.prepare();
        Application app = RuntimeEnvironment.getApplication();
        // Granted before MediaLibrary is first created below.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, "/sdcard/Movies/clip.mp4");
        app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        MediaLibrary library = MediaLibrary.getInstance();
        await(() -> library.videos.size() == 1);
        VideoItem video = (VideoItem) library.videos.get(0);
        assertTrue(video.isNew);
        library.markAsSeen(video);
        assertFalse(video.isNew);
        await(() -> query(() -> DatabaseHolder.getInstance().getVisitedVideoDao().getAll()).length == 1);
        // Keeping the old list reference lets the wait detect a finished rescan, because the
        // rescan replaces the list object.
        List<?> before = library.videos;
        library.startVideoScan();
        await(() -> library.videos != before);
        assertFalse(((VideoItem) library.videos.get(0)).isNew);

        library.addRecent(0, "cats");
        library.addRecent(0, "dogs");
        library.addRecent(1, "song");
        library.addRecent(0, "cats");
        // the next search comes at a later time than this one
        await(() -> query(() -> library.getRecentSearches(0)).equals(List.of("cats", "dogs")));
        Thread.sleep(5);
        library.addRecent(0, "birds");
        library.removeRecent(0, "dogs");
        // Adding birds after the pause and removing dogs leaves list 0 as birds, cats; list 1
        // still holds only its own entry.
        await(() -> query(() -> library.getRecentSearches(0)).equals(List.of("birds", "cats")));
        assertEquals(List.of("song"), query(() -> library.getRecentSearches(1)));
        List<String> stored = new ArrayList<>();
        // The stored rows read back in the same order as list 0, so the persisted order matches
        // the in-memory one.
        for (SearchHistory row : query(() -> DatabaseHolder.getInstance().getSearchHistoryDao().getVideoSearches())) {
            stored.add(row.text);
        }
        assertEquals(List.of("birds", "cats"), stored);
    }

    /**
     * Runs the call on the common pool through supplyAsync and joins it, keeping database work off
     * the test thread; checked exceptions are wrapped in RuntimeException, which join rethrows
     * inside a CompletionException.
     */
    private static <T> T query(Callable<T> call) {
        return CompletableFuture.supplyAsync(() -> {
            try {
                return call.call();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }).join();
    }

    /**
     * Polls up to 200 times, each round sleeping 50 ms of real time and advancing the main looper
     * by 50 ms, about 10 seconds in all; the final assert fails with "timed out" if the condition
     * never held.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
