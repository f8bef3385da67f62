/*
 * Walks through the help shown on first launch and afterwards. The "show_download_help" flag is
 * cleared before launch, so the help sheet appears. Closing the sheet sets the flag again, so the
 * sheet shows once, and it also asks for a permission. Next comes the three-page walkthrough that
 * ends in a Disclaimer, then a site's help page, and last the "How to download" entry on the
 * Download tab, all driven through AppHost taps on visible text.
 */
package app.download3;

import static com.talmeria.videouget.AppHost.find;
import static com.talmeria.videouget.AppHost.idle;
import static com.talmeria.videouget.AppHost.tap;
import static com.talmeria.videouget.AppHost.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.talmeria.videouget.AppHost;
import com.talmeria.videouget.MainActivity;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.core.AppPrefs;

@RunWith(RobolectricTestRunner.class)
public class DownloadHelpTest {

    // the first-run help sheet once, its close asking for media access; walkthrough pages,
    // "How to download" on Home and in the list, site help page
    @Test
    public void helpSheetWalkthroughAndSiteHelp() {
        AppHost.prepare();
        AppPrefs.putBoolean2("show_download_help", false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // Runs one second of posted main-thread work so the sheet created during launch is showing
        // before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        assertNotNull(find(sheet.getWindow().getDecorView(), "Open a video in the browser, then tap the download button."));
        assertNotNull(find(sheet.getWindow().getDecorView(), "View"));
        sheet.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(sheet.isShowing());
        // Closing the sheet with back requests a permission under request code 4.
        assertEquals(4, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertTrue(AppPrefs.getBoolean2("show_download_help"));

        tap(activity, "How to download");
        assertTrue(texts(activity).contains("Visit a website and play a video"));
        // Two Next taps pass the first two walkthrough pages and reach the third, which carries
        // the Disclaimer and its OK button.
        tap(activity, "Next");
        tap(activity, "Next");
        assertTrue(texts(activity).containsAll(List.of("Disclaimer", "OK")));
        tap(activity, "OK");
        assertFalse(texts(activity).contains("Disclaimer"));

        // Touching a site's row opens its help page with an Open button for that site and a Paste
        // link option.
        AppHost.touch(activity, "TikTok", false);
        assertTrue(texts(activity).containsAll(List.of("Open TikTok", "Paste link")));
        // Back returns to Home so the same help can be reached again from the Download tab.
        activity.onBackPressed();
        idle();
        tap(activity, "Download");
        tap(activity, "How to download");
        assertTrue(texts(activity).contains("Visit a website and play a video"));
    }
}
