/*
 * Drives the download list end to end against the local test host started once per class. A slow
 * link is queued through the shared DownloadManager2, and the DownloadService returned by the
 * first deliver call is passed back into every later deliver call, so each step reaches the same
 * running service. Each row tap and each menu choice is followed by a deliver and then an await on
 * the task's state, because the state changes only after the service has handled the command. The
 * queued task is paused and left in place, so the final check sees it as the only task left.
 */
package app.download;

import static app.download.DownloadHost.*;
import static com.talmeria.videouget.AppHost.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.os.Looper;
import java.time.Duration;
import java.util.List;

import app.download2.DownloadItem;
import com.talmeria.videouget.AppHost;
import com.talmeria.videouget.MainActivity;
import com.talmeria.videouget.download.DownloadService;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DownloadListTest {

    @BeforeClass
    public static void serve() throws Exception {
        DownloadHost.serve();
    }

    @AfterClass
    public static void stop() {
        DownloadHost.stop();
    }

    /** A finger's tap, 500 ms after the last one so that two taps are not a double tap. */
    private static void tapRow(MainActivity activity, String text) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        AppHost.touch(activity, text, false);
    }

    // the list shows a running task; a tap pauses and resumes it; the menu deletes it
    @Test
    public void listPausesResumesAndDeletesARunningTask() throws Exception {
        MainActivity activity = launchWithEngine();
        AppHost.tap(activity, "Download");
        assertTrue(AppHost.texts(activity).contains("How to download"));
        DownloadManager2 manager = DownloadManager2.getInstance();
        // The format is taken from a second, separately built link, and the add is asynchronous,
        // so the next line waits for the task to appear in activeTasks before reading it.
        manager.addLinkTaskAsync(link("slow/clip.mp4", "Slow clip"), link("", "").formats.get(0));
        await(() -> manager.activeTasks.size() == 1);
        DownloadItem task = manager.activeTasks.get(0);
        // Passing null makes deliver produce the service; the same instance is handed back on
        // every later call.
        DownloadService service = deliver(null);
        // State 4 is the state in which the list shows "Downloading", as the next assertion
        // checks.
        await(() -> task.state == 4);
        assertTrue(AppHost.texts(activity).containsAll(List.of("Downloading", "Slow clip")));
        Notification progress = shadowOf(service).getLastForegroundNotification();
        assertEquals("Slow clip", progress.extras.getCharSequence("android.title").toString());
        // The foreground notification carries the task title and is posted under id 1000.
        assertEquals(1000, shadowOf(service).getLastForegroundNotificationId());

        tapRow(activity, "Slow clip");
        // Without this delivery the pause command never reaches the service, and the await on
        // state 0 would time out.
        deliver(service);
        await(() -> task.state == 0);
        assertTrue(AppHost.texts(activity).contains("Paused"));
        tapRow(activity, "Slow clip");
        deliver(service);
        await(() -> task.state == 4);
        // a waiting task is taken out of the queue and paused
        manager.addLinkTaskAsync(link("clip.mp4", "Queued clip"), link("", "").formats.get(0));
        await(() -> manager.activeTasks.size() == 2);
        // Index 0 holds the newer task: activeTasks puts the latest addition first.
        DownloadItem queued = manager.activeTasks.get(0);
        deliver(service);
        // Read straight after the delivery with no await: while the slow clip runs, the new task
        // stays in waiting state 1.
        assertEquals(1, queued.state);
        tapRow(activity, "Queued clip");
        deliver(service);
        // No await is needed here: pausing a waiting task is finished by the time the delivery
        // returns.
        assertEquals(0, queued.state);

        tapOptions(activity, "Slow clip");
        tapIn(ShadowDialog.getLatestDialog(), "Delete");
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertNotNull(find(confirm.getWindow().getDecorView(), "Delete this download?"));
        // The confirmation dialog's button has the same "Delete" label as the menu item that
        // opened it.
        tapIn(confirm, "Delete");
        deliver(service);
        // The service stops itself once the deleted task is gone, because the only task left is
        // paused.
        await(() -> !manager.activeTasks.contains(task) && shadowOf(service).isStoppedBySelf());
        // Files under FILES/home are matched by the task uuid in their names; the wait ends once
        // none remain.
        await(() -> AppHost.FILES.toPath().resolve("home").toFile().list((d, n) -> n.contains(task.uuid)).length == 0);
        // The queued task was paused before it ran, so it never wrote a file.
        assertEquals(0, AppHost.FILES.toPath().resolve("home").toFile().list((d, n) -> n.contains(queued.uuid)).length);
        assertEquals(List.of(queued), manager.activeTasks);
    }
}
