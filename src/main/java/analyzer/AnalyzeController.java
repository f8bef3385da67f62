/*
 * Runs link analysis through one long-lived shell engine, one request at a time. analyze() answers
 * from a cache or puts the request in a single pending slot. ensureEngines() starts any missing
 * installs, and onEngineEvent() resumes the request once both parts are ready. resumeOrStart()
 * creates the shell, starts the request, or cancels the running one. onLogLine() drives the rest:
 * each shell prompt ends a run, reads the result of a run that was not cancelled, then starts the
 * pending request or releases the shell, and results return through the Callback via AnalyzeTask,
 * ErrorClassifier or the report methods.
 */
package analyzer;

import threading.NotificationCenter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.talmeria.videouget.R;
import com.talmeria.videouget.skeleton.AlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.core.AppLogger;
import app.core.AppPrefs;
import app.core.EngineManager;
import app.core.LocaleUtils;

import app.download.DownloadCommands;

import hero.HeroModeManager;

import files.FileUtil;

import results.AnalyzeInfo;

import ads2.AdManager;

import worker.Worker2;

import model.LinkError;
import model.LinkInfo;

/**
 * Thin orchestrator for the link analysis flow.
 * Delegates engine management to {@link EngineManager},
 * error classification to {@link ErrorClassifier},
 * and reports errors to {@link AppLogger}.
 */
public class AnalyzeController implements NotificationCenter.EventListener {

    /**
     * Matches the engine's progress line for a multi-item download; seeing it during an active run
     * makes onLogLine reject the link as a batch.
     */
    private final static Pattern batchProgressPattern = Pattern.compile("Downloading item \\d+ of \\d+");

    /**
     * onResult receives a parsed result that has formats, onError receives a LinkInfo, and
     * onReplaced tells a request still waiting in the pending slot that a newer analyze call took
     * its place.
     */
    public interface Callback {
        void onResult(LinkError v);
        void onError(LinkInfo error);
        void onReplaced();
    }

    /**
     * Volatile so the unlocked first read in getInstance sees a fully constructed instance.
     */
    private static volatile AnalyzeController instance = null;

    // ---- Engine/state ----
    private Worker2 engine;
    /**
     * True from cancelling a run until the next shell prompt; while set, that run's result file is
     * not read and batch progress lines are ignored.
     */
    private boolean busy;
    /**
     * False from createEngine until the new shell's first prompt; a request waits for that prompt.
     */
    private boolean shellReady;
    /**
     * The request the shell is running; set by startPending and cleared at every prompt.
     */
    private String currentUrl;
    /**
     * One waiting slot only: analyze overwrites it, so at most one request waits.
     */
    private String pendingUrl;
    private Callback currentCallback;
    private Callback pendingCallback;
    /**
     * Set while a request waits for engine or runtime installation; only onEngineEvent clears it,
     * and while it is set ensureEngines returns false.
     */
    private boolean needsRecheck;
    /**
     * Set by the Retry button for action 2; the next analyze reinstalls both parts instead of
     * checking them.
     */
    private boolean retryRequested;

    /**
     * Shell output of the current run, cleared by startPending; getRecentLog reads its tail for
     * error classification.
     */
    private List<String> logLines = new ArrayList<>();
    /**
     * Package-visible so AnalyzeTask can add entries; only results with at least one format are
     * stored, keyed by the exact URL string, and nothing here removes them.
     */
    HashMap<String, LinkError> analyzeCache = new HashMap<>();

    /**
     * Subscribes the singleton to install-finished and install-failed events, all handled in
     * onEngineEvent.
     */
    private AnalyzeController() {
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.engineInstalled);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.downloadEngineFailed);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.engineFailed);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.bootstrapFailed);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.runtimeInstalled);
    }

    /**
     * Three states: with no shell, create one and let its first prompt start the pending request;
     * with an idle shell, start now if its prompt was seen; with a run in progress, cancel it and
     * mark busy, so the next prompt discards that run and starts the pending one.
     */
    private void resumeOrStart() {
        if (engine == null) {
            createEngine();
        } else if (currentUrl == null && currentCallback == null) {
            if (shellReady) {
                startPending();
            }
        } else {
            engine.cancel();
            busy = true;
        }
    }

    /**
     * Moves the pending request into the current slot and sends its analyze command; needs a live
     * engine and a pending URL.
     */
    private void startPending() {
        currentUrl = pendingUrl;
        currentCallback = pendingCallback;
        pendingUrl = null;
        pendingCallback = null;
        logLines.clear();
        engine.execute(DownloadCommands.buildAnalyzeCommand(currentUrl));
    }

    /**
     * Returns true only when the pending request can run now; false means it already failed or it
     * waits for an install event.
     */
    private boolean ensureEngines() {
        // Retry path forces reinstall of both parts whatever their state, then leaves the request
        // waiting.
        if (retryRequested) {
            AppLogger.logError(3013);
            EngineManager.getInstance().installRuntime(true);
            EngineManager.getInstance().installEngine(true);
            needsRecheck = true;
            retryRequested = false;
            return false;
        } else {
            // Fails the pending request at once and empties the slot, so a later install event
            // finds nothing to resume.
            if (EngineManager.getInstance().hasFailed()) {
                pendingCallback.onError(LinkInfo.UNRETRYABLE_ENGINE_ERROR);
                pendingCallback = null;
                pendingUrl = null;
                return false;
            } else if (!EngineManager.getInstance().isEngineReady()) {
                AppLogger.logError(3001);
                needsRecheck = true;
                if (!EngineManager.getInstance().isEngineInstalling()) {
                    AppLogger.logError(3002);
                    EngineManager.getInstance().installEngine(true);
                }
            }
            if (!EngineManager.getInstance().isRuntimeReady()) {
                AppLogger.logError(3003);
                needsRecheck = true;
                if (!EngineManager.getInstance().isRuntimeInstalling()) {
                    AppLogger.logError(3004);
                    EngineManager.getInstance().installRuntime(false);
                }
            }
            // needsRecheck is not reset here, so a value left from an earlier wait also makes this
            // return false.
            if (!needsRecheck) {
                return true;
            }
            return false;
        }
    }

    public static AnalyzeController getInstance() {
        // Double-checked locking: read the volatile once without the lock, then recheck under it
        // before constructing.
        AnalyzeController localInstance = instance;
        if (localInstance == null) {
            synchronized (AnalyzeController.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new AnalyzeController();
                }
            }
        }
        return localInstance;
    }

    // ---- Log helpers ----

    final String getRecentLog() {
        // Builds up to five of the newest lines, newest first, each in brackets: lines a, b, c
        // give [c][b][a]; with seven lines only the last five appear.
        if (logLines.size() == 0) {
            return "";
        }
        int mMax = 5;
        StringBuilder mBuilder = new StringBuilder();
        for (int mIndex = logLines.size() - 1; mIndex >= 0; mIndex--) {
            mBuilder.append("[").append(logLines.get(mIndex)).append("]");
            mMax--;
            if (mMax == 0) {
                break;
            }
        }
        return mBuilder.toString();
    }

    // ---- Result reading ----

    private void readAnalyzeInfo() {
        // Reads the engine's result file for the current request, then empties and deletes it so
        // the next run cannot read this result.
        StringBuilder mInfoBuilder = new StringBuilder();
        // a non-null result means the read failed
        AnalyzeInfo mAnalyzeInfo = FileUtil.readFile("read analyze info file",
                "/data/data/com.talmeria.videouget/files/home/analyzeInfo.txt", null, mInfoBuilder, false);
        try {
            if (null != FileUtil.writeFile("read empty analyze info file",
                    "/data/data/com.talmeria.videouget/files/home/analyzeInfo.txt", null, "", false)) {
                AppLogger.logError(3014);
            }
        } catch (Exception ex) {
            AppLogger.logErrorWithException(3014, ex);
        }
        AnalyzeInfo mDeleteInfo = FileUtil.deleteFile("delete analyze info file",
                "/data/data/com.talmeria.videouget/files/home/analyzeInfo.txt", true);
        if (null != mDeleteInfo) {
            AppLogger.logError(3005, mDeleteInfo);
        }
        String mContent = mInfoBuilder.toString();
        // A failed read or an empty file is an unknown error; text starting with ERROR goes to
        // classification; anything else is parsed as JSON.
        if (mAnalyzeInfo != null || TextUtils.isEmpty(mContent)) {
            reportUnknownError(currentCallback, currentUrl, mContent, mAnalyzeInfo);
            return;
        }
        if (mContent.startsWith("ERROR")) {
            classifyAnalyzeError(currentCallback, currentUrl, mContent);
        } else {
            // Copies the URL and callback before starting the thread, because onLogLine clears
            // currentUrl and currentCallback as soon as this method returns.
            String mUrl = currentUrl;
            Callback mCallback = currentCallback;
            new Thread(new AnalyzeTask(this, mContent, mUrl, mCallback)).start();
        }
    }

    /**
     * Checks in order: a full disk in the recent log, an unsupported URL, then ErrorClassifier
     * markers, falling back to UNKNOWN; the first hit decides the error.
     */
    private void classifyAnalyzeError(Callback cb, String url, String errorContent) {
        String mRecentLog = getRecentLog();

        LinkInfo noSpace = ErrorClassifier.classifyNoSpace(mRecentLog);
        if (noSpace != null) {
            cb.onError(noSpace);
            return;
        }

        // matches must cover the whole string and . does not cross line breaks, so multi-line
        // error text falls through to the marker check.
        if (errorContent.matches("^ERROR:.*Unsupported URL:.*")) {
            // Links that are neither YouTube nor contain the site name get plain DISABLE; the rest
            // are split by HeroModeManager state.
            if (!SiteUrls.isYouTubeUrl(url) && !url.toLowerCase().contains(LocaleUtils.getSiteName(false))) {
                cb.onError(LinkInfo.DISABLE);
                AppLogger.logError(3007, "Unsupported URL", url, errorContent);
            } else if (HeroModeManager.getInstance().shouldSkip()) {
                cb.onError(LinkInfo.DISABLE);
                AppLogger.logError(3007, "TB Hv Unsupported", url);
            } else if (HeroModeManager.getInstance().mode != 0) {
                cb.onError(LinkInfo.TB_BATCH_UNSUPPORTED);
                AppLogger.logError(3007, "TB Hero Unsupported", url);
            } else {
                cb.onError(LinkInfo.TB_DISABLE);
                AppLogger.logError(3007, "TB Not Hero Unsupported", url);
            }
        } else {
            LinkInfo markerClassification = ErrorClassifier.classifyError(errorContent);
            if (markerClassification != null) {
                cb.onError(markerClassification);
                AppLogger.logError(3007, "Hit", url, errorContent, mRecentLog);
            } else {
                cb.onError(LinkInfo.UNKNOWN);
                AppLogger.logError(3007, "Unknown", url, errorContent, mRecentLog);
            }
        }
    }

    /**
     * Picks the error for a parsed result with no formats from its extractor name, defaulting to
     * DISABLE; e.g. extractor generic with a twitter URL gives NO_VIDEO, and an empty extractor
     * keeps DISABLE.
     */
    final void reportNoOptions(Callback cb, String url, String extractor) {
        LinkInfo noOptionError = LinkInfo.DISABLE;
        if (!TextUtils.isEmpty(extractor)) {
            if (extractor.equals(LocaleUtils.getSiteName(true) + "Tab")) {
                noOptionError = LinkInfo.TB_BATCH_UNSUPPORTED;
            } else if (extractor.equalsIgnoreCase("tiktok")) {
                noOptionError = LinkInfo.TIKTOK_NO_VIDEO;
            } else if (extractor.equalsIgnoreCase("generic")
                    && (url.toLowerCase().contains("facebook") || url.toLowerCase().contains("twitter"))) {
                noOptionError = LinkInfo.NO_VIDEO;
            }
        }
        cb.onError(noOptionError);
        AppLogger.logError(3007, "No Options", url, extractor);
    }

    /**
     * Used when the result file could not be read or was empty; a full disk still takes priority.
     */
    private void reportUnknownError(Callback cb, String url, String resultContent, AnalyzeInfo analyzeInfo) {
        String mRecentLog = getRecentLog();

        LinkInfo noSpace = ErrorClassifier.classifyNoSpace(mRecentLog);
        if (noSpace != null) {
            cb.onError(noSpace);
            return;
        }

        LinkInfo unknownError;
        // Allows UNKNOWN_RESET at most once per five minutes (1000*60*5 ms): a failure at time t
        // stores t+5min and reports UNKNOWN_RESET, one at t+2min reports UNKNOWN, one after t+5min
        // reports UNKNOWN_RESET again.
        if (AppPrefs.getLong2("reset_engine_time") < System.currentTimeMillis()) {
            AppPrefs.putLong2("reset_engine_time", System.currentTimeMillis() + 1000 * 60 * 5);
            unknownError = LinkInfo.UNKNOWN_RESET;
        } else {
            unknownError = LinkInfo.UNKNOWN;
        }
        cb.onError(unknownError);
        AppLogger.logError(
                3006,
                url, resultContent, analyzeInfo != null ? analyzeInfo.getContent() : "analyzeContent is empty", mRecentLog);
    }

    // ---- Engine output handling ----

    private void onLogLine(String line) {
        // A batch progress line during an active run rejects the link at once, cancels the engine
        // and sets busy so the coming prompt skips the result; any exception from this check is
        // ignored and the line is logged as usual.
        try {
            Matcher matcher = batchProgressPattern.matcher(line);
            if (!busy && matcher.find()) {
                currentCallback.onError(LinkInfo.TB_BATCH_UNSUPPORTED); // Notify UI immediately
                engine.cancel(); // Abort the entire batch process
                busy = true;
                return;
            }
        } catch (Throwable e) {
        }
        logLines.add(line);
        // The prompt marks the end of a command: the first one after createEngine makes the shell
        // ready, later ones finish a run.
        if (line.contains(":/data/data/com.talmeria.videouget/files/home $")) {
            shellReady = true;
            // Results are read only for a run that was not cancelled; busy is then reset for the
            // next run.
            if (currentUrl != null && currentCallback != null && !busy) {
                readAnalyzeInfo();
            }
            busy = false;
            currentUrl = null;
            currentCallback = null;
            // With nothing pending the shell is released, so the next analyze creates a fresh one
            // through resumeOrStart.
            if (pendingUrl != null && pendingCallback != null) {
                startPending();
            } else if (engine != null) {
                engine.release();
                engine = null;
            }
        }
    }

    /**
     * Does nothing while an engine exists; a new shell starts not ready, and its first prompt in
     * onLogLine starts the pending request.
     */
    private void createEngine() {
        if (engine != null) {
            return;
        }
        shellReady = false;
        engine = DownloadCommands.createShellTask(line -> onLogLine(line));
    }

    @Override
    public void onEngineEvent(int id, Object... args) {
        // Install events resume only a request waiting on installation, and only once both parts
        // report ready; until then the other part's event is awaited.
        if (id == NotificationCenter.runtimeInstalled || id == NotificationCenter.engineInstalled) {
            if (needsRecheck && EngineManager.getInstance().isRuntimeReady() && EngineManager.getInstance().isEngineReady()) {
                needsRecheck = false;
                if (pendingUrl != null && pendingCallback != null) {
                    resumeOrStart();
                }
            }
        } else if (id == NotificationCenter.engineFailed) {
            // Failure events act only while a request waits on installation; they end the wait and
            // fail the pending request with a matching LinkInfo.
            if (!needsRecheck) {
                return;
            }
            needsRecheck = false;
            if (pendingCallback == null) {
                return;
            }
            pendingCallback.onError(LinkInfo.UNRETRYABLE_ENGINE_ERROR);
            pendingCallback = null;
            pendingUrl = null;
        } else if (id == NotificationCenter.bootstrapFailed) {
            if (!needsRecheck) {
                return;
            }
            needsRecheck = false;
            if (pendingCallback == null) {
                return;
            }
            pendingCallback.onError(LinkInfo.BOOTSTRAP_ERROR);
            pendingCallback = null;
            pendingUrl = null;
        } else if (id == NotificationCenter.downloadEngineFailed) {
            if (!needsRecheck) {
                return;
            }
            needsRecheck = false;
            if (pendingCallback == null) {
                return;
            }
            pendingCallback.onError(LinkInfo.DOWNLOAD_ENGINE_ERROR);
            pendingCallback = null;
            pendingUrl = null;
        }
    }

    // ---- Public API ----

    public void analyze(String url, Callback callback) {
        // Cache hits answer synchronously without touching the pending slot or the engine.
        if (analyzeCache.containsKey(url)) {
            callback.onResult(analyzeCache.get(url));
            return;
        }
        AppLogger.logInfo(3001, url);
        // Only a request still waiting is told it was displaced; a running request is instead
        // cancelled in resumeOrStart.
        if (pendingCallback != null) {
            pendingCallback.onReplaced();
        }
        pendingUrl = url;
        pendingCallback = callback;
        // If the engine parts are not ready the request stays pending until onEngineEvent or a
        // later analyze call resumes it.
        if (!ensureEngines()) {
            return;
        }
        resumeOrStart();
    }

    // ---- UI helpers ----

    public void showErrorDialog(Context context, LinkInfo info, Runnable onRetry) {
        AlertDialog.DialogBuilder builder = new AlertDialog.DialogBuilder(context);
        builder.setTitle(info.getTitle());
        builder.setMessage(info.getMessage());
        builder.setNegativeButton(
                LocaleUtils.getString(R.string.Cancel),
                null);
        // Actions 1 and 2 offer Retry; action 2 also sets retryRequested so the next analyze
        // reinstalls the engine parts first.
        if (info.getAction() == 1 || info.getAction() == 2) {
            builder.setPositiveButton(
                    LocaleUtils.getString(R.string.Retry),
                    (dialog, which) -> {
                        if (info.getAction() == 2) {
                            retryRequested = true;
                        }
                        if (onRetry != null) {
                            onRetry.run();
                        }
                    });
        } else if (info.getAction() == 3) {
            // Action 3 shows a contact button unless HeroModeManager says to skip, otherwise a
            // plain OK; the contact press acts only with an Activity context, showing an
            // interstitial unless ads are skipped and logging the current language.
            boolean contactUs = !HeroModeManager.getInstance().shouldSkip();
            builder.setPositiveButton(
                    contactUs ? LocaleUtils.getString(R.string.ContactUsByApp) : LocaleUtils.getString(R.string.OK),
                    (dialog, which) -> {
                        if (contactUs && context instanceof Activity) {
                            if (!HeroModeManager.getInstance().shouldSkipAds()) {
                                AdManager.getInstance().showInterstitial((Activity) context, 0);
                            }
                            Locale currentLocale = LocaleUtils.getInstance().getLocale();
                            AppLogger.logInfo(10002, currentLocale != null ? currentLocale.getLanguage() : "");
                        }
                    });
        } else {
            builder.setPositiveButton(LocaleUtils.getString(R.string.OK), null);
        }
        builder.create().show();
    }
}
