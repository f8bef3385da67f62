/*
 * Drives hero mode through HeroModeManager on a MainActivity built with an ActivityController, so
 * the test can send intents and step the lifecycle. Activation sets the mode and its preference,
 * adds the Tubesite tiles and posts notification 100. That notification's content intent carries
 * the openhero action, and delivering it loads the site in the page's WebView. Moving
 * hero_notify_time back by more than a day makes the next resume end the mode and reset the
 * preference to 0.
 */
package com.talmeria.videouget;

import static com.talmeria.videouget.AppHost.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.core.AppPrefs;
import hero.HeroModeManager;

@RunWith(RobolectricTestRunner.class)
public class HeroModeTest {

    /**
     * Depth-first search that returns the first WebView in child order, shown or not, or null.
     */
    static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // hero mode is off at start; on, it adds the tube tiles and posts the
    // notification whose tap opens the tube site; past its day it ends at the next resume
    @Test
    public void heroModeAddsTubeSitesNotifiesAndEndsAfterItsDay() {
        AppHost.prepare();
        // Built here rather than through AppHost.launch so the controller stays at hand for
        // newIntent and pause and resume.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        MainActivity activity = controller.get();
        AppHost.idle();
        HeroModeManager hero = HeroModeManager.getInstance();
        assertEquals(0, hero.mode);
        assertFalse(hero.shouldSkip());
        assertFalse(texts(activity).contains("Tubesite"));

        hero.activate(true);
        AppHost.idle();
        assertEquals(1, AppPrefs.getInt2("hero_mode"));
        assertTrue(texts(activity).toString(), texts(activity).containsAll(java.util.List.of("Tubesite", "Tubesite Music")));

        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(100);
        assertEquals("Message", nm.getNotificationChannel(n.getChannelId()).getName().toString());
        assertTrue(n.extras.getCharSequence(Notification.EXTRA_TITLE).toString().contains("Tubesite"));
        assertEquals("Tap to view", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The intent saved in the pending intent is what the system would deliver when the
        // notification is tapped.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("com.talmeria.videouget.openhero", open.getAction());

        // Delivered through newIntent, as a tap reaches the running activity.
        controller.newIntent(open);
        AppHost.idle();
        assertEquals("https://www.tubesite.com/",
                shadowOf(webView(activity.getWindow().getDecorView())).getLastLoadedUrl());

        // nothing due: a resume keeps the mode; a day later the next resume ends it
        controller.pause().resume();
        assertEquals(1, hero.mode);
        // Sets the time 25 hours back in milliseconds, past the mode's one day.
        AppPrefs.putLong2("hero_notify_time", System.currentTimeMillis() - 25 * 60 * 60 * 1000L);
        controller.pause().resume();
        assertEquals(0, hero.mode);
        assertEquals(0, AppPrefs.getInt2("hero_mode"));
    }
}
