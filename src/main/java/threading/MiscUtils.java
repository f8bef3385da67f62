/*
 * Shared helpers: four LooperThreads started when the class loads, a Handler on the main looper,
 * and small number and file-name utilities.
 */
package threading;

import android.os.Handler;
import android.os.Looper;

import java.security.SecureRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MiscUtils {

    /**
     * Matches runs of digits and minus signs.
     */
    public static Pattern numberPattern = Pattern.compile("[\\-0-9]+");
    public static SecureRandom secureRandom = new SecureRandom();

    public static volatile LooperThread stageQueue = new LooperThread("stageQueue");
    public static volatile LooperThread globalQueue = new LooperThread("globalQueue");
    public static volatile LooperThread searchQueue = new LooperThread("searchQueue");
    public static volatile LooperThread dbQueue = new LooperThread("dbQueue");

    /**
     * Runs its posts on the main thread.
     */
    public static final MainHandler mainHandler = new MainHandler();

    public static class MainHandler extends Handler {
        MainHandler() {
            super(Looper.getMainLooper());
        }

        public void cancelRunnable(Runnable runnable) {
            removeCallbacks(runnable);
        }
    }

    /**
     * The arguments are value, max, min. NaN becomes min and either infinity becomes max, so
     * clamp(-Infinity, 1, 0) returns 1, and clamp(5, 1, 0) also returns 1.
     */
    public static float clamp(float value, float max, float min) {
        if (Float.isNaN(value)) value = min;
        else if (Float.isInfinite(value)) value = max;
        else value = Math.max(Math.min(value, max), min);

        return value;
    }

    public static String sanitizeFileName(String name) {
        // Replaces each whitespace character, slash, backslash, colon, *, ?, double quote, <, >, |
        // and dot with _; for example "a.b c" becomes "a_b_c". The pattern is compiled again on
        // every call.
        Matcher m = Pattern.compile("[\\s\\\\/:\\*\\?\\\"<>\\|.]").matcher(name);
        return m.replaceAll("_");
    }
}
