/*
 * Checks two things kept by MediaLibrary: the Songs list's sort choice and the per-list search
 * history. Songs are added out of name order, a descending name sort is picked in the dialog, and
 * the test waits for both the stored preferences and the on-screen order. It then records searches
 * in list 1, checks that a repeat does not double and that removal works, and resets the
 * MediaLibrary singleton by reflection to show that the history reloads.
 */
package app.playlist;

import static app.playlist.Library.tapInDialog;
import static app.playlist.Library.waitFor;
import static com.talmeria.videouget.AppHost.tap;
import static com.talmeria.videouget.AppHost.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import com.talmeria.videouget.AppHost;
import com.talmeria.videouget.MainActivity;

import java.lang.reflect.Field;
import java.util.List;

import app.core.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SearchSortTest {

    // Sorting the Songs tab; the music search history, kept after a restart
    @Test
    public void sortSongsByNameAndKeepSearchHistory() throws Exception {
        Library.prepare();
        // Inserting alpha, gamma, beta makes name order differ from insertion order, so the sort
        // has a visible effect.
        for (String name : new String[]{"alpha", "gamma", "beta"}) {
            Library.add(false, "Music", name + ".mp3", "Ann", "First");
        }
        MainActivity activity = AppHost.launch(null);
        MediaLibrary library = MediaLibrary.getInstance();
        tap(activity, "Music");
        waitFor(() -> texts(activity).contains("gamma"));

        // The same pair 2, 1 appears as the suffix of the preference keys checked below.
        library.showSortDialog(activity, 2, 1);
        tapInDialog("Name");
        tapInDialog("From Z to A");
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // "From Z to A" is expected to store 1 under the from key and "Name" 1 under the type key;
        // the default 0 in getInt is what the keys read before anything is written.
        waitFor(() -> AppPrefs.getMainPrefs().getInt("media_sort_from_2_1", 0) == 1);
        assertEquals(1, AppPrefs.getMainPrefs().getInt("media_sort_type_2_1", 0));
        waitFor(() -> {
            List<String> shown = texts(activity);
            // A descending name sort lists gamma, beta, alpha top to bottom in the collected
            // screen texts.
            return shown.indexOf("gamma") < shown.indexOf("beta") && shown.indexOf("beta") < shown.indexOf("alpha");
        });

        library.addRecent(1, "rain");
        library.addRecent(1, "sun");
        // Adding "rain" again moves it to the front instead of adding a second copy, so the list
        // reads rain, sun.
        library.addRecent(1, "rain");
        waitFor(() -> library.getRecentSearches(1).equals(List.of("rain", "sun")));
        library.removeRecent(1, "sun");
        waitFor(() -> library.getRecentSearches(1).equals(List.of("rain")));
        // List 0 keeps its own history, untouched by the list 1 calls.
        assertTrue(library.getRecentSearches(0).isEmpty());
        Field instance = MediaLibrary.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // After the reset, getInstance builds a new library that has to read the history back from
        // storage.
        waitFor(() -> MediaLibrary.getInstance().getRecentSearches(1).equals(List.of("rain")));
    }
}
