package worker;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import app.core.AppLogger;

/**
 * An interactive shell on a pseudo-terminal, started at once in the given directory and
 * environment. Java has no pty API, so util-linux's script(1) opens the terminal and runs the
 * shell in it: the shell prints its prompt, echoes what it is sent, and Ctrl-C interrupts the
 * command in the foreground.
 */
public class Worker2 {
    /**
     * The program that opens the pseudo-terminal.
     */
    public static String terminalPath = "/usr/bin/script";

    private final WorkerTask callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Process process;
    private OutputStream input;
    /**
     * Set by release(); output still queued for the main thread is dropped.
     */
    private volatile boolean released;

    public Worker2(String shellPath, String cwd, String[] args, String[] env, WorkerTask callback) {
        this.callback = callback;
        // /system/bin/sh exists only on a device; elsewhere the system's own shell runs.
        String shell = new File(shellPath).exists() ? shellPath : "/bin/sh";
        StringBuilder command = new StringBuilder("exec ").append(shell).append(" -i");
        for (int i = 1; i < args.length; i++) {
            command.append(' ').append(args[i]);
        }
        ProcessBuilder builder = new ProcessBuilder(terminalPath, "-qfec", command.toString(), "/dev/null");
        builder.directory(new File(cwd));
        builder.redirectErrorStream(true);
        Map<String, String> environment = builder.environment();
        environment.clear();
        for (String entry : env) {
            int split = entry.indexOf('=');
            if (split > 0) {
                environment.put(entry.substring(0, split), entry.substring(split + 1));
            }
        }
        try {
            process = builder.start();
            input = process.getOutputStream();
            Thread reader = new Thread(this::readOutput, "Worker2");
            reader.setDaemon(true);
            reader.start();
        } catch (IOException e) {
            AppLogger.logErrorWithException(3015, e, shell, cwd);
        }
    }

    private void readOutput() {
        char[] buffer = new char[8192];
        try (Reader reader = new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8)) {
            int count;
            while ((count = reader.read(buffer)) != -1) {
                String chunk = new String(buffer, 0, count);
                handler.post(() -> {
                    if (!released) {
                        callback.onOutput(chunk);
                    }
                });
            }
        } catch (IOException ignore) {
            // The stream closes when the shell is released.
        }
    }

    private void write(String text) {
        if (input == null) {
            return;
        }
        try {
            input.write(text.getBytes(StandardCharsets.UTF_8));
            input.flush();
        } catch (IOException e) {
            AppLogger.logErrorWithException(3016, e);
        }
    }

    /**
     * Sends a command line to the shell; it runs once the shell reads it.
     */
    public void execute(String command) {
        write(command + "\n");
    }

    /**
     * Interrupts the command in the foreground as Ctrl-C does; the shell stays and prints its
     * prompt again.
     */
    public void cancel() {
        write("\u0003");
    }

    /**
     * Ends the shell and everything it started. No output is delivered after this.
     */
    public void release() {
        released = true;
        if (process != null) {
            process.descendants().forEach(ProcessHandle::destroyForcibly);
            process.destroyForcibly();
        }
    }
}
