/*
 * Stores Arabic as the language before a launcher start. Checks that the first escaped tab label
 * lies right of the second, using LanguageTest.x for horizontal window positions.
 */
package com.talmeria.videouget;

import static com.talmeria.videouget.LanguageTest.x;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.core.AppPrefs;

@RunWith(RobolectricTestRunner.class)
public class ArabicStartTest {

    // A6, H6: a cold start with Arabic saved runs the tabs right to left, as a switch to it does
    @Test
    public void coldStartInArabicRunsTheTabsRightToLeft() {
        AppPrefs.putString2("language", "ar");
        MainActivity activity = AppHost.launch(null);
        assertTrue(x(activity, "\u0627\u0644\u0631\u0626\u064a\u0633\u064a\u0629")
                > x(activity, "\u0645\u0648\u0633\u064a\u0642\u0649"));
    }
}
