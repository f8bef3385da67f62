/*
 * Checks the count badge on the Download tab by drawing the tab into an offscreen bitmap and
 * reading the ShadowCanvas history. badge treats any drawn round rectangle as a present badge and
 * returns the last text drawn. It therefore relies on the badge text being the final text the tab
 * paints.
 */
package app.download;

import static app.download.DownloadHost.await;
import static app.download.DownloadHost.link;
import static com.talmeria.videouget.AppHost.find;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.talmeria.videouget.AppHost;
import com.talmeria.videouget.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;

@RunWith(RobolectricTestRunner.class)
public class DownloadBadgeTest {

    /** Draws the Download tab and returns what its badge drew: "" for none, else its text. */
    private static String badge(View tab) {
        AppHost.idle();
        // The bitmap takes the tab's laid-out size, so idle must run first for layout to settle,
        // because a zero width or height makes createBitmap throw.
        Canvas canvas = new Canvas(Bitmap.createBitmap(tab.getWidth(), tab.getHeight(), Bitmap.Config.ARGB_8888));
        tab.draw(canvas);
        ShadowCanvas shadow = shadowOf(canvas);
        if (shadow.getRoundRectPaintHistoryCount() == 0) {
            return "";
        }
        return shadow.getDrawnTextEvent(shadow.getTextHistoryCount() - 1).text;
    }

    // the Download tab's badge counts active tasks, "…" from ten
    @Test
    public void downloadTabBadgeCountsActiveTasks() throws Exception {
        MainActivity activity = AppHost.launch(null);
        DownloadManager2 manager = DownloadManager2.getInstance();
        View tab = (View) find(activity.getWindow().getDecorView(), "Download").getParent();
        assertEquals("", badge(tab));
        manager.addLinkTaskAsync(link("a.mp4", "a"), link("", "").formats.get(0));
        await(() -> manager.activeTasks.size() == 1);
        assertEquals("1", badge(tab));
        // Nine more tasks bring the count from 1 to 10, the first count that shows as an ellipsis
        // rather than a number.
        for (int i = 0; i < 9; i++) {
            manager.addLinkTaskAsync(link("a.mp4", "a" + i), link("", "").formats.get(0));
        }
        await(() -> manager.activeTasks.size() == 10);
        assertEquals("…", badge(tab));
    }
}
