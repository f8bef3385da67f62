package browser;

import static browser.BrowserTest.awaitGone;
import static browser.BrowserTest.awaitRows;
import static browser.BrowserTest.awaitText;
import static browser.BrowserTest.last;
import static browser.BrowserTest.submit;
import static com.talmeria.videouget.AppHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebChromeClient;

import app.core.AppPrefs;
import app.history.BrowserHistory;
import app.ui.ActionRow;
import app.zalbero.ZalbeRo;

import browser2.BrowserWebView;

import com.talmeria.videouget.AppHost;
import com.talmeria.videouget.MainActivity;

import ui.search.SearchBarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BrowserHistoryTest {

    // the URL bar loads an address in the same browser; under hero skip the page gets the
    // fixed "not supported" answer; a titled page is recorded, suggested, and forgotten from its row
    @Test
    public void visitedPageIsRecordedSuggestedAndForgotten() throws Exception {
        MainActivity activity = AppHost.launch(null);
        // commit writes synchronously, so the flag is in place before the tile opens the browser.
        AppPrefs.getMainPrefs().edit().putBoolean("hero_skip", true).commit();
        AppHost.touch(activity, "DailyMotion", false);
        BrowserWebView web = last(activity.getWindow().getDecorView(), BrowserWebView.class);
        last(activity.getWindow().getDecorView(), SearchBarView.class).performClick();
        idle();
        submit(activity, "127.0.0.1:8080/clip");
        assertEquals("https://127.0.0.1:8080/clip", shadowOf(web).getLastLoadedUrl());
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        chrome.onProgressChanged(web, 100);
        chrome.onReceivedTitle(web, "Clip page");
        // Two titles arrive; the later one is the title the history row must keep.
        chrome.onReceivedTitle(web, "Clip page 2");
        idle();
        last(activity.getWindow().getDecorView(), ZalbeRo.class).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(AppHost.find(dialog.getWindow().getDecorView(), "This link has no video that can be downloaded.") != null);
        dialog.dismiss();

        // Exactly one row means the two titles updated a single entry instead of adding a second
        // one.
        BrowserHistory[] rows = awaitRows("https://127.0.0.1:8080/clip", 1);
        assertEquals("Clip page 2", rows[0].title);
        last(activity.getWindow().getDecorView(), SearchBarView.class).performClick();
        awaitText(activity, "Clip page 2");
        View row = AppHost.find(activity.getWindow().getDecorView(), "Clip page 2");
        // Climbs from the matched text view up to the ActionRow that contains it, whose
        // trailingIcon is the remove control.
        while (!(row instanceof ActionRow)) {
            row = (View) row.getParent();
        }
        ((ActionRow) row).trailingIcon.performClick();
        // Waiting for zero rows confirms that the tap deleted the stored entry, not just the
        // suggestion on screen.
        awaitRows("https://127.0.0.1:8080/clip", 0);
        awaitGone(activity, "Clip page 2");
    }

}
