/*
 * Maps engine error text to LinkInfo values by plain, case-sensitive substring search.
 * classifyNoSpace looks for a full disk in recent log text. classifyError walks marker groups in a
 * fixed order and returns the first match, or null so the caller chooses its own fallback.
 */
package analyzer;

import android.text.TextUtils;

import app.core.LocaleUtils;

import model.LinkInfo;

public class ErrorClassifier {

    /**
     * Checked first, so text that also holds an auth or no-video marker is still a network error;
     * e.g. HTTPError 403 together with sign in gives NETWORK_ERROR.
     */
    private static final String[] networkMarkers = {
            "URLError",
            "RemoteDisconnected",
            "HTTPError 400",
            "HTTPError 403",
            "timed out",
    };

    /**
     * Both sign in spellings are listed because contains does not ignore case.
     */
    private static final String[] authMarkers = {
            "--cookies",
            "sign in",
            "Sign in",
            "Join this channel to get access to members-only content",
            "log in",
    };

    private static final String[] noVideoMarkers = {
            "No video",
            "no video",
            "HTTPError 404",
    };

    private static final String[] parsingMarkers = {
            "the JSON object must be",
            "Compressed file ended before the end-of-stream marker was reached",
    };

    private static final String[] unavailableMarkers = {
            "This video is not available",
            "Unable to extract video url",
            "Cannot parse data",
    };

    public static LinkInfo classifyNoSpace(String logContent) {
        if (!TextUtils.isEmpty(logContent) && logContent.contains("No space left on device")) {
            return LinkInfo.NO_SPACE;
        }
        return null;
    }

    public static LinkInfo classifyError(String errorContent) {
        // Null or empty text gives UNKNOWN, not null.
        if (TextUtils.isEmpty(errorContent)) {
            return LinkInfo.UNKNOWN;
        }

        for (String marker : networkMarkers) {
            if (errorContent.contains(marker)) return LinkInfo.NETWORK_ERROR;
        }

        for (String marker : authMarkers) {
            if (errorContent.contains(marker)) return LinkInfo.REQUIRE_AUTHENTICATION;
        }

        for (String marker : noVideoMarkers) {
            if (errorContent.contains(marker)) {
                // A no-video marker in text that mentions facebook in any case yields
                // FACEBOOK_REEL_ERROR; e.g. HTTPError 404 next to a Facebook URL.
                if (errorContent.toLowerCase().contains("facebook")) return LinkInfo.FACEBOOK_REEL_ERROR;
                return LinkInfo.NO_VIDEO;
            }
        }

        if (errorContent.contains("copyright")) return LinkInfo.COPYRIGHT_RESTRICTION;
        if (errorContent.contains("account associated with this video has been terminated"))
            return LinkInfo.ACCOUNT_TERMINATED;
        if (errorContent.contains("Premieres in")) return LinkInfo.NOT_RELEASE;
        if (errorContent.contains("VPN")) return LinkInfo.GEO_RESTRICTION;
        if (errorContent.contains(LocaleUtils.getSiteName(false) + ":tab"))
            return LinkInfo.TB_BATCH_UNSUPPORTED;

        for (String marker : parsingMarkers) {
            if (errorContent.contains(marker)) return LinkInfo.PARSING_ERROR;
        }

        for (String marker : unavailableMarkers) {
            if (errorContent.contains(marker)) return LinkInfo.UNAVAILABLE_ERROR;
        }

        // Null means no marker matched; callers fall back to UNKNOWN.
        return null;
    }

}
