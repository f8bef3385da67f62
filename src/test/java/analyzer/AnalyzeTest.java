/*
 * Runs analysis end to end: MainActivity receives a shared text intent, the engine fetches from a
 * loopback HttpServer, and the outcome appears as a dialog whose visible texts the tests read.
 * serve builds that server around a clip that ffmpeg renders into a temp file. await polls a
 * condition while advancing the Robolectric main looper, since results come from background
 * threads and post back. The requests map counts hits per path, letting tests prove that a link
 * was fetched, fetched again or never fetched.
 */
package analyzer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.talmeria.videouget.AppHost;
import com.talmeria.videouget.MainActivity;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import model.LinkError;
import model.LinkInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Analysis through the real engine (python3 + yt-dlp in the app's shell) against a loopback server. */
@RunWith(RobolectricTestRunner.class)
public class AnalyzeTest {

    private HttpServer server;
    private String base;
    /**
     * A concurrent map because the server's handler thread increments counts while the test thread
     * reads them.
     */
    private final Map<String, Integer> requests = new ConcurrentHashMap<>();

    @Before
    public void start() throws Exception {
        server = serve(requests);
        // Every test URL is built from this base, so the links the app analyses lead only to the
        // loopback server.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Serves a 1 s clip at any *.mp4 (after 5 s at /slow*), a page without media, a page with two videos, 403 at /forbidden*, else 404. */
    public static HttpServer serve(Map<String, Integer> requests) throws Exception {
        File video = File.createTempFile("clip", ".mp4");
        // The clip is rendered anew on each call, and the assertion on the exit code stops setup
        // if rendering fails.
        Process ffmpeg = new ProcessBuilder("/usr/bin/ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i",
                "testsrc=d=1:s=64x64", "-pix_fmt", "yuv420p", video.getPath()).inheritIO().start();
        assertEquals(0, ffmpeg.waitFor());
        byte[] mp4 = Files.readAllBytes(video.toPath());
        byte[] page = "<html><body>no media here</body></html>".getBytes();
        byte[] list = "<html><head><title>two</title></head><body><video src=\"a.mp4\"></video><video src=\"b.mp4\"></video></body></html>".getBytes();
        // Binding port 0 asks the system for a free port, and start reads the real one back from
        // getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Counting happens before the delay and before a status is chosen, so refused and
            // missing paths are recorded too, which the Retry check relies on.
            requests.merge(path, 1, Integer::sum);
            if (path.startsWith("/slow")) {
                try {
                    // The delay holds the engine's fetch for five seconds, so a test can send a
                    // newer link while this analysis is still running.
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            if (path.startsWith("/forbidden")) {
                // Length -1 sends no body, and any path with this prefix gets the 403 whatever its
                // suffix.
                exchange.sendResponseHeaders(403, -1);
                exchange.close();
                return;
            }
            // Order matters: .mp4 first, then the exact /list.html, then any other .html. So
            // /tubesite.html and /page.html both get the page without media, and everything else
            // falls to null and a 404.
            byte[] body = path.endsWith(".mp4") ? mp4 : path.equals("/list.html") ? list : path.endsWith(".html") ? page : null;
            if (body == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.getResponseHeaders().add("Content-Type", path.endsWith(".mp4") ? "video/mp4" : "text/html");
                // Declaring the exact length before writing lets the client read a complete body.
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    @After
    public void stop() {
        // Delay 0 stops the server without waiting for open exchanges, freeing the port for the
        // next test.
        server.stop(0);
    }

    /**
     * Polls every 100 ms for up to 120 s. Each round sleeps in real time for background threads,
     * then advances the paused main looper by the same span so posted results and dialogs run. A
     * timeout fails through the assertion.
     */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 120_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /**
     * Walks from the window's decor view, so the title, message and button texts all join in tree
     * order. Each text is followed by a pipe, which is why the expected strings below end with
     * one.
     */
    public static String dialogText(Dialog dialog) {
        StringBuilder text = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void collect(android.view.View view, StringBuilder text) {
        // Hidden views are skipped, so only text the user would see takes part in the comparison.
        if (view instanceof TextView && view.isShown()) {
            text.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    // a shared link is analysed by the installed engine; its formats show in the format sheet
    // a link analysed before is answered from the cache; an unsupported page of the tube site gets TB_DISABLE
    // a refused link gives the error dialog with Retry, which analyses the same link again
    // a link to a page with several videos is stopped as a batch
    // a newer link replaces one that waits for the shell, or cancels a running one; only the newer is answered
    @Test
    public void sharedLinksAreAnalysedThroughTheEngine() throws Exception {
        AppHost.prepare();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                send("look " + base + "/clip.mp4")).setup();
        await(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(new File(AppHost.FILES, "engine/yt_dlp/__main__.py").isFile());
        assertTrue(dialogText(ShadowDialog.getLatestDialog()).contains("Free download"));
        // A successful analysis must leave no analyzeInfo file behind in the home folder.
        assertFalse(new File(AppHost.FILES, "home/analyzeInfo.txt").exists());
        ShadowDialog.getLatestDialog().dismiss();
        // Remembers the fetch count so the second share of the same link can be shown to cause no
        // new request.
        int fetched = requests.get("/clip.mp4");
        controller.newIntent(send(base + "/clip.mp4"));
        // There is no await here, because the cached answer shows its dialog within newIntent
        // itself.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(fetched, requests.get("/clip.mp4").intValue());
        ShadowDialog.getLatestDialog().dismiss();

        controller.newIntent(send(base + "/tubesite.html"));
        await(() -> ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Cannot download|Videos from this site cannot be downloaded.|Cancel|OK|",
                dialogText(ShadowDialog.getLatestDialog()));
        ShadowDialog.getLatestDialog().dismiss();

        controller.newIntent(send(base + "/forbidden.mp4"));
        await(() -> ShadowDialog.getLatestDialog().isShowing());
        Dialog error = ShadowDialog.getLatestDialog();
        assertEquals("Analysis failed|Network error. Check your connection and try again.|Cancel|Retry|",
                dialogText(error));
        AppHost.find(error.getWindow().getDecorView(), "Retry").performClick();
        // Waits for a dialog object other than the old one, proving that Retry ran a fresh
        // analysis. The count of 2 then shows the link was fetched again.
        await(() -> ShadowDialog.getLatestDialog() != error && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(2, requests.get("/forbidden.mp4").intValue());
        ShadowDialog.getLatestDialog().dismiss();

        // The second intent follows at once, while the first still waits. The null count for
        // /first.mp4 later proves the first link was replaced before any fetch.
        controller.newIntent(send(base + "/first.mp4"));
        controller.newIntent(send(base + "/page.html"));
        await(() -> ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Cannot download|This link has no video that can be downloaded.|Cancel|OK|",
                dialogText(ShadowDialog.getLatestDialog()));
        assertNull(requests.get("/first.mp4"));
        ShadowDialog.getLatestDialog().dismiss();

        controller.newIntent(send(base + "/slow.mp4"));
        // Waiting for the request shows the slow analysis is already running, so the next link
        // must cancel it rather than replace it.
        await(() -> requests.containsKey("/slow.mp4"));
        int shown = ShadowDialog.getShownDialogs().size();
        controller.newIntent(send(base + "/page.html"));
        await(() -> ShadowDialog.getShownDialogs().size() > shown);
        // Sleeping past the server's five-second delay gives the cancelled analysis time to
        // finish. Exactly one new dialog then proves it reported nothing.
        Thread.sleep(6000);
        AppHost.idle();
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        assertEquals("Cannot download|This link has no video that can be downloaded.|Cancel|OK|",
                dialogText(ShadowDialog.getLatestDialog()));
        ShadowDialog.getLatestDialog().dismiss();

        controller.newIntent(send(base + "/list.html"));
        await(() -> ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Cannot download|Playlists and channels cannot be downloaded. Open a single video and try again.|Cancel|OK|",
                dialogText(ShadowDialog.getLatestDialog()));
    }

    // an analysis that fails after its activity was destroyed (a rotation) shows no dialog
    @Test
    public void errorAfterTheActivityIsGoneShowsNoDialog() throws Exception {
        AppHost.prepare();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                send(base + "/forbidden.mp4")).setup();
        // The activity is destroyed before the forbidden fetch can fail, so the error arrives with
        // no activity to show it on.
        controller.pause().stop().destroy();
        int shown = ShadowDialog.getShownDialogs().size();
        // Waits for the app's log entry with this prefix under tag VUG. The test treats that entry
        // as the point where the outcome has arrived, so the dialog count is compared after it.
        await(() -> ShadowLog.getLogsForTag("VUG").stream().anyMatch(log -> log.msg.startsWith("3007 | Hit")));
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    // Retry in an action-2 dialog reinstalls the runtime and the engine, then analyses the link
    @Test
    public void retryAfterResetReinstallsTheEngine() throws Exception {
        AppHost.prepare();
        // A plain Activity rather than MainActivity, so only showErrorDialog can open a dialog
        // here.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        long start = System.currentTimeMillis();
        List<Object> outcome = new ArrayList<>();
        AnalyzeController.Callback callback = new AnalyzeController.Callback() {
            public void onResult(LinkError v) { outcome.add(v); }
            public void onError(LinkInfo error) { outcome.add(error); }
            public void onReplaced() { outcome.add("replaced"); }
        };
        // UNKNOWN_RESET selects the repairing dialog, and its retry action starts a real analysis
        // that reports through the recording callback.
        AnalyzeController.getInstance().showErrorDialog(activity, LinkInfo.UNKNOWN_RESET,
                () -> AnalyzeController.getInstance().analyze(base + "/clip.mp4", callback));
        AppHost.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Analysis failed|Something went wrong while analyzing the link. Retry to repair the download engine.|Cancel|Retry|",
                dialogText(dialog));
        AppHost.find(dialog.getWindow().getDecorView(), "Retry").performClick();
        await(() -> !outcome.isEmpty());
        System.out.println("reinstall and analysis took ms: " + (System.currentTimeMillis() - start));
        assertEquals(base + "/clip.mp4", ((LinkError) outcome.get(0)).url);
        // The script's modification time must be no more than a second before the start, showing
        // it was rewritten during this test. The second allows for coarse file-time resolution.
        assertTrue(new File(AppHost.FILES, "engine/vuganalyze.py").lastModified() >= start - 1000);
        assertTrue(new File(AppHost.FILES, "usr/bin/python3").canExecute());
    }

    private static Intent send(String text) {
        // Builds the intent a share sheet sends: ACTION_SEND with the plain text in EXTRA_TEXT.
        return new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
    }
}
