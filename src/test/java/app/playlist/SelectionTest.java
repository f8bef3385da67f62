/*
 * Tests multi-select on the Songs list. The first case long-presses a song and presses select-all.
 * It then clicks each shown SearchToolbar until one opens a popup offering Properties, and checks
 * that the dialog counts all three songs. The second case switches to a right-to-left language,
 * starts a selection, and drags the ViewPager with synthetic touch events to leave the tab,
 * expecting the select-all icon to disappear. The locale is restored in finally, so the other
 * case, which shares process state, runs in English.
 */
package app.playlist;

import static app.playlist.Library.inDialog;
import static app.playlist.Library.waitFor;
import static com.talmeria.videouget.AppHost.tap;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.talmeria.videouget.AppHost;
import com.talmeria.videouget.MainActivity;
import com.talmeria.videouget.R;
import com.talmeria.videouget.skeleton.SearchToolbar;

import androidx.viewpager.widget.ViewPager;

import app.core.LocaleUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SelectionTest {

    // A long press selects a song, select-all takes the tab, and the action menu acts on the selection
    @Test
    public void longPressSelectAllThenProperties() throws Exception {
        Library.prepare();
        for (String name : new String[]{"a", "b", "c"}) {
            Library.add(false, "Music", name + ".mp3", "Ann", "First");
        }
        MainActivity activity = AppHost.launch(null);
        tap(activity, "Music");
        waitFor(() -> AppHost.find(activity.getWindow().getDecorView(), "b") != null);
        // The true flag here, unlike the plain taps elsewhere, is the long press that starts the
        // selection.
        AppHost.touch(activity, "b", true);

        PlayerSheetsTest.press(activity, R.drawable.ic_multi_select_all);
        View properties = null;
        // More than one toolbar can be shown, so each is clicked and its latest popup is searched,
        // stopping at the first whose content has a Properties item.
        for (View bar : Library.shown(activity.getWindow().getDecorView(), SearchToolbar.class)) {
            bar.performClick();
            PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
            properties = popup == null ? null : AppHost.find(popup.getContentView(), "Properties");
            if (properties != null) {
                break;
            }
        }
        ((View) properties.getParent()).performClick();
        AppHost.idle();
        // Select-all took every song on the tab, so the dialog counts 3.
        assertTrue(inDialog("Contains: 3 songs"));
    }

    // With the tabs right to left (Arabic), a swipe away from the songs tab leaves its selection
    @Test
    public void swipeAwayLeavesTheSelectionRightToLeft() throws Exception {
        Library.prepare();
        Library.add(false, "Music", "b.mp3", "Ann", "First");
        MainActivity activity = AppHost.launch(null);
        View decor = activity.getWindow().getDecorView();
        // the language page's choice; English again at the end for the other case of this class
        LocaleUtils locale = LocaleUtils.getInstance();
        locale.applyLocale(locale.languages.get(2), true, false);
        try {
            AppHost.idle();
            // The tab is tapped by its label in the applied language, given here as Unicode
            // escapes.
            tap(activity, "\u0645\u0648\u0633\u064a\u0642\u0649");
            waitFor(() -> AppHost.find(decor, "b") != null);
            AppHost.touch(activity, "b", true);
            // The select-all icon being present shows that selection mode is on before the swipe.
            assertNotNull(PlayerSheetsTest.icon(decor, R.drawable.ic_multi_select_all));
            View pager = Library.shown(decor, ViewPager.class).get(0);
            long t = SystemClock.uptimeMillis();
            // Each row holds an action and an x position as a fraction of the pager's width: down
            // at 0.2, moves to 0.5 and 0.8, up at 0.8, which makes a left-to-right drag across the
            // pager.
            float[][] moves = {{MotionEvent.ACTION_DOWN, .2f}, {MotionEvent.ACTION_MOVE, .5f}, {MotionEvent.ACTION_MOVE, .8f}, {MotionEvent.ACTION_UP, .8f}};
            for (float[] m : moves) {
                // Arguments are evaluated left to right, so each event's time is 20 ms later than
                // the value passed as its down time; y is always the pager's vertical middle.
                pager.dispatchTouchEvent(MotionEvent.obtain(t, t += 20, (int) m[0], pager.getWidth() * m[1], pager.getHeight() / 2f, 0));
            }
            AppHost.idle();
            assertNull(PlayerSheetsTest.icon(decor, R.drawable.ic_multi_select_all));
        } finally {
            locale.applyLocale(locale.languages.get(0), true, false);
        }
    }
}
