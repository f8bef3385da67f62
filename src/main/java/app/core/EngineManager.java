/*
 * Sets up the files that the analysis and download commands need, and does the install work on
 * background threads. installRuntime makes the directory layout under files and links
 * usr/bin/python3 to the configured python3. installEngine copies the bundled script and a yt-dlp
 * package tree into files/engine, then runs yt-dlp --version to check that it works. Each install
 * sets its flag on the calling thread before its worker starts, and clears it in a runnable posted
 * to the UI thread, which also posts the outcome event. The ready checks return false while their
 * install is running.
 */
package app.core;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import com.talmeria.videouget.MyApp;

import threading.AndroidUtilities;
import threading.NotificationCenter;

/**
 * Installs what the analysis and download commands run: the runtime (python3 under files/usr)
 * and the engine (the app's vuganalyze.py and yt-dlp's package under files/engine). Where the
 * runtime and yt-dlp come from is a setting. Installs run off the main thread; their outcome is
 * posted through NotificationCenter.
 */
public class EngineManager {

    private static final String FILES = "/data/data/com.talmeria.videouget/files";
    private static final String RUNTIME = FILES + "/usr/bin/python3";
    private static final String ENGINE = FILES + "/engine";

    private static volatile EngineManager instance;

    // Read and written on the main thread.
    private boolean runtimeInstalling;
    private boolean engineInstalling;
    private boolean failed;

    public static EngineManager getInstance() {
        EngineManager localInstance = instance;
        if (localInstance == null) {
            synchronized (EngineManager.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new EngineManager();
                }
            }
        }
        return localInstance;
    }

    /**
     * The python3 that the runtime links to.
     */
    private static String runtimeSource() {
        return AppPrefs.getMainPrefs().getString("engine_runtime_source", "/usr/bin/python3");
    }

    /**
     * The directory of yt-dlp's python package.
     */
    private static String engineSource() {
        return AppPrefs.getMainPrefs().getString("engine_source", "/usr/lib/python3/dist-packages/yt_dlp");
    }

    /**
     * True when the engine is ready.
     */
    public boolean isEngineReady() {
        // The directory may be half copied or wiped during an install, so the in-flight flag makes
        // this report not ready even when both files already exist.
        return !engineInstalling && new File(ENGINE, "vuganalyze.py").isFile()
                && new File(ENGINE, "yt_dlp/__main__.py").isFile();
    }

    /**
     * True when the runtime is ready.
     */
    public boolean isRuntimeReady() {
        // canExecute follows the symbolic link, so a link whose target is missing or not
        // executable reads as not ready.
        return !runtimeInstalling && new File(RUNTIME).canExecute();
    }

    /**
     * True while the engine is being installed.
     */
    public boolean isEngineInstalling() {
        return engineInstalling;
    }

    /**
     * True while the runtime is being installed.
     */
    public boolean isRuntimeInstalling() {
        return runtimeInstalling;
    }

    /**
     * True when the installed engine cannot run; only a forced engine install clears it.
     */
    public boolean hasFailed() {
        return failed;
    }

    /**
     * Makes the runtime prefix and the shell's home, and links python3 into it. Posts
     * runtimeInstalled, or bootstrapFailed.
     */
    public void installRuntime(boolean force) {
        // A second call while an install is running is ignored and posts nothing; the caller
        // learns the result from the first call's notification.
        if (runtimeInstalling) {
            return;
        }
        runtimeInstalling = true;
        // Captured on the calling thread before the worker starts, so a setting changed during the
        // install does not affect this run.
        String source = runtimeSource();
        new Thread(() -> {
            boolean ok;
            try {
                for (String dir : new String[]{"usr/bin", "usr/lib", "usr/tmp", "usr/etc/config", "home"}) {
                    Files.createDirectories(Paths.get(FILES, dir));
                }
                Path runtime = Paths.get(RUNTIME);
                if (force) {
                    Files.deleteIfExists(runtime);
                }
                // Files.exists follows links, so it is false both when nothing is there and when a
                // dangling link is there; deleteIfExists does not follow links, removes the
                // dangling one, and so lets createSymbolicLink succeed.
                if (!Files.exists(runtime)) {
                    // A link whose target is gone is replaced.
                    Files.deleteIfExists(runtime);
                    Files.createSymbolicLink(runtime, Paths.get(source));
                }
                // Success means the link resolves to an executable; a link to a non-executable
                // target counts as failure without any exception.
                ok = new File(RUNTIME).canExecute();
            } catch (IOException | RuntimeException e) {
                // RuntimeException is caught too (e.g. UnsupportedOperationException where links
                // are not supported), so such failures still reach the UI-thread step that clears
                // the flag.
                AppLogger.logErrorWithException(3017, e, source);
                ok = false;
            }
            boolean installed = ok;
            AndroidUtilities.runOnUiThread(() -> {
                // Cleared just before the event is posted, so observers that check isRuntimeReady
                // again see the finished state.
                runtimeInstalling = false;
                NotificationCenter.getInstance().postNotificationName(installed ? NotificationCenter.runtimeInstalled : NotificationCenter.bootstrapFailed);
            });
        }, "EngineManager").start();
    }

    /**
     * Puts vuganalyze.py and yt-dlp's package into files/engine (force: wipes it first), then
     * checks that yt-dlp runs. Posts engineInstalled; downloadEngineFailed when the files cannot
     * be put in place; engineFailed when the engine does not run.
     */
    public void installEngine(boolean force) {
        if (engineInstalling) {
            return;
        }
        engineInstalling = true;
        // Cleared up front, so hasFailed reads false for the whole forced run, before its check
        // has been done again.
        if (force) {
            failed = false;
        }
        String source = engineSource();
        // The check runs yt-dlp with this configured python3 path itself, not with the
        // files/usr/bin link.
        String python = runtimeSource();
        new Thread(() -> {
            int event;
            try {
                Path engine = Paths.get(ENGINE);
                if (force) {
                    // deleteTree removes children before their parents; without force, files left
                    // by an earlier install that the new copy does not overwrite stay in place.
                    deleteTree(engine);
                }
                Files.createDirectories(engine);
                try (InputStream script = MyApp.appContext.getAssets().open("engine/vuganalyze.py")) {
                    Files.copy(script, engine.resolve("vuganalyze.py"), StandardCopyOption.REPLACE_EXISTING);
                }
                // A missing source directory makes Files.walk throw an IOException, which ends as
                // downloadEngineFailed.
                copyTree(Paths.get(source), engine.resolve("yt_dlp"));
                // If the files are in place but --version fails, the result is engineFailed, and
                // the UI-thread step then sets the failed flag.
                event = runs(python) ? NotificationCenter.engineInstalled : NotificationCenter.engineFailed;
            } catch (IOException | RuntimeException e) {
                AppLogger.logErrorWithException(3018, e, source);
                event = NotificationCenter.downloadEngineFailed;
            }
            int result = event;
            AndroidUtilities.runOnUiThread(() -> {
                engineInstalling = false;
                if (result == NotificationCenter.engineFailed) {
                    failed = true;
                }
                NotificationCenter.getInstance().postNotificationName(result);
            });
        }, "EngineManager").start();
    }

    /**
     * Whether the installed yt-dlp answers --version, run by the runtime's python3.
     */
    private static boolean runs(String python) {
        try {
            // Output is merged and discarded, since only the exit status matters; discarding it
            // also keeps a full pipe from blocking the child.
            Process process = new ProcessBuilder(python, ENGINE + "/yt_dlp/__main__.py", "--version")
                    .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            // Waits at most 60 seconds; an interpreter that hangs is killed and counts as not
            // running.
            if (!process.waitFor(60, TimeUnit.SECONDS)) {
                process.destroyForcibly();
                return false;
            }
            return process.exitValue() == 0;
        } catch (IOException | InterruptedException e) {
            AppLogger.logErrorWithException(3019, e, python);
            return false;
        }
    }

    private static void copyTree(Path from, Path to) throws IOException {
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                // Skips any path that contains __pycache__, both files and directories; the walk
                // still enters a skipped directory, and its entries are skipped too because their
                // paths contain the same segment.
                if (path.toString().contains("__pycache__")) {
                    continue;
                }
                // The first path walked is from itself, whose relative path is empty, so to itself
                // is created; e.g. from/extractor/common.py goes to to/extractor/common.py.
                Path target = to.resolve(from.relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    private static void deleteTree(Path root) throws IOException {
        if (!Files.exists(root)) {
            return;
        }
        try (Stream<Path> paths = Files.walk(root)) {
            // In reverse order a path sorts after its parent, so contents are deleted before the
            // directory that holds them, because Files.delete refuses a non-empty directory.
            for (Path path : (Iterable<Path>) paths.sorted(Comparator.reverseOrder())::iterator) {
                Files.delete(path);
            }
        }
    }
}
