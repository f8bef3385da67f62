package app.playlist;

import static app.playlist.Library.inDialog;
import static app.playlist.Library.waitFor;
import static com.talmeria.videouget.AppHost.tap;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.PopupWindow;

import com.talmeria.videouget.AppHost;
import com.talmeria.videouget.MainActivity;
import com.talmeria.videouget.R;
import com.talmeria.videouget.skeleton.SearchToolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SelectionTest {

    // F16: a long press selects a song, select-all takes the tab, and the action menu acts on the selection
    @Test
    public void longPressSelectAllThenProperties() throws Exception {
        Library.prepare();
        for (String name : new String[]{"a", "b", "c"}) {
            Library.add(false, "Music", name + ".mp3", "Ann", "First");
        }
        MainActivity activity = AppHost.launch(null);
        tap(activity, "Music");
        waitFor(() -> AppHost.find(activity.getWindow().getDecorView(), "b") != null);
        AppHost.touch(activity, "b", true);

        PlayerSheetsTest.press(activity, R.drawable.ic_multi_select_all);
        View properties = null;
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
        assertTrue(inDialog("Contains: 3 songs"));
    }
}
