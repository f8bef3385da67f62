/*
 * Drives music search and playlist creation through the real UI under Robolectric. Songs are
 * written to the media store, the app is launched, and views are found and clicked by text or by
 * icon resource. Helpers from AppHost and MusicTest tap and poll, so each step waits for
 * background scans and queries to settle before asserting. Playback and queue state are read back
 * from the PlaybackController and PlaylistManager singletons, which the UI actions change.
 */
package com.talmeria.videouget;

import static com.talmeria.videouget.AppHost.tap;
import static com.talmeria.videouget.AppHost.texts;
import static com.talmeria.videouget.AppHost.touch;
import static com.talmeria.videouget.MusicTest.addSong;
import static com.talmeria.videouget.MusicTest.await;
import static com.talmeria.videouget.MusicTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import app.playlist.MediaLibrary;
import app.playlist.PlaylistManager;
import audioplayer.PlaybackController;

@RunWith(RobolectricTestRunner.class)
public class MusicSearchTest {

    /**
     * Finds the first shown ImageView whose drawable was created from the given resource id. It
     * then climbs to the nearest clickable ancestor, because the icon may only sit inside the
     * clickable button or row. Idling lets the click's posted work run. If no shown icon matches,
     * an AssertionError names the resource id.
     */
    static void tapIcon(MainActivity activity, int drawable) {
        for (ImageView view : shown(activity.getWindow().getDecorView(), ImageView.class)) {
            if (view.getDrawable() != null && shadowOf(view.getDrawable()).getCreatedFromResId() == drawable) {
                View target = view;
                while (!target.isClickable()) {
                    target = (View) target.getParent();
                }
                target.performClick();
                AppHost.idle();
                return;
            }
        }
        throw new AssertionError("no icon " + drawable);
    }

    /**
     * Waits until some EditText is shown, then writes into the last one found in tree order, which
     * is the newest field, such as the search box or a dialog's input. The idle afterwards lets
     * text watchers and the queries they start run.
     */
    static void type(View root, String text) throws InterruptedException {
        await(() -> !shown(root, EditText.class).isEmpty());
        List<EditText> fields = shown(root, EditText.class);
        fields.get(fields.size() - 1).setText(text);
        AppHost.idle();
    }

    // Search matches songs and groups by name; Play all queues the shown songs; a result tap plays
    // and saves the query, which the history offers again; a group opens its list; a new playlist opens empty
    @Test
    public void searchPlaysResultsKeepsHistoryAndOpensGroups() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Every source reports 200000 ms to the shadow player, matching the duration stored for
        // each song.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200000, 0));
        AppHost.prepare();
        addSong("Road", "alpha", "Blue", "Ann", 200000);
        addSong("Road", "beta", "Blue", "Bob", 200000);
        MainActivity activity = AppHost.launch(null);
        tap(activity, "Music");
        await(() -> texts(activity).contains("beta"));
        // a song added while the app runs reaches the list, and its folder the groups
        addSong("Lake", "gamma", "Red", "Ann", 200000);
        await(() -> texts(activity).contains("gamma"));

        tapIcon(activity, R.drawable.ic_search);
        // By name, the query "e" matches beta but not alpha or gamma, and it matches the folder
        // Lake but not Road. So the results hold one song and one folder.
        type(activity.getWindow().getDecorView(), "e");
        await(() -> texts(activity).contains("Play all"));
        assertTrue(texts(activity).toString(), texts(activity).containsAll(List.of("Songs", "beta", "Folders", "Lake")));
        // Play all queues only the shown results, so the current playlist holds just beta, one
        // entry.
        tap(activity, "Play all");
        assertEquals("beta", PlaybackController.getInstance().getCurrentSong().title);
        assertEquals(1, PlaylistManager.getInstance().getCurrentPlaylist().entries.size());
        // Playback is stopped first, so the result tap below must start beta again by itself.
        PlaybackController.getInstance().stop(true);
        touch(activity, "beta", false);
        assertEquals("beta", PlaybackController.getInstance().getCurrentSong().title);
        // Tapping a result is what saves the query, so the most recent search becomes exactly "e".
        await(() -> MediaLibrary.getInstance().getRecentSearches(1).equals(List.of("e")));

        // Emptying the field brings back the history list, where the saved "e" can be tapped to
        // rerun the search.
        type(activity.getWindow().getDecorView(), "");
        touch(activity, "e", false);
        await(() -> texts(activity).contains("Play all"));
        // Opening the Lake group replaces the results, so Play all goes away and Lake's song gamma
        // is listed.
        touch(activity, "Lake", false);
        await(() -> !texts(activity).contains("Play all"));
        assertTrue(texts(activity).contains("gamma"));
        // Two backs leave the group and then the search, each followed by an idle so the screen
        // changes finish.
        activity.onBackPressed();
        AppHost.idle();
        activity.onBackPressed();
        AppHost.idle();

        tap(activity, "Playlists");
        // the pager's smooth scroll moves on when the screen is drawn
        PlaybackTest.idleFor(1000);
        activity.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        AppHost.idle();
        touch(activity, "Create playlist", false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        type(dialog.getWindow().getDecorView(), "Mix");
        // The Save label may sit inside a non-clickable wrapper, so the click goes to its nearest
        // clickable ancestor.
        View save = AppHost.find(dialog.getWindow().getDecorView(), "Save");
        while (!save.isClickable()) {
            save = (View) save.getParent();
        }
        save.performClick();
        // A new playlist opens on its own page, showing its name and the "Add songs" prompt of an
        // empty list.
        await(() -> texts(activity).contains("Add songs"));
        assertTrue(texts(activity).toString(), texts(activity).contains("Mix"));
    }
}
