/*
 * A fixed set of error descriptions, each pairing a title string resource, a message string
 * resource and an action code for its dialog. The constructor is private, so the constants below
 * are the only instances and callers can compare them with ==. getTitle and getMessage look the
 * text up through LocaleUtils on every call, not when the constant is built.
 */
package model;

import com.talmeria.videouget.R;

import app.core.LocaleUtils;

/**
 * Why an analysis gave nothing to download, with the action its error dialog offers: 1 retry,
 * 2 retry after reinstalling the runtime and the engine, 3 contact us, any other OK.
 */
public class LinkInfo {

    /**
     * Every AnalyzeNotSupported and AnalyzeNoVideoTitle constant uses action 0, so their dialog
     * offers only OK. Retry, reinstall and contact appear only among the AnalyzeFailed ones.
     */
    public static final LinkInfo DISABLE = new LinkInfo(R.string.AnalyzeNotSupported, R.string.AnalyzeDisable, 0);
    public static final LinkInfo TB_DISABLE = new LinkInfo(R.string.AnalyzeNotSupported, R.string.AnalyzeTbDisable, 0);
    public static final LinkInfo TB_BATCH_UNSUPPORTED = new LinkInfo(R.string.AnalyzeNotSupported, R.string.AnalyzeBatchUnsupported, 0);
    public static final LinkInfo TIKTOK_NO_VIDEO = new LinkInfo(R.string.AnalyzeNoVideoTitle, R.string.AnalyzeTiktokNoVideo, 0);
    public static final LinkInfo NO_VIDEO = new LinkInfo(R.string.AnalyzeNoVideoTitle, R.string.AnalyzeNoVideo, 0);
    public static final LinkInfo FACEBOOK_REEL_ERROR = new LinkInfo(R.string.AnalyzeNoVideoTitle, R.string.AnalyzeFacebookReel, 0);
    /**
     * Action 3, like PARSING_ERROR: contact us rather than retry.
     */
    public static final LinkInfo UNRETRYABLE_ENGINE_ERROR = new LinkInfo(R.string.AnalyzeFailed, R.string.AnalyzeEngineError, 3);
    public static final LinkInfo BOOTSTRAP_ERROR = new LinkInfo(R.string.AnalyzeFailed, R.string.AnalyzeBootstrapError, 2);
    public static final LinkInfo DOWNLOAD_ENGINE_ERROR = new LinkInfo(R.string.AnalyzeFailed, R.string.AnalyzeDownloadEngineError, 2);
    /**
     * UNKNOWN and UNKNOWN_RESET share a title and differ in message and action: 1, a plain retry,
     * against 2, a retry after reinstalling.
     */
    public static final LinkInfo UNKNOWN = new LinkInfo(R.string.AnalyzeFailed, R.string.AnalyzeUnknown, 1);
    public static final LinkInfo UNKNOWN_RESET = new LinkInfo(R.string.AnalyzeFailed, R.string.AnalyzeUnknownReset, 2);
    /**
     * The only AnalyzeFailed constant with action 0, so its dialog offers just OK.
     */
    public static final LinkInfo NO_SPACE = new LinkInfo(R.string.AnalyzeFailed, R.string.AnalyzeNoSpace, 0);
    public static final LinkInfo NETWORK_ERROR = new LinkInfo(R.string.AnalyzeFailed, R.string.AnalyzeNetworkError, 1);
    public static final LinkInfo REQUIRE_AUTHENTICATION = new LinkInfo(R.string.AnalyzeNotSupported, R.string.AnalyzeRequireAuthentication, 0);
    public static final LinkInfo COPYRIGHT_RESTRICTION = new LinkInfo(R.string.AnalyzeNotSupported, R.string.AnalyzeCopyrightRestriction, 0);
    public static final LinkInfo ACCOUNT_TERMINATED = new LinkInfo(R.string.AnalyzeNotSupported, R.string.AnalyzeAccountTerminated, 0);
    public static final LinkInfo NOT_RELEASE = new LinkInfo(R.string.AnalyzeNotSupported, R.string.AnalyzeNotRelease, 0);
    public static final LinkInfo GEO_RESTRICTION = new LinkInfo(R.string.AnalyzeNotSupported, R.string.AnalyzeGeoRestriction, 0);
    public static final LinkInfo PARSING_ERROR = new LinkInfo(R.string.AnalyzeFailed, R.string.AnalyzeParsingError, 3);
    public static final LinkInfo UNAVAILABLE_ERROR = new LinkInfo(R.string.AnalyzeNotSupported, R.string.AnalyzeUnavailable, 0);

    private final int titleRes;
    private final int messageRes;
    private final int action;

    private LinkInfo(int titleRes, int messageRes, int action) {
        this.titleRes = titleRes;
        this.messageRes = messageRes;
        this.action = action;
    }

    public String getTitle() {
        return LocaleUtils.getString(titleRes);
    }

    public String getMessage() {
        return LocaleUtils.getString(messageRes);
    }

    public int getAction() {
        return action;
    }
}
