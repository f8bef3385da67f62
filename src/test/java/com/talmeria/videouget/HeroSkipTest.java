package com.talmeria.videouget;

import static com.talmeria.videouget.AppHost.find;
import static com.talmeria.videouget.AppHost.tap;
import static com.talmeria.videouget.AppHost.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talmeria.videouget.skeleton.SearchToolbar;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import app.core.AppLogger;
import app.core.AppPrefs;
import hero.HeroModeManager;

@RunWith(RobolectricTestRunner.class)
public class HeroSkipTest {

    private final Application app = RuntimeEnvironment.getApplication();

    // H1, H7, I12: under hero skip the contact rows and the debug entry are gone
    @Test
    public void heroSkipHidesContactRowsAndDebugEntry() {
        app.getSharedPreferences("mainconfig", 0).edit().putBoolean("hero_skip", true).commit();
        MainActivity activity = SettingsTest.openSettings();
        List<String> shown = texts(activity);
        assertTrue(shown.contains("Feedback"));
        assertFalse(shown.contains("Telegram"));
        assertFalse(shown.contains("WhatsApp"));
        for (String t : shown) {
            if (t.startsWith("v") || t.equals("App version unknown")) {
                assertFalse(find(activity.getWindow().getDecorView(), t).performLongClick());
            }
        }
        AppHost.idle();
        assertFalse(texts(activity).contains("Debug"));
    }
}
