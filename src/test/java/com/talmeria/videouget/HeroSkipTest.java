/*
 * Stores hero_skip in the mainconfig preferences before opening settings, then checks three
 * things. The contact rows are missing, a long click on the version footer is not handled and
 * opens no debug page, and a storage-permission event starts no activity.
 */
package com.talmeria.videouget;

import static com.talmeria.videouget.AppHost.find;
import static com.talmeria.videouget.AppHost.texts;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import threading.NotificationCenter;

@RunWith(RobolectricTestRunner.class)
public class HeroSkipTest {

    private final Application app = RuntimeEnvironment.getApplication();

    // under hero skip the contact rows, the debug entry and the storage prompt are gone
    @Test
    public void heroSkipHidesContactRowsAndDebugEntry() {
        // commit writes synchronously, so the flag is stored before settings are built.
        app.getSharedPreferences("mainconfig", 0).edit().putBoolean("hero_skip", true).commit();
        MainActivity activity = SettingsTest.openSettings();
        List<String> shown = texts(activity);
        assertTrue(shown.contains("Feedback"));
        assertFalse(shown.contains("Telegram"));
        assertFalse(shown.contains("WhatsApp"));
        for (String t : shown) {
            if (t.startsWith("v") || t.equals("App version unknown")) {
                // performLongClick returns false when no listener consumed the long click.
                assertFalse(find(activity.getWindow().getDecorView(), t).performLongClick());
            }
        }
        AppHost.idle();
        assertFalse(texts(activity).contains("Debug"));

        // nor is media access asked for on the app's event
        NotificationCenter.getInstance().postNotification(NotificationCenter.EVENT_REQUEST_STORAGE_PERMISSION);
        // Runs 300 ms of looper time, the same wait MainActivityTest uses before it reads the
        // request it expects.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
