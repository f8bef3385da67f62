/*
 * Serves local content through AnalyzeTest.serve, whose request map records what the app fetches,
 * and loads a direct clip URL in the in-app browser opened from a site tile. Full page progress
 * alone must not fetch anything. Only the ZalbeRo button click starts analysis, which ends in a
 * dialog offering a free download. The test then opens the download list through the browser's own
 * icon, found by its class name, and stops the server in finally even if an assertion fails.
 */
package browser;

import static analyzer.AnalyzeTest.await;
import static analyzer.AnalyzeTest.dialogText;
import static browser.BrowserTest.last;
import static browser.BrowserTest.submit;
import static com.talmeria.videouget.AppHost.idle;
import static com.talmeria.videouget.AppHost.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import analyzer.AnalyzeTest;

import app.zalbero.ZalbeRo;

import browser2.BrowserWebView;

import com.sun.net.httpserver.HttpServer;
import com.talmeria.videouget.AppHost;
import com.talmeria.videouget.MainActivity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ui.search.SearchBarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BrowserDownloadTest {

    // a page that is no video URL gets a ready button; a tap analyses it and shows the format sheet
    // the download icon opens the download list
    @Test
    public void tapOnTheButtonAnalysesThePageAndShowsItsFormats() throws Exception {
        Map<String, Integer> requests = new ConcurrentHashMap<>();
        HttpServer server = AnalyzeTest.serve(requests);
        try {
            MainActivity activity = AppHost.launch(null);
            AppHost.touch(activity, "Reddit", false);
            BrowserWebView web = last(activity.getWindow().getDecorView(), BrowserWebView.class);
            // The port comes from the server's bound address, so the URL points at the local
            // server.
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/clip.mp4";
            last(activity.getWindow().getDecorView(), SearchBarView.class).performClick();
            idle();
            submit(activity, url);
            // A full URL is loaded exactly as typed.
            assertEquals(url, shadowOf(web).getLastLoadedUrl());
            // Robolectric's WebView loads nothing, so the test reports full progress to the chrome
            // client itself.
            shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
            idle();
            // The empty request map shows that a finished page load sends nothing to the server on
            // its own.
            assertTrue(requests.isEmpty());
            last(activity.getWindow().getDecorView(), ZalbeRo.class).performClick();
            // Analysis finishes asynchronously, so the dialog is polled for instead of checked at
            // once.
            await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            assertTrue(dialogText(ShadowDialog.getLatestDialog()).contains("Free download"));
            ShadowDialog.getLatestDialog().dismiss();

            downloadIcon(activity.getWindow().getDecorView()).performClick();
            idle();
            assertTrue(texts(activity).contains("How to download"));
        } finally {
            server.stop(0);
        }
    }

    /**
     * Depth-first search for the first shown ImageView whose class name starts with
     * "browser.BrowserFragment$", a class nested in BrowserFragment. Hidden views are skipped as
     * matches but still descended into, and null is returned when nothing matches.
     */
    private static View downloadIcon(View view) {
        if (view instanceof ImageView && view.getClass().getName().startsWith("browser.BrowserFragment$") && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = downloadIcon(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
