/*
 * Picks languages from the settings language list and checks four things. The choice is stored,
 * the shown texts switch to that language, a configuration change keeps the resources in it, and
 * Arabic puts the main tabs right to left. x returns a text's horizontal window position for that
 * last comparison.
 */
package com.talmeria.videouget;

import static com.talmeria.videouget.AppHost.find;
import static com.talmeria.videouget.AppHost.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.AppPrefs;

@RunWith(RobolectricTestRunner.class)
public class LanguageTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Fails with a NullPointerException when no shown view carries the text.
     */
    static int x(MainActivity activity, String text) {
        int[] xy = new int[2];
        find(activity.getWindow().getDecorView(), text).getLocationInWindow(xy);
        return xy[0];
    }

    // pick a language; the app's screens come back in it, RTL for Arabic, and it stays
    @Test
    public void languageChoiceRebuildsScreensAndIsKept() {
        MainActivity activity = SettingsTest.openSettings();
        AppHost.touch(activity, "Language", false);
        List<String> shown = texts(activity);
        int english = shown.indexOf("English");
        // English must be present, and the list must run English, then Arabic, then Spanish.
        assertTrue(shown.toString(), english >= 0 && english < shown.indexOf("Arabic")
                && shown.indexOf("Arabic") < shown.indexOf("Spanish"));

        AppHost.touch(activity, "Spanish", false);
        assertEquals("es", AppPrefs.getString2("language"));
        shown = texts(activity);
        // Once Spanish is chosen, the list is no longer showing both language names.
        assertFalse(shown.toString(), shown.contains("Spanish") && shown.contains("Arabic"));
        assertTrue(shown.toString(), shown.contains("Ajustes") || shown.contains("Inicio"));

        // A configuration copied from the current one must not bring the old locale back.
        activity.onConfigurationChanged(new android.content.res.Configuration(app.getResources().getConfiguration()));
        assertEquals("Ajustes", activity.getString(R.string.Settings));

        AppHost.touch(activity, "Idioma", false);
        AppHost.touch(activity, "Arabic", false);
        assertEquals("ar", AppPrefs.getString2("language"));
        // back on the main screen the tabs run right to left
        while (find(activity.getWindow().getDecorView(), "\u0645\u0648\u0633\u064a\u0642\u0649") == null) {
            activity.onBackPressed();
            AppHost.idle();
        }
        // Right to left places the first label to the right of the second.
        assertTrue(x(activity, "\u0627\u0644\u0631\u0626\u064a\u0633\u064a\u0629")
                > x(activity, "\u0645\u0648\u0633\u064a\u0642\u0649"));
    }
}
