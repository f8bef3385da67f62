/*
 * Drives the download sheet and the task list through real downloads against DownloadHost's
 * loopback server, which starts once for the class and stops after it. The long test follows one
 * task through its life. The sheet builds a DownloadItem, deliver runs the started service
 * intents, the media store gains the file, and a scan links the task. The task menu then adds an
 * MP3 conversion, and deleting the gallery row makes a later scan change the task's status. Each
 * wait uses DownloadHost.await, which also drains the database queue so the state read next is
 * settled.
 */
package app.download;

import static app.download.DownloadHost.*;
import static com.talmeria.videouget.AppHost.find;
import static com.talmeria.videouget.AppHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import app.playlist.MediaLibrary;
import com.talmeria.videouget.video.VideoViewer;
import java.util.List;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContentUris;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;

import app.core.DatabaseHolder;
import app.download2.DownloadItem;
import com.talmeria.videouget.AppHost;
import com.talmeria.videouget.MainActivity;
import com.talmeria.videouget.MyApp;
import model.LinkError;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadFlowTest {

    @BeforeClass
    public static void serve() throws Exception {
        DownloadHost.serve();
    }

    @AfterClass
    public static void stop() {
        DownloadHost.stop();
    }

    // the button of a sheet for a video without formats starts nothing
    @Test
    public void sheetWithoutFormatsStartsNothing() {
        MainActivity activity = AppHost.launch(null);
        // A bare LinkError has no formats, so the sheet has nothing to start and must stay open
        // after the tap.
        Dialog sheet = activity.showDialog(new DownloadDialog(activity, new LinkError()));
        idle();
        tapIn(sheet, "Free download");
        assertTrue(sheet.isShowing());
    }

    // choose a format, rename, download; the file lands in the media store
    @Test
    public void formatSheetDownloadsRenamedVideoIntoGallery() throws Exception {
        MainActivity activity = launchWithEngine();
        LinkError info = link("clip.mp4", "clip");
        // Counts down from 1 and inserts at index 0, so the list ends as type 0, type 1, then the
        // link's own mp4 format. Type 0 gets height 720 × (1 − 0) = 720 and type 1 gets 0.
        for (int type = 1; type >= 0; type--) {
            LinkError.Format format = new LinkError.Format();
            format.type = type;
            format.height = 720 * (1 - type);
            format.size = 4096;
            format.format = "none";
            info.formats.add(0, format);
        }
        Dialog sheet = activity.showDialog(new DownloadDialog(activity, info));
        idle();
        View root = sheet.getWindow().getDecorView();
        assertNotNull(find(root, "clip"));
        assertNotNull(find(root, "720P"));
        assertNotNull(find(root, "-"));
        // The selected tab is recognised by the theme's primary color, and touching one tab must
        // move that color off the other.
        int selected = app.core.ThemeColors.color("primary");
        assertEquals(selected, find(root, "Video").getCurrentTextColor());
        AppHost.touch(find(root, "Music"), false);
        assertEquals(selected, find(root, "Music").getCurrentTextColor());
        assertNotEquals(selected, find(root, "Video").getCurrentTextColor());
        // Returns to Video before downloading, matching the type 0 asserted on the task below.
        AppHost.touch(find(root, "Video"), false);

        tapIn(sheet, "Rename");
        Dialog rename = ShadowDialog.getLatestDialog();
        android.widget.EditText field = (android.widget.EditText) find(rename.getWindow().getDecorView(), "clip");
        field.setText("My clip");
        tapIn(rename, "Save");
        assertNotNull(find(sheet.getWindow().getDecorView(), "My clip"));

        tapIn(sheet, "Free download");
        DownloadManager2 manager = DownloadManager2.getInstance();
        await(() -> !sheet.isShowing() && manager.activeTasks.size() == 1);
        DownloadItem task = manager.activeTasks.get(0);
        assertEquals(List.of("My clip", "mp4", 0), List.of(task.title, task.format, task.type));
        assertEquals("Download started", ShadowToast.getTextOfLatestToast());

        // Under Robolectric started services do not run on their own, so nothing downloads until
        // deliver hands the intents to a newly built service.
        deliver(null);
        await(() -> manager.pausedTasks.contains(task) || task.state == 6);
        assertEquals(3, task.status);
        // Exactly one video row, carrying the same id the task recorded, shows the finished file
        // was published and tied to the task.
        try (Cursor c = activity.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media._ID}, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(c.getLong(0), task.mediaId);
        }
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(nm).getAllNotifications().stream().anyMatch(n ->
                "Download complete".contentEquals(n.extras.getCharSequence("android.title"))
                        && "My clip".contentEquals(n.extras.getCharSequence("android.text"))));

        // the list shows it under Completed; a tap plays the working file
        AppHost.tap(activity, "Download");
        assertTrue(AppHost.texts(activity).containsAll(List.of("Completed", "My clip")));
        AppHost.touch(activity, "My clip", false);
        assertTrue(VideoViewer.getInstance().isShowing());
        assertEquals(task.getTempPath(), VideoViewer.getInstance().getCurrentMedia().filePath);
        VideoViewer.getInstance().close(false);
        idle();

        // the library scan links the task to its gallery item and drops the working file
        shadowOf(MyApp.instance).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MediaLibrary.getInstance().startVideoScan();
        await(() -> task.status == 1 && !new File(task.getTempPath()).exists());

        // the task menu converts it to MP3, saved as audio
        tapOptions(activity, "My clip");
        Dialog menu = ShadowDialog.getLatestDialog();
        assertNotNull(find(menu.getWindow().getDecorView(), "Source"));
        tapIn(menu, "Convert to MP3");
        // The conversion shows up as the single active task, and the toast confirms it was queued.
        await(() -> manager.activeTasks.size() == 1);
        assertEquals("Conversion to MP3 added", ShadowToast.getTextOfLatestToast());
        DownloadItem convert = manager.activeTasks.get(0);
        assertEquals(2, convert.type);
        // A second deliver runs the conversion intent on another new service instance.
        deliver(null);
        await(() -> convert.status == 3);
        try (Cursor c = activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID}, null, null, null)) {
            assertEquals(1, c.getCount());
        }

        // the lists are rebuilt from the database; a linked task whose gallery item is gone becomes 2
        MediaLibrary.getInstance().startAudioScan();
        await(() -> convert.status == 1);
        // Reads the repository off the main thread through supplyAsync and joins with get, then
        // picks the row by the first task's id.
        DownloadItem restored = java.util.Arrays.stream(java.util.concurrent.CompletableFuture.supplyAsync(
                () -> DatabaseHolder.getInstance().getDownloadRepository().getAll()).get())
                .filter(t -> t.id == task.id).findFirst().get();
        assertEquals(List.of("My clip", 1, task.mediaId), List.of(restored.title, restored.status, restored.mediaId));
        // Exports a second file from the media folder, and the wait for two video rows confirms it
        // landed before the task's own row is deleted.
        MediaLibrary.getInstance().exportMedia(new File(media, "clip.mp4").getPath(), 1, "Other", null, null);
        await(() -> {
            try (Cursor c = activity.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
                return c.getCount() == 2;
            }
        });
        // Deleting by the task's media id must remove exactly one row, so the scan after it finds
        // the task's gallery item gone while another video remains.
        assertEquals(1, activity.getContentResolver().delete(ContentUris.withAppendedId(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, task.mediaId), null, null));
        MediaLibrary.getInstance().startVideoScan();
        await(() -> task.status == 2);
    }

}
