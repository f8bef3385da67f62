/*
 * Holds the static helpers that the playlist tests share. prepare must run before add, because it
 * sets up the host and grants read access to storage so that the app's scans can see inserted
 * rows. add makes a real one-second file with ffmpeg under external storage, registers it in
 * MediaStore and returns the new id. The other helpers search dialog and view trees depth-first:
 * they find text fields, type into them, tap a text, or collect shown views. waitFor polls a
 * condition while letting the main looper run.
 */
package app.playlist;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.talmeria.videouget.AppHost;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Media for the library tests: tiny files made by ffmpeg, put in the media store stand-in. */
final class Library {

    /**
     * A private constructor: Library only has static helpers.
     */
    private Library() {
    }

    /** The host's part with storage access granted, so the app's scans read the media store. */
    static void prepare() {
        AppHost.prepare();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** A 1 s file made by ffmpeg in external storage/folder, inserted with the given tags; its media id. */
    static int add(boolean video, String folder, String name, String artist, String album) throws Exception {
        // mkdirs is called every time; it returns false when the folder already exists, and that
        // result is ignored.
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        dir.mkdirs();
        File file = new File(dir, name);
        String[] input = video ? new String[]{"-f", "lavfi", "-i", "testsrc=d=1:s=64x64"}
                : new String[]{"-f", "lavfi", "-i", "sine=d=1"};
        // Four fixed leading arguments plus the output path make the extra 5 slots; the audio
        // input has four parts, so the command has 9 entries, with the path at index 8.
        String[] cmd = new String[input.length + 5];
        cmd[0] = "/usr/bin/ffmpeg";
        cmd[1] = "-y";
        cmd[2] = "-loglevel";
        cmd[3] = "error";
        System.arraycopy(input, 0, cmd, 4, input.length);
        cmd[cmd.length - 1] = file.getAbsolutePath();
        // A failed ffmpeg run fails the test here, before anything is inserted.
        assertTrue(new ProcessBuilder(cmd).inheritIO().start().waitFor() == 0);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        // The title is the name up to its last dot, so "one.mp3" becomes "one"; a name with no dot
        // makes substring throw.
        values.put(MediaStore.MediaColumns.TITLE, name.substring(0, name.lastIndexOf('.')));
        // 1000 ms matches the one-second length that ffmpeg generated.
        values.put("duration", 1000);
        // Artist and album are stored only for audio; for video both arguments are ignored.
        if (!video) {
            values.put("artist", artist);
            values.put("album", album);
        }
        Uri uri = RuntimeEnvironment.getApplication().getContentResolver().insert(video
                ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        // The new row's id is the last path segment of the URI returned by the insert.
        return Integer.parseInt(uri.getLastPathSegment());
    }

    /**
     * Returns the first EditText in depth-first order, or null when the tree has none.
     */
    static EditText field(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = field(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Types into the latest dialog's field and presses its positive button. */
    static Dialog type(String text) {
        // The cast fails unless the latest dialog is an AlertDialog, and a dialog with no text
        // field causes a null dereference on the next line.
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        field(dialog.getWindow().getDecorView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        return dialog;
    }

    /** Taps a text in the latest dialog. */
    static void tapInDialog(String text) {
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        View view = AppHost.find(root, text);
        assertNotNull(text, view);
        // Climbs from the found view; if any ancestor is a direct child of a RecyclerView, that
        // item view is touched, not clicked, and the method returns.
        for (View v = view; v.getParent() instanceof View; v = (View) v.getParent()) {
            if (v.getParent() instanceof androidx.recyclerview.widget.RecyclerView) {
                AppHost.touch(v, false);
                return;
            }
        }
        // Otherwise it climbs to the nearest clickable ancestor; if there is none, the search
        // stops at the top view and clicks that.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        AppHost.idle();
    }

    /** Every text field under the view, in order. */
    static java.util.List<EditText> fields(View view) {
        java.util.List<EditText> found = new java.util.ArrayList<>();
        if (view instanceof EditText) {
            found.add((EditText) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(fields(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }

    /** The shown views of this class under the view. */
    static java.util.List<View> shown(View view, Class<?> type) {
        java.util.List<View> found = new java.util.ArrayList<>();
        // A view that matches and is shown is not searched further; a view that is hidden or does
        // not match is still searched when it is a ViewGroup.
        if (view.isShown() && type.isInstance(view)) {
            found.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(shown(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }

    /** True when the latest dialog shows exactly this text. */
    static boolean inDialog(String text) {
        return AppHost.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text) != null;
    }

    /** Idles the main looper while the app's threads work, until the condition holds (10 s at most). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of 50 ms gives the 10 s limit, and the main looper runs after each
        // sleep.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            AppHost.idle();
        }
        // The condition is checked once more, so a timeout fails here and not silently.
        assertTrue(condition.getAsBoolean());
    }
}
