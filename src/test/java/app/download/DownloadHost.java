/*
 * Shared scaffolding for the download tests. serve writes media files with ffmpeg into a temp
 * folder and exposes them over a loopback HttpServer, and link builds a LinkError that points at
 * it. The other helpers launch the app with an installed engine, run started service intents, wait
 * on conditions and tap views by their text. serve sets the static media, server and base fields
 * that the others read, so it must run before link or ffmpeg is used.
 */
package app.download;

import static com.talmeria.videouget.AppHost.find;
import static com.talmeria.videouget.AppHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.ImageView;
import app.ui.DownloadTaskView;
import android.content.Intent;
import android.view.View;

import app.core.EngineManager;
import com.sun.net.httpserver.HttpServer;
import com.talmeria.videouget.AppHost;
import com.talmeria.videouget.MainActivity;
import com.talmeria.videouget.MyApp;
import com.talmeria.videouget.download.DownloadService;
import model.LinkError;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import threading.MiscUtils;

import org.robolectric.Robolectric;

/** The loopback media server, the engine install and the touches that the download tests share. */
public final class DownloadHost {

    static File media;
    private static HttpServer server;
    private static String base;

    public static void serve() throws Exception {
        media = Files.createTempDirectory("media").toFile();
        // Renders clip.mp4 into media from a one-second test pattern and a sine tone, cut to the
        // shorter stream.
        ffmpeg("-f", "lavfi", "-i", "testsrc=d=1:s=64x64", "-f", "lavfi", "-i", "sine=d=1", "-shortest", "-pix_fmt", "yuv420p", "clip.mp4");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // A /slow/ prefix serves the same file as without it, but in 256-byte chunks 100 ms
            // apart. A file of 2,560 bytes thus takes ten chunks, about one second.
            boolean slow = path.startsWith("/slow/");
            File file = new File(media, path.substring(slow ? 6 : 1));
            // A missing file gets an empty body and a 404, though the content type is still set.
            byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
            exchange.getResponseHeaders().set("Content-Type", path.endsWith(".mpd") ? "application/dash+xml" : "video/mp4");
            // Length -1 means no body follows, while a real length lets the client know the full
            // size up front.
            exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
            try {
                // In fast mode the step equals the length, so the whole body goes out in one write
                // with no sleep. An empty body skips the loop.
                for (int i = 0; i < body.length; i += slow ? 256 : body.length) {
                    exchange.getResponseBody().write(body, i, Math.min(slow ? 256 : body.length, body.length - i));
                    exchange.getResponseBody().flush();
                    Thread.sleep(slow ? 100 : 0);
                }
            } catch (Exception e) {
                // the client went away
            }
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public static void stop() {
        server.stop(0);
    }

    /**
     * Prepends the binary path and the quiet flags, so callers pass only inputs and an output
     * name. It runs in media, so relative names land there.
     */
    static void ffmpeg(String... args) throws Exception {
        String[] cmd = new String[args.length + 4];
        cmd[0] = "/usr/bin/ffmpeg";
        cmd[1] = "-y";
        cmd[2] = "-loglevel";
        cmd[3] = "error";
        System.arraycopy(args, 0, cmd, 4, args.length);
        Process p = new ProcessBuilder(cmd).directory(media).inheritIO().start();
        assertEquals(0, p.waitFor());
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 2400 rounds of 50 ms, about two minutes, and each round idles the main looper.
        for (int i = 0; i < 2400 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        // The result is sampled before draining, so the assertion reflects the condition as the
        // loop last saw it.
        boolean met = done.getAsBoolean();
        CountDownLatch drained = new CountDownLatch(1);
        MiscUtils.dbQueue.post(drained::countDown); // the database task that met it has made its posts
        drained.await(10, TimeUnit.SECONDS);
        idle(); // what the app posted to the main thread along with it
        assertTrue(met);
    }

    /** Launches the app and installs the engine once (the files stay between classes). */
    static MainActivity launchWithEngine() throws InterruptedException {
        MainActivity activity = AppHost.launch(null);
        EngineManager engine = EngineManager.getInstance();
        // Each install is skipped when already ready, and the await below returns only once both
        // report ready.
        if (!engine.isRuntimeReady()) {
            engine.installRuntime(false);
        }
        if (!engine.isEngineReady()) {
            engine.installEngine(false);
        }
        await(() -> engine.isRuntimeReady() && engine.isEngineReady());
        return activity;
    }

    /** Hands the service intents that the app started to the service, as the system would. */
    static DownloadService deliver(DownloadService service) {
        idle();
        // A passed service is reused and keeps its state across calls, while null builds a new one
        // through Robolectric.
        if (service == null) {
            service = Robolectric.buildService(DownloadService.class).create().get();
        }
        Intent intent;
        // Runs every intent the app has started so far, in order, each with flags 0 and start id
        // 1.
        while ((intent = shadowOf(MyApp.instance).getNextStartedService()) != null) {
            service.onStartCommand(intent, 0, 1);
        }
        return service;
    }

    public static void tapIn(Dialog dialog, String text) {
        View view = find(dialog.getWindow().getDecorView(), text);
        assertNotNull(text, view);
        // Climbs from the matched text to the nearest clickable ancestor, since a label may sit
        // inside the clickable button or row.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    static LinkError link(String path, String title) {
        LinkError info = new LinkError();
        info.url = base + path;
        // The title also serves as the id, so links with distinct titles are distinct items.
        info.id = title;
        info.title = title;
        LinkError.Format format = new LinkError.Format();
        format.format = "mp4";
        // Every link carries exactly one mp4 format at index 0, which tests pass as the format to
        // start.
        info.formats.add(format);
        return info;
    }

    static DownloadTaskView row(MainActivity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        // Climbs from the matched text to the row view that contains it.
        while (!(view instanceof DownloadTaskView)) {
            view = (View) view.getParent();
        }
        return (DownloadTaskView) view;
    }

    /** Taps the row's ⋮ button. */
    static void tapOptions(MainActivity activity, String text) {
        DownloadTaskView row = row(activity, text);
        for (int i = 0; i < row.getChildCount(); i++) {
            // Only a shown ImageView with a click listener among the row's direct children counts,
            // so hidden icons are passed over.
            if (row.getChildAt(i) instanceof ImageView && row.getChildAt(i).hasOnClickListeners()
                    && row.getChildAt(i).isShown()) {
                row.getChildAt(i).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no option button");
    }

}
