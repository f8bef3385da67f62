/*
 * Checks that the Download tab's task list refreshes after another list has covered it. The test
 * adds a real link task through DownloadManager2 and posts EVENT_DOWNLOAD_STARTED so the app
 * pushes a list. Back presses then uncover the original list, whose texts must match
 * manager.activeTasks each time.
 */
package app.download;

import static app.download.DownloadHost.await;
import static app.download.DownloadHost.link;
import static app.download.DownloadHost.tapIn;
import static app.download.DownloadHost.tapOptions;
import static com.talmeria.videouget.AppHost.idle;
import static com.talmeria.videouget.AppHost.tap;
import static com.talmeria.videouget.AppHost.texts;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talmeria.videouget.AppHost;
import com.talmeria.videouget.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import threading.NotificationCenter;

@RunWith(RobolectricTestRunner.class)
public class CoveredListTest {

    // a list that another list covered shows the current tasks when it shows again
    @Test
    public void coveredListShowsTheCurrentTasksAgain() throws Exception {
        MainActivity activity = AppHost.launch(null);
        tap(activity, "Download");
        assertTrue(texts(activity).contains("How to download"));
        DownloadManager2 manager = DownloadManager2.getInstance();
        // a download start pushes a list over the Download tab
        NotificationCenter.getInstance().postNotification(NotificationCenter.EVENT_DOWNLOAD_STARTED, 1);
        // The format comes from a second, throwaway link, since link always carries one mp4 format
        // at index 0.
        manager.addLinkTaskAsync(link("a.mp4", "Clip"), link("", "").formats.get(0));
        await(() -> manager.activeTasks.size() == 1);
        // Back removes the pushed list, so the tab's own list shows again and must include the
        // task added while it was covered.
        activity.onBackPressed();
        idle();
        assertTrue(texts(activity).toString(), texts(activity).contains("Clip"));

        NotificationCenter.getInstance().postNotification(NotificationCenter.EVENT_DOWNLOAD_STARTED, 1);
        idle();
        tapOptions(activity, "Clip");
        tapIn(ShadowDialog.getLatestDialog(), "Delete");
        // The second tap goes to whatever dialog the first one opened, so deleting takes two
        // steps.
        tapIn(ShadowDialog.getLatestDialog(), "Delete");
        await(() -> manager.activeTasks.isEmpty());
        activity.onBackPressed();
        idle();
        // Once the task is gone, the uncovered list must drop its row and show the empty-state
        // hint again.
        assertFalse(texts(activity).toString(), texts(activity).contains("Clip"));
        assertTrue(texts(activity).contains("How to download"));
    }
}
