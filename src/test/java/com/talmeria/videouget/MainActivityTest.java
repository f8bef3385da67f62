/*
 * Exercises MainActivity from start to finish: cold start and tabs, intent handling across
 * recreation, URL extraction from shares and the link dialog, and the media-permission request. It
 * also covers the rate sheet, system bar flags, the review callback, and resume and leave tasks.
 * The helpers add to AppHost. start keeps the ActivityController so tests can recreate the
 * activity, send intents and step the lifecycle, and views collects shown views of a type.
 * spinnerShown treats any shown ZalbeRo as the analysis running, and click clicks a dialog text
 * through its nearest clickable ancestor.
 */
package com.talmeria.videouget;

import static com.talmeria.videouget.AppHost.tap;
import static com.talmeria.videouget.AppHost.texts;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.text.SpannableString;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import app.core.AppPrefs;
import app.core.ThemeColors;
import app.zalbero.ZalbeRo;
import review.ReviewManager;
import threading.NotificationCenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void coldStartShowsHomeWithTabsAndEachTabOpens() {
        MainActivity activity = AppHost.launch(null);
        assertTrue(texts(activity).containsAll(List.of("Home", "Download", "Video", "Music", "Search or type a URL")));

        tap(activity, "Video");
        // Without media permission, the Video tab shows its prompt in place of the home page.
        assertTrue(texts(activity).contains("Allow storage access to see your videos"));
        assertFalse(texts(activity).contains("Search or type a URL"));
        tap(activity, "Music");
        assertTrue(texts(activity).containsAll(List.of("Songs", "Playlists", "Albums", "Artists")));
        tap(activity, "Download");
        assertTrue(texts(activity).contains("How to download"));
        assertFalse(texts(activity).contains("Songs"));
        tap(activity, "Home");
        assertTrue(texts(activity).contains("Search or type a URL"));
    }

    /**
     * Like AppHost.launch, but returns the controller for recreate, newIntent and lifecycle steps.
     */
    private static ActivityController<MainActivity> start(Intent intent) {
        AppHost.prepare();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        AppHost.idle();
        return controller;
    }

    private static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        // The root counts only when shown, but its children are still searched; children of a
        // hidden view are not shown either, so they add nothing.
        if (type.isInstance(root) && root.isShown()) {
            found.add(type.cast(root));
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((android.view.ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    private static boolean spinnerShown(MainActivity activity) {
        return !views(activity.getWindow().getDecorView(), ZalbeRo.class).isEmpty();
    }

    private static void click(Dialog dialog, String text) {
        View view = AppHost.find(dialog.getWindow().getDecorView(), text);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        AppHost.idle();
    }

    // the download list opens from its notification, once; a re-created activity
    // keeps its stack and does not run the intent again; back pops, and at the root the app stays
    @Test
    public void openDownloadsKeepsStackOnRecreateAndBackStopsAtRoot() {
        Intent openDownloads = new Intent("com.talmeria.videouget.opendownload");
        ActivityController<MainActivity> controller = start(openDownloads);
        // Only the download page's two texts are shown, in this order.
        assertEquals(List.of("How to download", "Download"), texts(controller.get()));
        // Recreating must restore the same page without running the intent a second time.
        controller.recreate();
        AppHost.idle();
        assertEquals(List.of("How to download", "Download"), texts(controller.get()));

        // Back pops to the home page, and a later recreate keeps it there.
        controller.get().onBackPressed();
        AppHost.idle();
        assertTrue(texts(controller.get()).contains("Search or type a URL"));
        controller.recreate();
        AppHost.idle();
        assertTrue(texts(controller.get()).contains("Search or type a URL"));
        // Back at the root leaves the activity running instead of finishing it.
        controller.get().onBackPressed();
        AppHost.idle();
        assertFalse(controller.get().isFinishing());
        assertTrue(texts(controller.get()).contains("Search or type a URL"));

        tap(controller.get(), "Download");
        // With the Download tab already selected, the same intent opens the list with the tab bar
        // still shown.
        controller.newIntent(openDownloads);
        AppHost.idle();
        assertTrue(texts(controller.get()).containsAll(List.of("How to download", "Home", "Video", "Music")));
    }

    // a shared text or the link dialog hands its first URL on to the
    // analysis (spinner button); no URL, a replayed share or Cancel starts nothing
    @Test
    public void sharedTextAndLinkDialogStartTheAnalysisOfTheFirstUrl() {
        // Plain text with no URL in it starts nothing.
        Intent noUrl = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "no link here");
        ActivityController<MainActivity> controller = start(noUrl);
        MainActivity activity = controller.get();
        assertFalse(spinnerShown(activity));
        // Marked as launched from history, the share counts as replayed and is ignored, even
        // though it holds a URL.
        controller.newIntent(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "see http://127.0.0.1:9/a.mp4")
                .addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY));
        assertFalse(spinnerShown(activity));
        // The text may be a spanned CharSequence, and the URL is found among the words around it.
        controller.newIntent(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, new SpannableString("see http://127.0.0.1:9/a.mp4 now")));
        assertTrue(spinnerShown(activity));

        AppHost.touch(activity, "Link", false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        EditText field = views(dialog.getWindow().getDecorView(), EditText.class).get(0);
        // Text with no URL keeps the dialog open and shows the error.
        field.setText("nothing to fetch");
        click(dialog, "Start download");
        assertTrue(dialog.isShowing());
        assertTrue(AppHost.find(dialog.getWindow().getDecorView(), "The link is not valid").isShown());
        // The spaces and words around the URL are dropped, so only the URL is stored as
        // last_copy_link.
        field.setText("  fetch https://127.0.0.1:9/b.mp4 please ");
        click(dialog, "Start download");
        assertFalse(dialog.isShowing());
        assertEquals("https://127.0.0.1:9/b.mp4", AppPrefs.getString2("last_copy_link"));
        assertTrue(spinnerShown(activity));

        activity.showBlankLinkDialog();
        Dialog blank = ShadowDialog.getLatestDialog();
        click(blank, "Cancel");
        assertFalse(blank.isShowing());

        // Showing a second dialog dismisses the first. showDialog returns the dialog it was given,
        // and null when given null.
        Dialog first = activity.showDialog(new Dialog(activity));
        Dialog second = new Dialog(activity);
        assertSame(second, activity.showDialog(second));
        assertFalse(first.isShowing());
        assertTrue(second.isShowing());
        assertNull(activity.showDialog(null));
    }

    // media access is asked with code 4 (Video tab, event); granted, the scans fill the
    // Video tab
    @Test
    public void mediaAccessRequestAndGrantFillTheVideoTab() throws Exception {
        ActivityController<MainActivity> controller = start(null);
        MainActivity activity = controller.get();
        NotificationCenter.getInstance().postNotification(NotificationCenter.EVENT_REQUEST_STORAGE_PERMISSION);
        // 300 ms of looper time lets the request go out before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(4, request.requestCode);

        tap(activity, "Video");
        assertTrue(texts(activity).contains("Allow storage access to see your videos"));
        // the system's prompt pauses the app; the result comes before it resumes
        controller.pause();
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(4, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        controller.resume();
        // Polls up to 50 times, about 5 s of real sleep plus 5 s of looper time, because the scans
        // finish off the main looper.
        for (int i = 0; i < 50 && !texts(activity).contains("No videos yet"); i++) {
            Thread.sleep(100);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(texts(activity).toString(), texts(activity).contains("No videos yet"));
    }

    // the rate sheet after the third download: five stars open the store, fewer the feedback mail
    @Test
    public void rateSheetSendsFiveStarsToTheStoreAndOthersToFeedback() {
        MainActivity activity = AppHost.launch(null);
        // Runs the sheet twice: once rating five stars, once rating two.
        for (int stars : new int[]{5, 2}) {
            NotificationCenter.getInstance().postNotification(NotificationCenter.SHOW_RATE_DIALOG);
            AppHost.idle();
            Dialog sheet = ShadowDialog.getLatestDialog();
            View root = sheet.getWindow().getDecorView();
            assertTrue(AppHost.find(root, "Rate VideoUGet") != null);
            List<ImageView> starViews = new ArrayList<>();
            for (ImageView view : views(root, ImageView.class)) {
                if (view.hasOnClickListeners()) {
                    starViews.add(view);
                }
            }
            if (stars == 5) {
                // the button waits for a star
                assertFalse(AppHost.find(root, "Feedback").performClick());
                assertTrue(sheet.isShowing());
                assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
            }
            // The clickable ImageViews end with the five stars, so size - 6 + stars picks that
            // star. For example, with 7 clickable images, 5 stars gives index 6 and 2 stars gives
            // index 3.
            starViews.get(starViews.size() - 6 + stars).performClick();
            // The button's label depends on the rating: the store button for five stars, feedback
            // for fewer.
            click(sheet, stars == 5 ? "Rate on the store" : "Feedback");
            assertFalse(sheet.isShowing());
            Intent sent = shadowOf(activity.getApplication()).getNextStartedActivity();
            // Five stars open the store page for this package; fewer send a mailto intent.
            assertEquals(stars == 5 ? "market://details?id=com.talmeria.videouget" : "mailto",
                    stars == 5 ? sent.getDataString() : sent.getData().getScheme());
        }
    }

    // system bars, after a push and a pop too; the review request never holds its caller; resume and leave tasks
    @Test
    public void barsReviewAndLifecycleTasks() throws Exception {
        ActivityController<MainActivity> controller = start(null);
        MainActivity activity = controller.get();
        // The status bar is transparent, and the navigation bar takes the theme's
        // windowBackgroundWhite.
        assertEquals(Color.TRANSPARENT, activity.getWindow().getStatusBarColor());
        assertEquals(ThemeColors.getColor("windowBackgroundWhite"), activity.getWindow().getNavigationBarColor());
        // dark icons on the white navigation bar, also after a push and a pop
        View decor = activity.getWindow().getDecorView();
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR) != 0);
        tap(activity, "Search or type a URL");
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR) != 0);
        activity.onBackPressed();
        AppHost.idle();
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR) != 0);

        boolean[] reviewed = new boolean[1];
        ReviewManager.getInstance().requestReview(activity, 2, () -> reviewed[0] = true);
        // Polled with real sleeps for up to about 5 s, because the callback may come from another
        // thread; it must run whatever the outcome.
        for (int i = 0; i < 50 && !reviewed[0]; i++) {
            Thread.sleep(100);
            AppHost.idle();
        }
        assertTrue(reviewed[0]);

        List<String> ran = new ArrayList<>();
        NotificationCenter.EventListener listener = new NotificationCenter.EventListener() {
            @Override
            public void onEvent(int id, Object... args) {
                ran.add("resumed");
            }
        };
        NotificationCenter.getInstance().addObserver(listener, NotificationCenter.EVENT_ACTIVITY_RESUMED);
        // The pending task runs once, at the first resume and before that resume's event; each of
        // the two resumes then posts one event.
        MainActivity.pendingResumeTask = () -> ran.add("pending");
        // Leave tasks run in the order they were added, when the user leaves.
        activity.addUserLeaveTask(() -> ran.add("leave1"));
        activity.addUserLeaveTask(() -> ran.add("leave2"));
        // The resume in start came before the observer was added, so only these two resumes are
        // recorded.
        controller.pause().resume().pause().resume();
        AppHost.idle();
        controller.userLeaving();
        assertEquals(List.of("pending", "resumed", "resumed", "leave1", "leave2"), ran);
    }
}
