/*
 * Recognizes supported video and channel links by regular expression and builds the list of sites
 * offered to the user. Every pattern is compiled once when the class loads, several from names
 * returned by LocaleUtils, so those names stay fixed for the life of the process. isYouTubeUrl
 * tests a link against the three tube patterns and requires the whole string to match. isVideoUrl
 * uses find, so a link inside other text or followed by extra parameters still counts. Both
 * isVideoUrl and getSites read HeroModeManager's mode on every call and add their mode-dependent
 * entries only when it equals 1.
 */
package analyzer;

import android.text.TextUtils;

import com.talmeria.videouget.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import app.core.LocaleUtils;

import hero.HeroModeManager;

/**
 * Holds only static members, and the public HelpItem fields are not final, so any caller can
 * replace them.
 */
public class SiteUrls {

    /**
     * Built once when the class loads, so the site name from LocaleUtils is fixed from then on and
     * is read as regex syntax. The prefix group is required, so a bare 11-character ID such as
     * abcdefghijk does not match on its own.
     */
    public static final Pattern youtubeVideoPattern = Pattern.compile(
            "(?:(?:https?://|//)" + // scheme
                    "(?:(?:(?:(?:\\w+\\.)?[yY][oO][uU][tT][uU][bB][eE](?:-nocookie|kids)?\\.com|"
                    + "(?:www\\.)?deturl\\.com/www\\." + LocaleUtils.getTubeSiteName(false) + "\\.com|"
                    + "(?:www\\.)?pwn" + LocaleUtils.getTubeSiteName(false) + "\\.com|"
                    + "(?:www\\.)?hooktube\\.com|"
                    + "(?:www\\.)?yourepeat\\.com|"
                    + "tube\\.majestyc\\.net|"
                    + "%(invidious)s|"
                    + LocaleUtils.getTubeSiteName(false) + "\\.googleapis\\.com)/" // the various hostnames, with wildcard subdomains
                    + "(?:.*?\\#/)?"                    // handle anchor (#/) redirect urls
                    + "(?:" // the various things that can precede the ID:
                    + "(?:(?:v|embed|e|shorts)/(?!videoseries|live_stream))" // v/ or embed/ or e/ or shorts/
                    + "|(?:(?:(?:watch|movie)(?:_popup)?(?:\\.php)?/?)?" // watch, movie and similar prefixes
                    + "(?:\\?|\\#!?)" // the "../ whatever/?" bits
                    + "(?:.*?[&;])??" // other query parameters before v=
                    + "v="
                    + ")" // end
                    + ")|(?:(?:youtu\\.be" // just youtu.be/xxxx
                    + "|vid\\.plus" // or vid.plus/xxxx
                    + "|zwearz\\.com/watch" // or zwearz.com/watch/xxxx
                    + "|%(invidious)s"
                    + ")/" // end
                    + ")" // end
                    + "|(?:www\\.)?cleanvideosearch\\.com/media/action/yt/watch\\?videoId=" // cleanvideosearch URLs
                    + ")" // end
                    + ")"                              // a bare ID without this prefix does not match
                    + "(?:[0-9A-Za-z_-]{11}))" // here is it! the YouTube video ID
    );

    /**
     * Group 1 holds the path kind (channel, c, user or browse), group 2 the list prefix, and group
     * 3 the identifier, which stops at the next slash, question mark, hash or ampersand. The
     * lookahead rejects consent subdomains. Under the whole-string match in isYouTubeUrl, a
     * channel link followed by /videos fails, while find in isVideoUrl still accepts it.
     */
    public final static Pattern youtubeChannelPattern = Pattern.compile("https?://(?!consent\\.)(?:\\w+\\.)?(?:" + LocaleUtils.getTubeSiteName(false) + "(?:kids)?\\.com|" +
            "%(invidious)s)/" +
            "(?:(channel|c|user|browse)/|" +
            "(feed/|hashtag/|(?:playlist|watch)\\?.*?\\blist=)|" + // List
            "(?!(?:%(reserved_names)s)\\b)" + // Direct URLs
            ")" +
            "([^/?\\#&]+)");

    /**
     * Uses the same ID prefixes as the video pattern but only on the music subdomain. The ID is
     * not captured, so a caller learns only whether the link matched.
     */
    public final static Pattern youtubeMusicPattern = Pattern.compile("https?://music\\." + LocaleUtils.getTubeSiteName(false) + "\\.com/(?:.*?#/)?((?:(?:watch|movie)(?:_popup)?(?:\\.php)?/?)?(?:\\?|#!?)(?:.*?[&;])??v=|(?:(?:v|embed|e|shorts)/(?!videoseries|live_stream)))(?:[0-9A-Za-z_-]{11})");

    //==========фейсбук===================================================================================================================================
    private final static Pattern facebookVideoPattern = Pattern.compile("(?:https?://(?:[\\w-]+\\.)?(?:facebook\\.com|" +
            "facebookwkhpilnemxj7asaniu7vnjjbiltxjqhye3mhbshg7kx5tfyd\\.onion)/(?:[^#]*?\\#!/)?" +
            "(?:(?:(?:video/video\\.php|photo\\.php|video\\.php|video/embed|story\\.php|watch(?:/live)?/?)" +
            "(?:.*?)(?:v|video_id|story_fbid)=|[^/]+/videos/(?:[^/]+/)?|[^/]+/posts/|groups/[^/]+/permalink/" +
            "|watchparty/))|facebook:)" +
            "(?:[0-9]+)");
    /**
     * Requires an href parameter whose value starts with https. Nothing after that prefix is
     * checked.
     */
    private final static Pattern facebookPluginPattern = Pattern.compile("https?://(?:[\\w-]+\\.)?facebook\\.com/plugins/video\\.php\\?.*?\\bhref=(?:https.+)");
    //http://www.facebook.com/flx/warn/?post_id=663255717008272&set=o.251261784997132&type=2&theater
    private final static Pattern facebookWarnPattern = Pattern.compile("https?://(?:[\\w-]+\\.)?facebook\\.com/flx/warn[/?]");
    /**
     * Needs only digits after reel/. Under find, anything after them, such as a query string, is
     * ignored.
     */
    private final static Pattern facebookReelPattern = Pattern.compile("https?://(?:[\\w-]+\\.)?facebook\\.com/reel/(?:\\d+)");

    //=====твиттер =========================================================================================================================================
    private final static Pattern twitterStatusPattern = Pattern.compile("https?://(?:(?:www|m(?:obile)?)\\.)?(?:twitter\\.com|" +
            "twitter3e4tixl4xyajtrzo62zg5vztmjuricljdp2c5kshju4avyoid\\.onion)/" +
            "(?:(?:i/web|[^/]+)/status|statuses)/(?:\\d+)(?:/video/(?:\\d+))?");
    //https://twitter.com/i/cards/tfw/v1/512219059695570945?
    //https://twitter.com/i/videos/tweet/785624935391191041?
    //https://twitter.com/i/videos/785624935391191041?
    private final static Pattern twitterCardPattern = Pattern.compile("https?://(?:(?:www|m(?:obile)?)\\.)?(?:twitter\\.com|twitter3e4tixl4xyajtrzo62zg5vztmjuricljdp2c5kshju4avyoid\\.onion)/i/(?:cards/tfw/v1|videos(?:/tweet)?)/(?:\\d+)");
    /**
     * The ID must be exactly 13 letters or digits. Under find, a longer ID still matches on its
     * first 13 characters.
     */
    private final static Pattern twitterBroadcastPattern = Pattern.compile("https?://(?:(?:www|m(?:obile)?)\\.)?(?:twitter\\.com|twitter3e4tixl4xyajtrzo62zg5vztmjuricljdp2c5kshju4avyoid\\.onion)/i/broadcasts/(?:[0-9a-zA-Z]{13})");
    /**
     * Accepts exactly 36 characters after /v/, drawn from lowercase hex digits and hyphens in any
     * arrangement.
     */
    private final static Pattern twimgVideoPattern = Pattern.compile("https?://amp\\.twimg\\.com/v/(?:[0-9a-f\\-]{36})");

    /**
     * The second alternative accepts a tco: prefix with no scheme. Both alternatives stop at the
     * first question mark.
     */
    private final static Pattern tcoLinkPattern = Pattern.compile("https?://t.co/(?:[^?]+)|tco:(?:[^?]+)");

    /**
     * One optional path segment may come before p, tv or reel. The post code is captured up to the
     * next slash, question mark, hash or ampersand.
     */
    private final static Pattern instagramPattern = Pattern.compile("https?://(?:www\\.)?instagram\\.com(?:/[^/]+)?/(?:p|tv|reel)/([^/?#&]+)");
    //https://www.instagram.com/tv/ByHujcegH6z/

    private final static Pattern tiktokVideoPattern = Pattern.compile("https?://www\\.tiktok\\.com/(?:embed|@([\\w\\.-]+)?/video)/(\\d+)");
    //vm.tiktok.com/ZMNkEHh/
    //vt.tiktok.com/ZSdKqywM/
    //https://www.tiktok.com/t/ZT8SgGgxa/
    private final static Pattern tiktokShortPattern = Pattern.compile("https?://(?:(?:vm|vt)\\.tiktok\\.com|(?:www\\.)tiktok\\.com/t)/(\\w+)");

    //https://www.lequipe.fr/video/m3ief
    //https://www.dailymotion.com/video/x37l8oq
    //https://www.dailymotion.com/embed/video/x3v8sm8
    private final static Pattern dailymotionPattern = Pattern.compile("https?://(?:(?:(?:www|touch|geo)\\.)?dailymotion\\.[a-z]{2,3}/(?:(?:(?:(?:embed|swf|#)/)|player\\.html\\?)?video|swf)|(?:www\\.)?lequipe\\.fr/video)[/=](?:[^/?_&]+)");


    //https://ru.pinterest.com/pin/148139888584493968/
    private final static Pattern pinterestPattern = Pattern.compile("https?://(?:[^/]+\\.)?pinterest\\.(?:com|fr|de|ch|jp|cl|ca|it|co\\.uk|nz|ru|com\\.au|at|pt|co\\.kr|es" +
            "|com\\.mx|dk|ph|th|com\\.uy|co|nl|info|kr|ie|vn|com\\.vn|ec|mx|in|pe|co\\.at|hu|co\\.in|co\\.nz|id|com\\.ec|com\\.py|tw|be|uk|com\\.bo|com\\.pe)/pin/(\\d+)");

    //https://www.reddit.com/r/askreddit/comments/5apzto/defenders_of_gifs_in_the_right_context_do_you/
    private final static Pattern redditPattern = Pattern.compile("https?://([^/]+\\.)?reddit(?:media)?\\.com/((?:r|user)/[^/]+/comments/([^/?#&]+))");

    //http://www.xvideos.com/video15222521/
    //http://www.xvideos.es/video15222521/
    //http://flashservice.xvideos.com/embedframe/15222521
    //http://static-hw.xvideos.com/swf/xv-player.swf?id_video=15222521
    private final static Pattern xvideosPattern =
            Pattern
                    .compile
                            ("https?://(?:(?:[^/]+\\.)?" + LocaleUtils.getXvSiteName(false) + "2?\\.com/video|(?:www\\.)?" + LocaleUtils.getXvSiteName(false)
                                    + "\\.es/video|(?:www|flashservice)\\." + LocaleUtils.getXvSiteName(false) + "\\.com/embedframe/|static-hw" + "\\.xvideos" +
                                    "\\.com/swf/xv-player\\.swf\\?.*?\\bid_video=)([0-9]+)");

    /**
     * A regex fragment rather than a compiled Pattern, spliced into adultVideoPattern. Its
     * capturing group becomes group 1 there, so the video key ends up in group 2.
     */
    private final static String siteDomainPattern = "(?:("
            + LocaleUtils.getAdultSiteName(false)
            + "(?:premium)?\\.(?:com|net|org))|"
            + LocaleUtils.getAdultSiteName(false)
            + "vybmsymdol4iibwgwtkpwmeyd6luq2gxajgjzfjvotyt5zhyd\\.onion)";

    //https://www.pornhub.com/view_video.php?viewkey=ph590420090cebf
    //https://www.pornhub.com/embed/ph5989f61682e9d
    private final static Pattern adultVideoPattern = Pattern.compile("https?://(?:(?:[^/]+\\.)?" + siteDomainPattern + "/(?:(?:view_video\\.php|" +
            "video/show)" +
            "\\?viewkey=|embed/)|(?:www\\.)?thumbzilla\\.com/video/)([\\da-z]+)");

    /**
     * A slash after the ID is required, so a link ending right after the ID never matches. For
     * example, video-abc123/ matches but video-abc123 does not.
     */
    private final static Pattern videoSitePattern = Pattern.compile("https?://(?:video|www)\\." + LocaleUtils.getVideoSiteName(false) + "3?\\.com/video-?([0-9a-z]+)/");



    /**
     * getSites adds these same objects, not copies, to every list it returns.
     */
    public static site.HelpItem linkSite = new site.HelpItem("Link", R.drawable.ic_site_paste, "", "", false, false);
    public static site.HelpItem tbSite = new site.HelpItem(LocaleUtils.getTubeSiteName(true), R.drawable.ic_site_tb, "https://www." + LocaleUtils.getTubeSiteName(false) + ".com/", "", true, true);
    public static site.HelpItem tbMusicSite = new site.HelpItem(LocaleUtils.getTubeSiteName(true) + " Music", R.drawable.ic_site_tb_music, "https://music." + LocaleUtils.getTubeSiteName(false) + ".com/", "", true, false);
    public static site.HelpItem facebookSite = new site.HelpItem("Facebook", R.drawable.ic_site_facebook, "https://facebook.com/", "com.facebook.katana", true, false);
    public static site.HelpItem twitterSite = new site.HelpItem("Twitter", R.drawable.ic_site_twitter, "https://twitter.com/", "com.twitter.android", true, false);
    public static site.HelpItem instagramSite = new site.HelpItem("Instagram", R.drawable.ic_site_ins, "https://www.instagram.com/", "", false, false);
    public static site.HelpItem tiktokSite = new site.HelpItem("TikTok", R.drawable.ic_site_tiktok, "https://tiktok.com/", "com.zhiliaoapp.musically", true, false);
    public static site.HelpItem dailymotionSite = new site.HelpItem("DailyMotion", R.drawable.ic_site_dailymotion, "https://www.dailymotion.com/", "", false, true);
    public static site.HelpItem pinterestSite = new site.HelpItem("Pinterest", R.drawable.ic_site_pinterest, "https://www.pinterest.com/", "com.pinterest", true, false);
    public static site.HelpItem redditSite = new site.HelpItem("Reddit", R.drawable.ic_site_reddit, "https://www.reddit.com/", "", false, true);

    /**
     * Builds a fresh list on each call, in display order: the link entry first, the two tube
     * entries only in mode 1, then the fixed rest. For example, mode 1 gives 9 items and any other
     * mode gives 7.
     */
    public static List<site.HelpItem> getSites() {
        List<site.HelpItem> items = new ArrayList<>();
        items.add(linkSite);
        if (HeroModeManager.getInstance().mode == 1) {
            items.add(tbSite);
            items.add(tbMusicSite);
        }
        items.add(facebookSite);
        items.add(twitterSite);
        items.add(tiktokSite);
        items.add(dailymotionSite);
        items.add(pinterestSite);
        items.add(redditSite);

        return items;
    }

    public static boolean isYouTubeUrl(String sourceUrl) {
        // Null and empty inputs return false before any pattern runs.
        if (TextUtils.isEmpty(sourceUrl)) {
            return false;
        }

        // The order only affects speed, because the first pattern that matches ends the loop with
        // true.
        List<Pattern> patterns = new ArrayList<>();
        patterns.add(youtubeVideoPattern);
        patterns.add(youtubeChannelPattern);
        patterns.add(youtubeMusicPattern);

        // Any exception thrown while matching is swallowed and leads to the false result below.
        try {
            for (Pattern pattern : patterns) {

                if (pattern.matcher(sourceUrl).matches()) {
                    return true;
                }
            }
        } catch (Exception e) {
            //Do nothing
        }

        return false;
    }

    /**
     * Returns true as soon as any pattern is found anywhere in url. There is no emptiness check,
     * so a null url makes matcher throw and the catch turns that into false. The list is rebuilt
     * and the mode re-read on every call.
     */
    public static boolean isVideoUrl(String url) {

        List<Pattern> patterns = new ArrayList<>();

        // Only in mode 1 are the tube patterns and the patterns built from getXvSiteName,
        // getAdultSiteName and getVideoSiteName checked, and they are tried first.
        if (HeroModeManager.getInstance().mode == 1) {
            patterns.add(youtubeVideoPattern);
            patterns.add(youtubeChannelPattern);
            patterns.add(youtubeMusicPattern);
            patterns.add(xvideosPattern);
            patterns.add(adultVideoPattern);
            patterns.add(videoSitePattern);
        }

        // These patterns apply in every mode.
        patterns.add(facebookVideoPattern);
        patterns.add(facebookPluginPattern);
        patterns.add(facebookWarnPattern);
        patterns.add(facebookReelPattern);
        patterns.add(twitterStatusPattern);
        patterns.add(twitterCardPattern);
        patterns.add(twitterBroadcastPattern);
        patterns.add(twimgVideoPattern);
        patterns.add(tcoLinkPattern);
        patterns.add(tiktokVideoPattern);
        patterns.add(tiktokShortPattern);
        patterns.add(dailymotionPattern);
        patterns.add(pinterestPattern);
        patterns.add(redditPattern);

        try {
            for (Pattern p : patterns) {
                if (p.matcher(url).find()) {
                    return true;
                }
            }
        } catch (Exception e) {
            //Does nothing
        }

        return false;
    }

}
