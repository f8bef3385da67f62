/*
 * Opens the debug page by long-pressing the version footer in settings, then checks three of its
 * entries. Support YTB turns hero mode on and posts notification 100. UUID copies the logger's id
 * to the clipboard with a toast. Local File shows a dialog that lists files under the files
 * directory. The marker file exists only while that entry is touched, so the check proves the list
 * is read from disk at that moment.
 */
package com.talmeria.videouget;

import static com.talmeria.videouget.AppHost.find;
import static com.talmeria.videouget.AppHost.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.core.AppLogger;
import app.core.AppPrefs;
import hero.HeroModeManager;

@RunWith(RobolectricTestRunner.class)
public class DebugPageTest {

    private final Application app = RuntimeEnvironment.getApplication();

    // the debug page from the version footer
    @Test
    public void debugPageTurnsHeroOnCopiesIdAndListsFiles() throws Exception {
        MainActivity activity = SettingsTest.openSettings();
        TextView footer = null;
        // Takes the last shown text that starts with v, or the unknown-version text, as the
        // footer; with no match footer stays null and the long click throws.
        for (String t : texts(activity)) {
            if (t.startsWith("v") || t.equals("App version unknown")) {
                footer = find(activity.getWindow().getDecorView(), t);
            }
        }
        footer.performLongClick();
        AppHost.idle();
        assertTrue(texts(activity).containsAll(List.of("Debug", "Feature", "General", "Support YTB", "UUID",
                "Local File", "Reset1", "Reset2")));

        assertEquals(0, HeroModeManager.getInstance().mode);
        AppHost.touch(activity, "Support YTB", false);
        assertEquals(1, HeroModeManager.getInstance().mode);
        assertEquals(1, AppPrefs.getInt2("hero_mode"));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(nm).getNotification(100));
        // A second touch leaves the mode at 1, so the entry only turns hero mode on, never off.
        AppHost.touch(activity, "Support YTB", false);
        assertEquals(1, HeroModeManager.getInstance().mode);

        String uuid = AppLogger.getInstance().getUuid();
        assertTrue(texts(activity).contains(uuid));
        AppHost.touch(activity, "UUID", false);
        assertEquals("Copied", ShadowToast.getTextOfLatestToast());
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(uuid, clip.getPrimaryClip().getItemAt(0).getText().toString());

        File marker = new File(AppHost.FILES, "home/debug-page-test.txt");
        marker.createNewFile();
        AppHost.touch(activity, "Local File", false);
        // Deleted before the check, so the listing must have been built when the entry was
        // touched.
        marker.delete();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        String listed = SettingsTest.allText(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // Requiring the newline after the path keeps a longer file name that starts with the same
        // path from matching.
        assertTrue(listed, listed.contains(marker.getPath() + "\n"));
    }
}
