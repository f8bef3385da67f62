package app.playlist;

import static app.playlist.Library.inDialog;
import static app.playlist.Library.waitFor;
import static com.talmeria.videouget.AppHost.tap;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.talmeria.videouget.AppHost;
import com.talmeria.videouget.MainActivity;
import com.talmeria.videouget.R;
import com.talmeria.videouget.skeleton.SearchToolbar;

import java.time.Duration;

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
        View row = AppHost.find(activity.getWindow().getDecorView(), "b");
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            row = (View) row.getParent();
        }
        View list = (View) row.getParent();
        float x = row.getX() + row.getWidth() / 2f;
        float y = row.getY() + row.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, x, y, 0));
        AppHost.idle();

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
