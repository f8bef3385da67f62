/*
 * Runs an ffmpeg command on a background thread and turns its console output into progress
 * callbacks. execute splits the command into arguments and swaps the first word for the configured
 * binary path. It then reads the merged output character by character, taking the first Duration
 * and each time= to compute a percent. The running Process is kept in a static field so cancelTask
 * can destroy it; a second execute before the first ends replaces that reference.
 */
package com.talmeria.videouget.ffmpeg;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.core.AppLogger;
import app.core.AppPrefs;
import threading.AndroidUtilities;

/**
 * Runs one ffmpeg command line at a time, off the main thread, with ffmpeg's own program (its
 * path is a setting). The percent comes from the "Duration:" and "time=" that ffmpeg prints.
 */
public class FFmpegCmd {

    /**
     * Both patterns read h:mm:ss.fraction, and millis turns their groups into milliseconds.
     */
    private static final Pattern DURATION = Pattern.compile("Duration: (\\d+):(\\d+):(\\d+)\\.(\\d+)");
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+)\\.(\\d+)");

    private static volatile Process process;

    /**
     * Starts the command; its first word stands for ffmpeg.
     */
    public static void execute(String command, OnHandleListener listener) {
        // The command must hold at least one word, since the first word is replaced.
        List<String> args = split(command);
        args.set(0, AppPrefs.getMainPrefs().getString("ffmpeg_path", "/usr/bin/ffmpeg"));
        // onBegin runs on the calling thread before the worker starts; onProgress and onEnd are
        // posted to the UI thread.
        listener.onBegin();
        new Thread(() -> {
            int code = -1;
            String lastLine = "";
            try {
                // Stderr is merged into stdout because ffmpeg prints its progress on stderr. Stdin
                // is /dev/null so ffmpeg never waits for keyboard input.
                process = new ProcessBuilder(args).redirectErrorStream(true)
                        .redirectInput(new File("/dev/null")).start();
                long duration = 0;
                int percent = -1;
                StringBuilder line = new StringBuilder();
                try (Reader reader = new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8)) {
                    int c;
                    while ((c = reader.read()) != -1) {
                        // Progress lines end in \r, the others in \n.
                        if (c != '\r' && c != '\n') {
                            line.append((char) c);
                            continue;
                        }
                        if (line.length() == 0) {
                            continue;
                        }
                        lastLine = line.toString();
                        line.setLength(0);
                        Matcher matcher = DURATION.matcher(lastLine);
                        // Only the first Duration is kept; with two inputs, that is the duration
                        // of the first input.
                        if (duration == 0 && matcher.find()) {
                            duration = millis(matcher);
                        }
                        matcher = TIME.matcher(lastLine);
                        if (duration > 0 && matcher.find()) {
                            int position = (int) millis(matcher);
                            // Duration 00:01:30.50 is 90500ms and time=00:00:45.25 is 45250ms, so
                            // 4525000 / 90500 = 50. The long product avoids int overflow, and min
                            // caps the result at 100.
                            int current = (int) Math.min(100, position * 100L / duration);
                            // Callbacks are posted only when the whole percent changes, not for
                            // every status line.
                            if (current != percent) {
                                percent = current;
                                AndroidUtilities.runOnUiThread(() -> listener.onProgress(current, position));
                            }
                        }
                    }
                }
                // Reached only after the output stream ends, which also happens when cancelTask
                // destroys the process.
                code = process.waitFor();
            } catch (IOException | InterruptedException e) {
                AppLogger.logErrorWithException(5030, e, command);
                // On failure the code stays -1 and the message becomes the exception text.
                lastLine = String.valueOf(e);
            }
            // Cleared before onEnd, so a cancel after the end finds nothing to destroy.
            process = null;
            int exitCode = code;
            String msg = lastLine;
            AndroidUtilities.runOnUiThread(() -> listener.onEnd(exitCode, msg));
        }, "FFmpegCmd").start();
    }

    /**
     * Stops the running command; its listener still gets onEnd.
     */
    public static void cancelTask(boolean cancel) {
        // Copied to a local because the worker may set the field to null at any time. With cancel
        // false, this does nothing.
        Process running = process;
        if (cancel && running != null) {
            running.destroy();
        }
    }

    private static long millis(Matcher matcher) {
        // The fraction is padded and cut to three digits: ".5" becomes 500ms, ".50" also 500, and
        // ".123" 123.
        String fraction = (matcher.group(4) + "00").substring(0, 3);
        return ((Long.parseLong(matcher.group(1)) * 60 + Long.parseLong(matcher.group(2))) * 60
                + Long.parseLong(matcher.group(3))) * 1000 + Long.parseLong(fraction);
    }

    /**
     * Words split at spaces; "..." keeps spaces and \ takes the next character as it is.
     */
    private static List<String> split(String command) {
        // Example: -i "a b.mp4" out\ 1.mp3 yields -i, a b.mp4 and out 1.mp3. An empty pair of
        // quotes still yields an empty word, and a backslash at the very end is kept as a
        // character.
        List<String> words = new ArrayList<>();
        StringBuilder word = new StringBuilder();
        boolean quoted = false;
        boolean inWord = false;
        for (int i = 0; i < command.length(); i++) {
            char c = command.charAt(i);
            if (c == '\\' && i + 1 < command.length()) {
                word.append(command.charAt(++i));
                inWord = true;
            } else if (c == '"') {
                quoted = !quoted;
                inWord = true;
            } else if (c == ' ' && !quoted) {
                if (inWord) {
                    words.add(word.toString());
                    word.setLength(0);
                    inWord = false;
                }
            } else {
                word.append(c);
                inWord = true;
            }
        }
        if (inWord) {
            words.add(word.toString());
        }
        return words;
    }
}
