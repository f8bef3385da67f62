/*
 * Static helpers used across the app: pixel sizes, main-thread scheduling, keyboard and window
 * setup, text formatting, streams, clipboard, and opening other apps. All scheduling goes through
 * one main-looper Handler, so a Runnable posted under any alias can be cancelled by any cancel
 * alias. density and statusBarHeight are mutable statics. statusBarHeight stays 0 until initWindow
 * has run.
 */
package threading;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.talmeria.videouget.MainActivity;
import com.talmeria.videouget.MyApp;
import com.talmeria.videouget.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Locale;

import app.core.AppPrefs;
import app.core.LocaleUtils;
import app.core.ThemeColors;
import app.download3.DownloadHelpFragment;

public class AndroidUtilities {

    /**
     * Display density. Read from the system resources so that dp works before any Activity
     * exists; MyApp refreshes it from the application's resources.
     */
    public static float density = Resources.getSystem().getDisplayMetrics().density;
    /**
     * Height of the status bar in px. Content is laid out under it (see initWindow).
     */
    public static int statusBarHeight = 0;

    /**
     * Bound to the main looper at class load, so posts run on the main thread whichever thread
     * makes them.
     */
    private static final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Guarded by its own lock in getTypeface; entries are never removed.
     */
    private static final HashMap<String, Typeface> typefaceCache = new HashMap<>();

    /**
     * Rounds up. At density 2.75, dp(16) is ceil(44.0) = 44 and dp(1) is ceil(2.75) = 3, so any
     * positive value yields at least one pixel.
     */
    public static int dp(float value) {
        if (value == 0) {
            return 0;
        }
        return (int) Math.ceil(density * value);
    }

    /**
     * Not clamped: with a = 10 and b = 20, f = 0.5 gives 15 and f = 2 gives 30.
     */
    public static float lerp(float a, float b, float f) {
        return a + f * (b - a);
    }

    // Main thread. Every name below posts to the same handler.

    public static void runOnUiThread(Runnable runnable) {
        runOnUiThread(runnable, 0);
    }

    public static void runOnUiThread(Runnable runnable, long delay) {
        if (delay <= 0) {
            // Queued even when already on the main thread, so the runnable never runs before this
            // method returns.
            uiHandler.post(runnable);
        } else {
            uiHandler.postDelayed(runnable, delay);
        }
    }

    public static void runOnUIThread(Runnable runnable) {
        runOnUiThread(runnable, 0);
    }

    public static void runOnUIThread(Runnable runnable, long delay) {
        runOnUiThread(runnable, delay);
    }

    public static void runDelayed(Runnable runnable, long delay) {
        runOnUiThread(runnable, delay);
    }

    public static void postDelayed(Runnable runnable, long delay) {
        runOnUiThread(runnable, delay);
    }

    public static void cancelRunOnUIThread(Runnable runnable) {
        // Removes only pending posts of this exact Runnable object, so a lambda must be kept to be
        // cancelled. A runnable already running is not stopped.
        uiHandler.removeCallbacks(runnable);
    }

    public static void cancelRunOnUiThread(Runnable runnable) {
        cancelRunOnUIThread(runnable);
    }

    public static void cancelRunnable(Runnable runnable) {
        cancelRunOnUIThread(runnable);
    }

    // Keyboard

    public static void showKeyboard(View view) {
        // The view takes focus first, because showSoftInput is aimed at the focused view.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * For a view in a dialog that is about to be shown: the request waits until its window is
     * attached.
     */
    public static void showKeyboardDelayed(View view) {
        // Runs 200 ms later on the main thread; the view is held until then.
        runOnUiThread(() -> showKeyboard(view), 200);
    }

    /**
     * view is usually the activity's current focus and may be null.
     */
    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Typeface from the app's assets, created once per path.
     */
    public static Typeface getTypeface(String assetPath) {
        synchronized (typefaceCache) {
            Typeface typeface = typefaceCache.get(assetPath);
            // If createFromAsset throws, nothing is stored, and the next call tries again.
            if (typeface == null) {
                typeface = Typeface.createFromAsset(MyApp.appContext.getAssets(), assetPath);
                typefaceCache.put(assetPath, typeface);
            }
            return typeface;
        }
    }

    // Locale and window

    /**
     * Applies the app's saved language (LocaleUtils) to config and to the context's resources.
     */
    public static void updateLocale(Context context, Configuration config) {
        LocaleUtils.getInstance().updateLocale(context, config);
    }

    /**
     * Lays the window out edge to edge under a transparent status bar and records the status bar
     * height.
     */
    @SuppressWarnings("deprecation")
    public static void initWindow(Activity activity) {
        Window window = activity.getWindow();
        // This flag lets setStatusBarColor take effect; the transparent colour then shows the
        // content laid out under the bar.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        View decorView = window.getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // When the dimension is not found, statusBarHeight keeps its previous value, which is 0
        // before the first call.
        if (resourceId > 0) {
            statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);
        }
    }

    /**
     * Dark status bar icons when lightStatusBar is set, dark navigation bar icons when
     * lightNavigationBar is set.
     */
    public static void setWindowAppearance(Window window, boolean lightStatusBar, boolean lightNavigationBar) {
        setSystemUiFlag(window, View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, lightStatusBar);
        setNavigationBarLight(window, lightNavigationBar);
    }

    public static void setNavigationBarLight(Window window, boolean light) {
        // The light navigation bar flag exists from API 26; setSystemUiFlag's own API 23 check
        // then passes as well.
        if (Build.VERSION.SDK_INT >= 26) {
            setSystemUiFlag(window, View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR, light);
        }
    }

    @SuppressWarnings("deprecation")
    private static void setSystemUiFlag(Window window, int flag, boolean set) {
        if (Build.VERSION.SDK_INT < 23) {
            return;
        }
        View decorView = window.getDecorView();
        int flags = decorView.getSystemUiVisibility();
        // Only the given bit changes: set ORs it in, clear masks it out, and the other flags stay
        // as they were.
        decorView.setSystemUiVisibility(set ? flags | flag : flags & ~flag);
    }

    /**
     * Perceived brightness from 0 (black) to 1 (white).
     */
    public static float getColorBrightness(int color) {
        // Rec. 709 luma weights; alpha is ignored. White gives 1.0, pure red 0.2126 and pure green
        // 0.7152.
        return (0.2126f * Color.red(color) + 0.7152f * Color.green(color)
                + 0.0722f * Color.blue(color)) / 255f;
    }

    // Formatting

    public static String formatFileSize(long size) {
        // Binary units, one decimal, US formatting. 1023 gives "1023 B", 1536 gives "1.5 KB" and
        // 1048576 gives "1.0 MB". Negative sizes fall into the byte branch.
        if (size < 1024) {
            return String.format(Locale.US, "%d B", size);
        } else if (size < 1024L * 1024) {
            return String.format(Locale.US, "%.1f KB", size / 1024.0f);
        } else if (size < 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.1f MB", size / 1024.0f / 1024.0f);
        } else {
            return String.format(Locale.US, "%.1f GB", size / 1024.0f / 1024.0f / 1024.0f);
        }
    }

    public static String formatSize(long size) {
        return formatFileSize(size);
    }

    /**
     * "m:ss", or "h:mm:ss" from one hour on or when alwaysShowHours is set.
     */
    public static String formatDuration(int seconds, boolean alwaysShowHours) {
        // Example: 3725 gives h 1, m 62 % 60 = 2 and s 5, so "1:02:05". 125 gives "2:05", or
        // "0:02:05" with alwaysShowHours.
        int h = seconds / 3600;
        int m = seconds / 60 % 60;
        int s = seconds % 60;
        if (h == 0 && !alwaysShowHours) {
            return String.format(Locale.US, "%d:%02d", m, s);
        }
        return String.format(Locale.US, "%d:%02d:%02d", h, m, s);
    }

    public static String formatDuration(int seconds) {
        return formatDuration(seconds, false);
    }

    public static String formatTime(int seconds) {
        return formatDuration(seconds, false);
    }

    /**
     * title with every occurrence of query (ignoring case) in the primary colour.
     */
    public static CharSequence formatTitle(String title, String query) {
        SpannableStringBuilder builder = new SpannableStringBuilder(title);
        // The builder is created before this check, so an empty title or query comes back
        // unstyled.
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(query)) {
            return builder;
        }
        String lowerTitle = title.toLowerCase();
        String lowerQuery = query.toLowerCase();
        int index = lowerTitle.indexOf(lowerQuery);
        while (index >= 0) {
            builder.setSpan(new ForegroundColorSpan(ThemeColors.getColor("primary")),
                    index, index + lowerQuery.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The search resumes at the end of each match, so matches never overlap. Title "Lo-Fi
            // lofi" with query "LO" colours spans 0 to 2 and 6 to 8, end exclusive.
            index = lowerTitle.indexOf(lowerQuery, index + lowerQuery.length());
        }
        return builder;
    }

    /**
     * True when time looks like seconds since the epoch rather than milliseconds.
     */
    public static boolean isSecondTimestamp(long time) {
        // The cutoff is 100000000000. 1700000000 is below it and counts as seconds; 1700000000000
        // is above it and counts as milliseconds.
        return time < 100000000000L;
    }

    public static boolean isUrl(String text) {
        // matches, not find: the whole text must be a URL, so a link with other text around it is
        // rejected.
        return Patterns.WEB_URL.matcher(text).matches();
    }

    /**
     * Shakes the view horizontally by x dp, six steps of 50 ms starting at step num.
     */
    public static void shakeView(View view, float x, int num) {
        // Trace from num 0: steps 0 to 5 move to x, -x, x, -x, x, -x dp, 50 ms each. Step 5's end
        // action passes num 6, which snaps back to 0 without animating. A higher starting num runs
        // fewer steps.
        if (num == 6) {
            view.setTranslationX(0);
            return;
        }
        view.animate().translationX(dp(x)).setDuration(50)
                .withEndAction(() -> shakeView(view, num == 5 ? 0 : -x, num + 1)).start();
    }

    // Files and clipboard

    /**
     * Copies input to output and closes output. input stays open.
     */
    public static void copyStream(InputStream input, OutputStream output) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int read;
            // read returns -1 only at end of stream; a short read writes just the bytes it got.
            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
        } finally {
            // Closed even when reading or writing throws; the input stays open for the caller to
            // close.
            output.close();
        }
    }

    public static void scanFile(File file) {
        // No MIME types and no callback: the scan is started and not waited for.
        MediaScannerConnection.scanFile(MyApp.appContext, new String[]{file.getAbsolutePath()}, null, null);
    }

    public static void addToClipboard(CharSequence text) {
        ClipboardManager clipboard = (ClipboardManager) MyApp.appContext
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // Replaces whatever the primary clip held before.
        clipboard.setPrimaryClip(ClipData.newPlainText("label", text));
    }

    // Other apps and help

    public static void openStore(Activity activity, String packageName) {
        // Goes through startActivity below, so with no app for market links nothing happens.
        startActivity(activity, new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + packageName)));
    }

    /**
     * Mail to the feedback address, the setting "feedback_address".
     */
    public static void openFeedback(Activity activity) {
        // Falls back to a built-in address when the setting has never been stored.
        String address = AppPrefs.getMainPrefs().getString("feedback_address", "feedback@example.com");
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
        intent.putExtra(Intent.EXTRA_SUBJECT, LocaleUtils.getString(R.string.Feedback));
        startActivity(activity, intent);
    }

    /**
     * Only ActivityNotFoundException is swallowed; any other failure of startActivity reaches the
     * caller.
     */
    private static void startActivity(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException ignore) {
            // No app handles it.
        }
    }

    /**
     * The "how to download" walkthrough. source tells where it was opened from (1 = download
     * list).
     */
    public static void showHelpPage(Activity activity, int source) {
        // For any other activity the call does nothing.
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).pushFragment(new DownloadHelpFragment());
        }
    }

    /**
     * The home screen's "How to download" button opens the same walkthrough.
     */
    public static void showUrlDialog(Activity activity, int source) {
        showHelpPage(activity, source);
    }
}
