/*
 * Shared helpers for the music tests, plus the Music tab test. addSong writes a real WAV file and
 * a media store row, as a media scan would. await alternates real sleeps with advancing the main
 * looper, so background threads and posted UI work both progress. shown and textsIn walk the view
 * tree for visible views. The test plays a song from the list and follows it through the mini
 * player, the player screen, the service starting and stopping, and a file deleted before its tap.
 */
package com.talmeria.videouget;

import static com.talmeria.videouget.AppHost.tap;
import static com.talmeria.videouget.AppHost.texts;
import static com.talmeria.videouget.AppHost.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.app.Application;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import app.miniplayer.MiniPlayerView;
import artwork.LoadingBarsView;
import audioplayer.PlaybackController;
import com.talmeria.videouget.music.MusicPlayerService;

@RunWith(RobolectricTestRunner.class)
public class MusicTest {

    /**
     * Before anything launches, each test grants storage read permission, makes the shadow player
     * report 200000 ms for any source, and runs AppHost's preparation.
     */
    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200000, 0));
        AppHost.prepare();
    }

    /** A one-second tone made by ffmpeg in Music/folder, entered in the media store as the scanner would. */
    static File addSong(String folder, String title, String album, String artist, long durationMs) throws Exception {
        // The file goes under the public Music directory, in a subfolder named by folder, and that
        // subfolder is what the app lists as a folder. Missing parent directories are created
        // first.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), folder + "/" + title + ".wav");
        file.getParentFile().mkdirs();
        // The tone needs an ffmpeg binary at that path. -y overwrites a file left from an earlier
        // run, and error output is merged into the process's standard output.
        Process ffmpeg = new ProcessBuilder("/usr/bin/ffmpeg", "-loglevel", "error", "-y", "-f", "lavfi", "-i", "sine=d=1",
                "-ar", "8000", file.getAbsolutePath()).redirectErrorStream(true).start();
        // A nonzero exit status fails the test before any row is inserted, so no row ever points
        // at a missing file.
        assertEquals(0, ffmpeg.waitFor());
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, title);
        values.put(MediaStore.Audio.Media.ALBUM, album);
        values.put(MediaStore.Audio.Media.ARTIST, artist);
        // The stored duration is what the app shows, and it can differ from the file's one-second
        // length. For example, 200000 ms is 200 s, which the player screen shows as 3:20.
        values.put(MediaStore.Audio.Media.DURATION, durationMs);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        return file;
    }

    /** Idles the main looper (with its clock) while background threads work, until the condition holds. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 100 rounds of a 50 ms real sleep plus 100 ms of looper time, so about 5 s of
        // wall time and 10 s of looper time. After that, the final assertTrue fails if the
        // condition still does not hold.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Walks depth first, parent before children. Hidden groups are still descended, but their
     * children then fail isShown, because isShown also checks every ancestor's visibility.
     */
    static <T extends View> List<T> shown(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (view.isShown() && type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(shown(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }

    /**
     * Collects only the texts of visible TextViews under root. The test uses it to check the mini
     * player by itself rather than the whole window.
     */
    static List<String> textsIn(View root) {
        List<String> texts = new ArrayList<>();
        for (TextView view : shown(root, TextView.class)) {
            texts.add(view.getText().toString());
        }
        return texts;
    }

    // Scanned songs fill the Music tab; a tap plays the song (mini player, mark,
    // service), a second tap opens the player; the mini player's close stops it, and so does a song whose file is gone
    @Test
    public void musicTabListsScannedSongsAndATapPlaysOne() throws Exception {
        addSong("Road", "alpha", "Blue", "Ann", 200000);
        File beta = addSong("Road", "beta", "Blue", "Bob", 200000);
        MainActivity activity = AppHost.launch(null);
        tap(activity, "Music");
        await(() -> texts(activity).contains("alpha"));
        List<String> shown = texts(activity);
        assertTrue(shown.toString(), shown.containsAll(List.of("Songs", "Playlists", "Folders", "Albums", "Artists", "beta")));

        touch(activity, "alpha", false);
        await(() -> PlaybackController.getInstance().getCurrentSong() != null);
        assertEquals("alpha", PlaybackController.getInstance().getCurrentSong().title);
        Application app = RuntimeEnvironment.getApplication();
        // getNextStartedService returns started services in order, so this reads the start caused
        // by the first play.
        assertEquals(MusicPlayerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // the mini player shows the song, and only the playing row carries the bars
        MiniPlayerView mini = shown(activity.getWindow().getDecorView(), MiniPlayerView.class).get(0);
        assertTrue(textsIn(mini).containsAll(List.of("alpha", "Ann")));
        // Exactly one visible LoadingBarsView means only the playing row carries the bars.
        assertEquals(1, shown(activity.getWindow().getDecorView(), LoadingBarsView.class).size());

        // a tap on the playing song opens the player
        touch(activity, "alpha", false);
        // The "1.0X" speed label is taken as the sign that the player screen is open.
        await(() -> texts(activity).contains("1.0X"));
        assertTrue(texts(activity).toString(), texts(activity).containsAll(List.of("alpha", "Ann", "3:20")));
        activity.onBackPressed();
        AppHost.idle();

        // the mini player's close stops the music and hides the bar
        mini.getChildAt(0).performClick();
        AppHost.idle();
        assertEquals(null, PlaybackController.getInstance().getCurrentSong());
        assertFalse(mini.isShown());
        assertEquals(MusicPlayerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(0, shown(activity.getWindow().getDecorView(), LoadingBarsView.class).size());

        // a song whose file is gone is refused: nothing plays and the mini player hides, as after a close
        touch(activity, "alpha", false);
        // Playing alpha shows the mini player again before beta's file is removed.
        await(mini::isShown);
        assertTrue(beta.delete());
        touch(activity, "beta", false);
        // Both checks follow the tap directly, with no await, so refusing a missing file must take
        // effect within the tap.
        assertEquals(null, PlaybackController.getInstance().getCurrentSong());
        assertFalse(mini.isShown());
        assertEquals(MusicPlayerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
