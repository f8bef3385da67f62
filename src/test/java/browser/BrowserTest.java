/*
 * Checks the home screen and the in-app browser it opens, and holds helpers that the other browser
 * tests import. The test opens a site tile and checks the loaded URL, the privacy headers and the
 * JavaScript and cookie settings. It goes back, submits a typed query that must become an encoded
 * search URL, and finally activates hero mode to check that the grid's tiles change. submit drives
 * the last shown text field, awaitRows polls the history DAO off the main thread, awaitText and
 * awaitGone poll the collected screen texts, and last finds the last matching shown view.
 */
package browser;

import static com.talmeria.videouget.AppHost.idle;
import static com.talmeria.videouget.AppHost.tap;
import static com.talmeria.videouget.AppHost.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.widget.EditText;
import android.widget.TextView;

import app.core.AppPrefs;
import app.core.DatabaseHolder;
import app.history.BrowserHistory;
import app.ui.ActionRow;
import app.zalbero.ZalbeRo;

import browser2.BrowserWebView;

import hero.HeroModeManager;

import com.talmeria.videouget.AppHost;
import com.talmeria.videouget.MainActivity;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import ui.search.SearchBarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest {

    // the grid follows hero mode; a browser site tile and a typed query open the in-app browser, with JavaScript on, cookies off and privacy headers
    @Test
    public void homeOpensTheBrowserFromATileAndFromTheSearchBar() {
        MainActivity activity = AppHost.launch(null);
        assertTrue(texts(activity).containsAll(List.of("Link", "Facebook", "Twitter", "TikTok", "DailyMotion",
                "Pinterest", "Reddit")));
        AppHost.touch(activity, "Reddit", false);
        BrowserWebView web = last(activity.getWindow().getDecorView(), BrowserWebView.class);
        // The tile loads the site's home URL.
        assertEquals("https://www.reddit.com/", shadowOf(web).getLastLoadedUrl());
        Map<String, String> headers = shadowOf(web).getLastAdditionalHttpHeaders();
        // Each load carries DNT and Sec-GPC headers set to "1".
        assertEquals("1", headers.get("DNT"));
        assertEquals("1", headers.get("Sec-GPC"));
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertFalse(CookieManager.getInstance().acceptCookie());
        activity.onBackPressed();
        idle();

        tap(activity, "Search or type a URL");
        submit(activity, "tom & jerry 50%");
        web = last(activity.getWindow().getDecorView(), BrowserWebView.class);
        // The query is form-encoded: spaces become +, & becomes %26 and % becomes %25, so "tom &
        // jerry 50%" gives q=tom+%26+jerry+50%25.
        assertEquals("https://www.google.com/search?q=tom+%26+jerry+50%25", shadowOf(web).getLastLoadedUrl());
        activity.onBackPressed();
        idle();
        assertTrue(texts(activity).contains("Search or type a URL"));
        HeroModeManager.getInstance().activate(false);
        idle();
        // Hero mode changes the grid, which now shows tiles that the first check did not list.
        assertTrue(texts(activity).containsAll(List.of("Link", "Tubesite", "Tubesite Music", "Facebook")));
    }

    /**
     * Types into the last shown EditText and fires IME_ACTION_SEARCH, as the keyboard's search key
     * would; idle then runs the posted work, so the load has started when this returns.
     */
    static void submit(MainActivity activity, String text) {
        EditText field = last(activity.getWindow().getDecorView(), EditText.class);
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
    }

    /**
     * Queries findByUrl on the common pool up to 100 times, 50 ms apart and idling the main looper
     * between tries, and returns once the row count matches exactly; a count of 0 waits for
     * deletion. After about five seconds it throws an AssertionError.
     */
    static BrowserHistory[] awaitRows(String url, int count) throws Exception {
        for (int i = 0; i < 100; i++) {
            BrowserHistory[] rows = CompletableFuture.supplyAsync(
                    () -> DatabaseHolder.getInstance().getBrowserHistoryDao().findByUrl(url)).get();
            if (rows.length == count) {
                return rows;
            }
            Thread.sleep(50);
            idle();
        }
        throw new AssertionError("rows for " + url + " never became " + count);
    }

    static void awaitText(MainActivity activity, String text) throws InterruptedException {
        // Polls up to 100 rounds of 50 ms, idling the main looper each time, then asserts with the
        // text as the message.
        for (int i = 0; i < 100 && !texts(activity).contains(text); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(text, texts(activity).contains(text));
    }

    static void awaitGone(MainActivity activity, String text) throws InterruptedException {
        for (int i = 0; i < 100 && texts(activity).contains(text); i++) {
            Thread.sleep(50);
            // Unlike awaitText, this advances the main looper clock by 500 ms per round, so work
            // posted with a delay can run before the text is checked again.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        }
        assertFalse(text, texts(activity).contains(text));
    }

    /** The last shown view of this type under the given view, or null. */
    static <T extends View> T last(View view, Class<T> type) {
        // A hidden view hides its whole subtree, so nothing under it can be returned.
        if (!view.isShown()) {
            return null;
        }
        T found = null;
        // The view itself is only the first candidate; any match among its children replaces it.
        if (type.isInstance(view)) {
            found = type.cast(view);
        }
        if (view instanceof ViewGroup) {
            // Children are visited in order and each later match overwrites the earlier one, so
            // the result is the match found deepest under the last child that has one.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T inner = last(((ViewGroup) view).getChildAt(i), type);
                if (inner != null) {
                    found = inner;
                }
            }
        }
        return found;
    }
}
