/*
 * Runs two queued link downloads through the service one after the other. The first points at a
 * file the host lacks, and the second is a DASH manifest whose format names a separate video id
 * and audio id. The test waits for the service to stop itself, then checks the failure state, the
 * list labels, the one video row in the media store and the streams of the saved file. ffprobe
 * confirms that the merge kept both tracks, and a final wait checks that the intermediate files
 * were removed.
 */
package app.download;

import static app.download.DownloadHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.provider.MediaStore;

import app.download2.DownloadItem;
import com.talmeria.videouget.AppHost;
import com.talmeria.videouget.MainActivity;
import com.talmeria.videouget.download.DownloadService;
import model.LinkError;

import java.io.File;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadMergeTest {

    @BeforeClass
    public static void serve() throws Exception {
        DownloadHost.serve();
        // Writes a one-second 64x64 test video and a sine tone as a DASH manifest m.mpd; the two
        // -map options put video first and audio second, which is what the ids "0" and "1" below
        // refer to.
        ffmpeg("-f", "lavfi", "-i", "testsrc=d=1:s=64x64", "-f", "lavfi", "-i", "sine=d=1", "-shortest",
                "-pix_fmt", "yuv420p", "-c:v", "libx264", "-c:a", "aac", "-map", "0", "-map", "1", "-f", "dash", "m.mpd");
    }

    @AfterClass
    public static void stop() {
        DownloadHost.stop();
    }

    // queued tasks run in turn; nothing written fails (6); video and audio formats are merged and saved
    @Test
    public void serviceFailsEmptyTaskThenMergesTwoFormats() throws Exception {
        MainActivity activity = launchWithEngine();
        AppHost.tap(activity, "Download");
        DownloadManager2 manager = DownloadManager2.getInstance();
        LinkError dash = link("m.mpd", "Dash clip");
        LinkError.Format format = dash.formats.get(0);
        // "0,1" joins the video and audio ids, so the task has to fetch both and merge them.
        format.format = "0,1";
        format.videoFormatId = "0";
        format.audioFormatId = "1";
        // Added first, so after the dash task is added it sits at index 1 and the dash task at
        // index 0.
        manager.addLinkTaskAsync(link("missing.mp4", "Missing clip"), link("", "").formats.get(0));
        manager.addLinkTaskAsync(dash, format);
        await(() -> manager.activeTasks.size() == 2);
        DownloadItem merged = manager.activeTasks.get(0);
        DownloadItem missing = manager.activeTasks.get(1);
        DownloadService service = deliver(null);

        // The service stops itself only after both queued tasks have finished, whether they
        // succeeded or failed.
        await(() -> shadowOf(service).isStoppedBySelf());
        assertEquals(6, missing.state);
        assertTrue(AppHost.texts(activity).containsAll(List.of("Missing clip", "Download failed", "Dash clip", "Completed")));
        // Success is checked on the status field, while the failure above is checked on state.
        assertEquals(3, merged.status);
        assertEquals("0", merged.videoFormatId);
        assertEquals("1", merged.audioFormatId);
        String path;
        try (Cursor c = activity.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media.DATA}, null, null, null)) {
            // Exactly one row is expected: the failed task adds nothing to the media store.
            assertEquals(1, c.getCount());
            c.moveToFirst();
            path = c.getString(0);
        }
        // With csv=p=0, ffprobe prints one bare codec type per stream, so a correct merge prints
        // video and then audio.
        Process probe = new ProcessBuilder("/usr/bin/ffprobe", "-v", "error", "-show_entries", "stream=codec_type",
                "-of", "csv=p=0", path).start();
        String streams = new String(probe.getInputStream().readAllBytes()).trim();
        assertEquals("video\naudio", streams);
        await(() -> !new File(merged.getTempPath()).exists() && !new File(merged.getRawPath()).exists());
    }
}
