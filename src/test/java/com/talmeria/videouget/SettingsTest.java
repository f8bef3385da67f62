/*
 * Opens the settings screen through the Video tab's toolbar control and the popup it shows. Rows
 * are then tapped, and the intents they start are read back in order from the shadow application.
 * The popup lives in its own window, so the tap helper searches every root view that the shadow
 * window manager holds, newest first. A second test checks that the logger's install id is
 * generated once, has 36 characters, and is stored under the "uuid" preference.
 */
package com.talmeria.videouget;

import static com.talmeria.videouget.AppHost.find;
import static com.talmeria.videouget.AppHost.tap;
import static com.talmeria.videouget.AppHost.texts;
import static com.talmeria.videouget.AppHost.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talmeria.videouget.skeleton.SearchToolbar;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import app.core.AppLogger;
import app.core.AppPrefs;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Video tab, its ⋮ menu, then "Settings" in the menu's popup. */
    static MainActivity openSettings() {
        MainActivity activity = AppHost.launch(null);
        tap(activity, "Video");
        // The last shown SearchToolbar in tree order is the control that opens the menu. If none
        // is shown, the click below throws a NullPointerException.
        SearchToolbar more = null;
        for (View v : all(activity.getWindow().getDecorView())) {
            if (v instanceof SearchToolbar && v.isShown()) {
                more = (SearchToolbar) v;
            }
        }
        more.performClick();
        tapAnyWindow(activity, "Settings");
        // Drains every activity intent started so far, so next() later returns only the intents
        // that the row taps start.
        while (shadowOf(activity.getApplication()).getNextStartedActivity() != null) {
            // the Video tab's own storage request
        }
        return activity;
    }

    /**
     * Roots are searched from the most recently added, so a popup wins over the same text in the
     * window beneath it. A match climbs to its nearest clickable ancestor and stops at the root if
     * there is none. An AssertionError names text that no window shows.
     */
    static void tapAnyWindow(MainActivity activity, String text) {
        ShadowWindowManagerImpl wm = Shadow.extract(activity.getWindowManager());
        List<View> roots = wm.getViews();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View view = find(roots.get(i), text);
            if (view != null) {
                while (!view.isClickable() && view.getParent() instanceof View) {
                    view = (View) view.getParent();
                }
                view.performClick();
                AppHost.idle();
                return;
            }
        }
        throw new AssertionError("not shown: " + text);
    }

    /**
     * Joins the texts of all TextViews under root with no separator, whether or not they are
     * shown.
     */
    static String allText(View root) {
        StringBuilder text = new StringBuilder();
        for (View v : all(root)) {
            if (v instanceof TextView) {
                text.append(((TextView) v).getText());
            }
        }
        return text.toString();
    }

    /**
     * Returns root and all its descendants in preorder, regardless of visibility.
     */
    private static List<View> all(View view) {
        List<View> list = new java.util.ArrayList<>();
        list.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                list.addAll(all(((ViewGroup) view).getChildAt(i)));
            }
        }
        return list;
    }

    /**
     * Each call removes one intent from the started queue, so each row tap must be followed by
     * exactly one read.
     */
    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    // the settings rows and the outside apps they open
    @Test
    public void settingsRowsOpenFeedbackContactAndPolicy() {
        MainActivity activity = openSettings();
        List<String> shown = texts(activity);
        assertTrue(shown.toString(), shown.containsAll(List.of("Settings", "Feedback", "Telegram", "WhatsApp",
                "Privacy Policy", "Language")));
        // The version row shows either a text beginning with "v" or the fallback "App version
        // unknown".
        assertTrue(shown.toString(), shown.stream().anyMatch(t -> t.startsWith("v") || t.equals("App version unknown")));

        touch(activity, "Feedback", false);
        Intent mail = next();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        touch(activity, "Telegram", false);
        assertEquals("tg://resolve?domain=example_support", next().getData().toString());
        touch(activity, "WhatsApp", false);
        assertTrue(next().getData().toString().contains("+10000000000"));
        touch(activity, "Privacy Policy", false);
        Intent policy = next();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertEquals("https://policy.example/privacy", policy.getDataString());

        // no app for the link: nothing opens, nothing crashes
        shadowOf(app).checkActivities(true);
        touch(activity, "Feedback", false);
        touch(activity, "Telegram", false);
        assertTrue(texts(activity).contains("Privacy Policy"));
    }

    // the install id is random once, then kept
    @Test
    public void installIdIsMadeOnceAndKept() {
        String uuid = AppLogger.getInstance().getUuid();
        // 36 characters is the length of a UUID string in its hyphenated form. Repeated calls and
        // the stored preference must all return that same value.
        assertEquals(36, uuid.length());
        assertEquals(uuid, AppLogger.getInstance().getUuid());
        assertEquals(uuid, AppPrefs.getString2("uuid"));
    }
}
