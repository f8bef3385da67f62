package app.download;

import static com.talmeria.videouget.AppHost.find;
import static com.talmeria.videouget.AppHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;

import app.core.EngineManager;
import app.download2.DownloadItem;
import com.sun.net.httpserver.HttpServer;
import com.talmeria.videouget.AppHost;
import com.talmeria.videouget.MainActivity;
import com.talmeria.videouget.MyApp;
import com.talmeria.videouget.download.DownloadService;
import model.LinkError;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadFlowTest {

    private static File media;
    private static HttpServer server;
    private static String base;

    @BeforeClass
    public static void serve() throws Exception {
        media = Files.createTempDirectory("media").toFile();
        ffmpeg("-f", "lavfi", "-i", "testsrc=d=1:s=64x64", "-f", "lavfi", "-i", "sine=d=1", "-shortest", "-pix_fmt", "yuv420p", "clip.mp4");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            File file = new File(media, exchange.getRequestURI().getPath().substring(1));
            byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
            exchange.getResponseHeaders().set("Content-Type", "video/mp4");
            exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @AfterClass
    public static void stop() {
        server.stop(0);
    }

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
        for (int i = 0; i < 1200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Launches the app and installs the engine once (the files stay between classes). */
    static MainActivity launchWithEngine() throws InterruptedException {
        MainActivity activity = AppHost.launch(null);
        EngineManager engine = EngineManager.getInstance();
        if (!engine.needsRuntimeInstall()) {
            engine.installRuntime(false);
        }
        if (!engine.needsEngineInstall()) {
            engine.installEngine(false);
        }
        await(() -> engine.needsRuntimeInstall() && engine.needsEngineInstall());
        return activity;
    }

    /** Hands the service intents that the app started to the service, as the system would. */
    static DownloadService deliver(DownloadService service) {
        if (service == null) {
            service = Robolectric.buildService(DownloadService.class).create().get();
        }
        Intent intent;
        while ((intent = shadowOf(MyApp.instance).getNextStartedService()) != null) {
            service.onStartCommand(intent, 0, 1);
        }
        return service;
    }

    static void tapIn(Dialog dialog, String text) {
        View view = find(dialog.getWindow().getDecorView(), text);
        assertNotNull(text, view);
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    // C1, C2, C3, C4, C12: choose a format, rename, download; the file lands in the media store
    @Test
    public void formatSheetDownloadsRenamedVideoIntoGallery() throws Exception {
        MainActivity activity = launchWithEngine();
        LinkError info = new LinkError();
        info.url = base + "clip.mp4";
        info.id = "clip";
        info.title = "clip";
        LinkError.Format format = new LinkError.Format();
        format.format = "mp4";
        info.formats.add(format);
        Dialog sheet = activity.showDialog(new DownloadDialog(activity, info));
        idle();
        assertNotNull(find(sheet.getWindow().getDecorView(), "clip"));

        tapIn(sheet, "Rename");
        Dialog rename = ShadowDialog.getLatestDialog();
        android.widget.EditText field = (android.widget.EditText) find(rename.getWindow().getDecorView(), "clip");
        field.setText("My clip");
        tapIn(rename, "Save");
        assertNotNull(find(sheet.getWindow().getDecorView(), "My clip"));

        tapIn(sheet, "Free download");
        DownloadManager2 manager = DownloadManager2.getInstance();
        await(() -> !sheet.isShowing() && manager.activeTasks.size() == 1);
        DownloadItem task = manager.activeTasks.get(0);
        assertEquals("My clip", task.thumbnailUrl);
        assertEquals("Download started", ShadowToast.getTextOfLatestToast());

        deliver(null);
        await(() -> manager.pausedTasks.contains(task));
        assertEquals(3, task.retryCount);
        try (Cursor c = activity.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media._ID}, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(c.getLong(0), task.priority);
        }
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(nm).getAllNotifications().stream().anyMatch(n ->
                "Download complete".contentEquals(n.extras.getCharSequence("android.title"))
                        && "My clip".contentEquals(n.extras.getCharSequence("android.text"))));
    }
}
