/*
 * Checks the analysis decision rules without running the engine. ErrorClassifier maps engine error
 * text to LinkInfo outcomes, AnalyzeController.reportNoOptions picks an outcome from the URL and
 * the extractor name, and SiteUrls recognises video pages and lists sites. The last test switches
 * hero mode on through HeroModeManager, so assertions before that call describe the default state
 * and those after it the activated one. Order inside that method therefore matters.
 */
package analyzer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import hero.HeroModeManager;

import model.LinkError;
import model.LinkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnalyzeRulesTest {

    // engine error texts map to outcomes by marker, the first group winning
    @Test
    public void errorTextsAreClassifiedByMarker() {
        // The text carries both an HTTP 403 marker and a trailing "no video". Expecting
        // NETWORK_ERROR pins the group order, so reordering the groups would fail here.
        assertEquals(LinkInfo.NETWORK_ERROR, ErrorClassifier.classifyError(
                "ERROR: [generic] None: Unable to download webpage: HTTP Error 403 (caused by <HTTPError 403: 'Forbidden'>); no video"));
        // A 404 gives NO_VIDEO rather than NETWORK_ERROR, so not every HTTP code counts as a
        // network failure.
        assertEquals(LinkInfo.NO_VIDEO, ErrorClassifier.classifyError("ERROR: caused by <HTTPError 404: 'File not found'>"));
        assertEquals(LinkInfo.FACEBOOK_REEL_ERROR, ErrorClassifier.classifyError("ERROR: [facebook] 1: No video formats found"));
        assertEquals(LinkInfo.REQUIRE_AUTHENTICATION, ErrorClassifier.classifyError("ERROR: Sign in to confirm your age"));
        assertEquals(LinkInfo.NOT_RELEASE, ErrorClassifier.classifyError("ERROR: Premieres in 3 hours"));
        assertEquals(LinkInfo.TB_BATCH_UNSUPPORTED, ErrorClassifier.classifyError("ERROR: [tubesite:tab] x: y"));
        assertEquals(LinkInfo.PARSING_ERROR, ErrorClassifier.classifyError("ERROR: the JSON object must be str"));
        assertEquals(LinkInfo.UNAVAILABLE_ERROR, ErrorClassifier.classifyError("ERROR: This video is not available"));
        // Empty text gives UNKNOWN while unmatched non-empty text gives null, so callers can tell
        // an absent message from an unrecognised one.
        assertEquals(LinkInfo.UNKNOWN, ErrorClassifier.classifyError(""));
        assertNull(ErrorClassifier.classifyError("ERROR: something else"));
        // Running out of space has its own classifier, and empty input there gives null rather
        // than UNKNOWN.
        assertEquals(LinkInfo.NO_SPACE, ErrorClassifier.classifyNoSpace("[OSError: No space left on device]"));
        assertNull(ErrorClassifier.classifyNoSpace(""));
    }

    // a result without formats is classified by its extractor
    @Test
    public void resultWithoutFormatsIsClassifiedByExtractor() {
        // The callback records each outcome in call order, so the expected list below must follow
        // the order of the reportNoOptions calls.
        List<LinkInfo> errors = new ArrayList<>();
        AnalyzeController.Callback callback = new AnalyzeController.Callback() {
            public void onResult(LinkError v) { }
            public void onError(LinkInfo error) { errors.add(error); }
            public void onReplaced() { }
        };
        AnalyzeController controller = AnalyzeController.getInstance();
        controller.reportNoOptions(callback, "https://www.tubesite.com/@a", "TubesiteTab");
        controller.reportNoOptions(callback, "https://www.tiktok.com/@a", "TikTok");
        // A generic extractor on this host gives NO_VIDEO, while the same extractor on the
        // loopback host gives DISABLE, so the host takes part in the decision.
        controller.reportNoOptions(callback, "https://m.facebook.com/x", "generic");
        // A generic extractor and a null extractor both end as DISABLE here, so reportNoOptions
        // accepts a missing extractor name.
        controller.reportNoOptions(callback, "http://127.0.0.1/x", "generic");
        controller.reportNoOptions(callback, "http://127.0.0.1/x", null);
        assertEquals(List.of(LinkInfo.TB_BATCH_UNSUPPORTED, LinkInfo.TIKTOK_NO_VIDEO, LinkInfo.NO_VIDEO,
                LinkInfo.DISABLE, LinkInfo.DISABLE), errors);
    }

    // video-page URLs are recognised; tube URLs and the tube sites count only in hero mode 1; a direct channel
    // link is a tube URL, an ordinary page is no video URL
    @Test
    public void videoUrlsAndSitesFollowHeroMode() {
        String tube = "https://music.tubesite.com/watch?v=abcdefghijk";
        assertTrue(SiteUrls.isVideoUrl("https://www.facebook.com/someone/videos/12345?ref=x"));
        assertTrue(SiteUrls.isVideoUrl("https://www.dailymotion.com/video/x37l8oq"));
        assertFalse(SiteUrls.isVideoUrl("https://www.facebook.com/someone"));
        assertFalse(SiteUrls.isVideoUrl(null));
        assertTrue(SiteUrls.isYouTubeUrl(tube));
        assertTrue(SiteUrls.isYouTubeUrl("https://www.tubesite.com/SomeChannel"));
        // Before hero mode a watch URL on the tube site is a tube URL but not a video URL, and the
        // site list has no tube entries.
        assertFalse(SiteUrls.isVideoUrl(tube));
        assertEquals("[Link, Facebook, Twitter, TikTok, DailyMotion, Pinterest, Reddit]", names());

        // Activation changes state that the SiteUrls results depend on, so every assertion below
        // must stay after this call.
        HeroModeManager.getInstance().activate(false);
        assertTrue(SiteUrls.isVideoUrl(tube));
        // An ordinary question page stays false in hero mode, so the mode does not turn every URL
        // into a video URL.
        assertFalse(SiteUrls.isVideoUrl("https://stackoverflow.com/questions"));
        assertEquals("[Link, Tubesite, Tubesite Music, Facebook, Twitter, TikTok, DailyMotion, Pinterest, Reddit]",
                names());
    }

    /**
     * Collects the titles of SiteUrls.getSites in list order and returns them in the bracketed,
     * comma-separated List.toString form that the assertions compare against.
     */
    private static String names() {
        List<String> names = new ArrayList<>();
        for (site.HelpItem item : SiteUrls.getSites()) {
            names.add(item.title);
        }
        return names.toString();
    }
}
