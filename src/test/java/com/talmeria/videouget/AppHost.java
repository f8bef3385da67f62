/*
 * Shared helpers that prepare the host and drive MainActivity through its view tree. prepare must
 * run before the activity is built. It makes the home, engine and usr directories under FILES,
 * registers MediaStoreProvider on the media authority and stores the help-sheet flag; launch does
 * this, then builds the activity and idles. texts and find walk only shown views, depth first:
 * texts in child order, find from the last child back, so find returns the view drawn on top. tap
 * and touch both start from find, then deliver either a click or a raw down and up touch pair.
 */
package com.talmeria.videouget;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.core.AppPrefs;
import mediastore.MediaStoreProvider;

import org.robolectric.Robolectric;

/**
 * The host's part before the app runs (the files directories that the code names by their literal
 * paths, and the device's media store: the stand-in provider on the "media" authority), and what a
 * user does with the screen: launch, read the texts shown, tap a text.
 */
public final class AppHost {

    /**
     * Absolute files directory that the app's code uses; prepare creates its subdirectories here.
     */
    public static final File FILES = new File("/data/data/com.talmeria.videouget/files");

    private AppHost() {
    }

    public static void prepare() {
        // mkdirs returns false for a directory that already exists, so calling prepare again
        // changes nothing.
        for (String dir : new String[]{"home", "engine", "usr"}) {
            new File(FILES, dir).mkdirs();
        }
        // Routes queries on the media authority to MediaStoreProvider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // A user who has seen the first-run help sheet (DownloadHelpTest starts without).
        AppPrefs.putBoolean2("show_download_help", true);
    }

    /** Prepares the host and starts MainActivity from the given intent (the launcher's when null). */
    public static MainActivity launch(Intent intent) {
        prepare();
        if (intent == null) {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        }
        // setup takes the activity through create, start, resume and visible; the idle that
        // follows runs whatever those steps posted.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    public static void idle() {
        // Runs every task due now on the paused main looper; tasks delayed into the future stay
        // queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the shown TextViews under the window, in drawing order. */
    public static List<String> texts(MainActivity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A hidden view ends the walk for its whole subtree, since none of its children count as
        // shown either.
        if (!view.isShown()) {
            return;
        }
        // Empty texts are skipped, so blank labels never appear in the list.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The topmost shown TextView with exactly this text, or null. */
    public static TextView find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        // contentEquals compares characters only, so a spanned text still matches its plain
        // string.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            // Children are tried from last to first; among overlapping siblings the later one
            // draws above, so it wins.
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the shown text, or the nearest clickable view that holds it. */
    public static void tap(MainActivity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        assertNotNull(text, view);
        // Climbs to the nearest clickable ancestor; if none is clickable, the top view of the tree
        // gets the click.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    /** Touches the shown text as a finger does (see the touch of a view). */
    public static void touch(MainActivity activity, String text, boolean longPress) {
        View view = find(activity.getWindow().getDecorView(), text);
        assertNotNull(text, view);
        touch(view, longPress);
    }

    /**
     * Down and up at the view's centre (held for a second when a long press), as a finger does: sent to the nearest
     * list that holds the view (the lists take taps as touches), else to its window.
     */
    public static void touch(View view, boolean longPress) {
        View target = view;
        // Stops at the first RecyclerView ancestor, or at the top view when there is none.
        while (!(target instanceof RecyclerView) && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        int[] at = new int[2];
        int[] origin = new int[2];
        view.getLocationInWindow(at);
        target.getLocationInWindow(origin);
        // The centre is made relative to the target, because the events go to the target in its
        // own coordinates. For example, a 100x40 view at (20,300) inside a list at (0,200) gives x
        // 70 and y 120.
        float x = at[0] - origin[0] + view.getWidth() / 2f;
        float y = at[1] - origin[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        target.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        if (longPress) {
            // Advancing the looper by a second lets the long-press timeout fire between down and
            // up.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // Up keeps the same down time so both events form one gesture; adding 10 ms puts the up
        // after the down.
        target.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis() + 10, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }
}
