package app.download3;

import static app.download.DownloadHost.tapIn;
import static com.talmeria.videouget.AppHost.find;
import static com.talmeria.videouget.AppHost.idle;
import static com.talmeria.videouget.AppHost.tap;
import static com.talmeria.videouget.AppHost.texts;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.talmeria.videouget.AppHost;
import com.talmeria.videouget.MainActivity;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import threading.NotificationCenter;

@RunWith(RobolectricTestRunner.class)
public class DownloadHelpTest {

    // C16, C17, C18, C19: help sheet once, walkthrough pages, "How to download" on Home and in the list, site help page
    @Test
    public void helpSheetWalkthroughAndSiteHelp() {
        MainActivity activity = AppHost.launch(null);
        tap(activity, "How to download");
        assertTrue(texts(activity).contains("Visit a website and play a video"));
        tap(activity, "Next");
        tap(activity, "Next");
        assertTrue(texts(activity).containsAll(List.of("Disclaimer", "OK")));
        tap(activity, "OK");
        assertFalse(texts(activity).contains("Disclaimer"));

        NotificationCenter.getInstance().postNotificationName(NotificationCenter.EVENT_SHOW_DOWNLOAD_HELP);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        assertNotNull(find(sheet.getWindow().getDecorView(), "Open a video in the browser, then tap the download button."));
        tapIn(sheet, "View");
        assertFalse(sheet.isShowing());
        assertTrue(texts(activity).contains("Visit a website and play a video"));
        NotificationCenter.getInstance().postNotificationName(NotificationCenter.EVENT_SHOW_DOWNLOAD_HELP);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertSame(sheet, ShadowDialog.getLatestDialog());
        activity.onBackPressed();
        idle();

        AppHost.touch(activity, "TikTok", false);
        assertTrue(texts(activity).containsAll(List.of("Open TikTok", "Paste link")));
        activity.onBackPressed();
        idle();
        tap(activity, "Download");
        tap(activity, "How to download");
        assertTrue(texts(activity).contains("Visit a website and play a video"));
    }
}
