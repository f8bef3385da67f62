/*
 * Keeps at most one app-open ad for ad type 4, fetched with AppOpenAd.load using the unit id of
 * the item adManager reports as available, and shows it only on every few calls to show. The
 * loading, showing and appOpenAd fields are shared by load, show and the SDK callbacks, which
 * clear them as requests finish. After a dismissal or a failed show the cached ad is dropped and
 * load is called again, so a replacement is fetched after each display. show keeps its call count
 * in the ads preferences and compares it with the count at the last display against the threshold
 * in the item's arg1, which defaults to 5.
 */
package ads3;

import android.app.Activity;
import android.content.SharedPreferences;

import com.talmeria.videouget.MyApp;
import com.talmeria.videouget.ads.dto.AdConfig;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

import app.core.AppLogger;
import app.core.AppPrefs;

import com.google.android.gms.ads.appopen.AppOpenAd;

import ads2.AdManager;

public class AppOpenLoader {

    private AdManager adManager;
    private AppOpenAd appOpenAd;
    private boolean loading;
    private boolean showing;

    public AppOpenLoader(AdManager adManager) {
        this.adManager = adManager;
    }

    private boolean isAdAvailable() {
        // A cached ad counts only while adManager does not report the type 4 request as stale. A
        // stale ad is treated as absent, so load fetches a new one in its place.
        return appOpenAd != null && !adManager.isRequestStale(4);
    }

    public void load() {
        // Returning while a request is in flight stops a second concurrent request for the same
        // slot.
        if (isAdAvailable() || loading) return;

        AdConfig.Item item = adManager.getAvailableItem(4);
        // With no configured item nothing is requested, and show keeps returning false.
        if (item == null) return;

        // Set before the asynchronous call, so any load call made before a callback arrives
        // returns early.
        loading = true;
        AdRequest request = new AdRequest.Builder().build();
        AppOpenAd.load(MyApp.applicationContext, item.unitId, request, new AppOpenAd.AppOpenAdLoadCallback() {
            public void onAdLoaded(AppOpenAd ad) {
                loading = false;
                appOpenAd = ad;
                adManager.markRequested(4);
            }

            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // Clearing the flag on failure lets the next load or show start a retry.
                loading = false;
                adManager.logAdFailed(4, loadAdError);
            }
        });
        // Logged once the request is issued, before its outcome is known.
        AppLogger.logInfo(8011);
    }

    public boolean show(Activity activity) {
        // A second show is refused until the dismissed or failed-to-show callback clears the flag.
        if (showing) return false;

        // When nothing usable is cached, show starts a load and returns false, so the caller knows
        // nothing was displayed.
        if (!isAdAvailable()) {
            load();
            return false;
        }

        SharedPreferences sharedPreferences = AppPrefs.getAdsPrefs();
        // The counter is incremented and saved on every call that reaches this point, including
        // calls that then skip the ad.
        int times = sharedPreferences.getInt("ad_open_app_times", 0);
        times++;
        sharedPreferences.edit().putInt("ad_open_app_times", times).apply();
        int timeAdConfig = 5;
        AdConfig.Item item = adManager.getAvailableItem(4);
        if (item != null) {
            try {
                // A null or non-numeric arg1 makes parseInt throw, and the default of 5 is kept.
                timeAdConfig = Integer.parseInt(item.arg1);
            } catch (Exception ignored) {
            }
        }
        int prevTimes = sharedPreferences.getInt("ad_open_app_last_show_times", 0);
        // For example, with a threshold of 5 and a last-shown count of 0, counts 1 to 5 give
        // differences of 5 or less and return false. Count 6 gives a difference of 6, so the ad
        // shows and 6 becomes the new last-shown count. The next display then waits for count 12.
        if (times - prevTimes <= timeAdConfig) {
            return false;
        }
        // Saved before the ad is shown, so a later failure to show still uses up this turn.
        sharedPreferences.edit().putInt("ad_open_app_last_show_times", times).apply();

        appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            public void onAdDismissedFullScreenContent() {
                showing = false;
                // Clearing the cached ad first means the load call below is not short-circuited by
                // isAdAvailable.
                appOpenAd = null;
                load();
                adManager.logAdDismissed(4);
            }

            public void onAdFailedToShowFullScreenContent(AdError adError) {
                showing = false;
                appOpenAd = null;
                load();
                adManager.logAdFailedToShow(4, adError);
            }

            public void onAdImpression() {
                adManager.logAdImpression(4);
            }

            @Override
            public void onAdShowedFullScreenContent() {
                adManager.logAdShowed(4);
            }

            @Override
            public void onAdClicked() {
                adManager.onAdClick(4);
            }
        });
        // Set before show(activity), so any show call made while the ad is on screen is refused
        // until a callback clears the flag.
        showing = true;
        appOpenAd.show(activity);
        return true;
    }
}
