/*
 * Caches one interstitial ad for each ad type in loadedAds, and uses pendingLoads to mark the
 * types with a request in flight. load skips a type that already has a fresh cached ad or a
 * pending request. Its callbacks clear the pending mark and, on success, store the ad and call
 * adManager.markRequested. show displays the cached ad, or starts a load and returns false.
 * Dismissal or a failed show removes the ad and starts the next load.
 */
package ads3;

import android.app.Activity;

import com.talmeria.videouget.MyApp;
import com.talmeria.videouget.ads.dto.AdConfig;

import java.util.HashMap;
import java.util.Map;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

import app.core.AppLogger;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import ads2.AdManager;

public class InterstitialLoader {

    private AdManager adManager;
    private Map<Integer, InterstitialAd> loadedAds = new HashMap<>();
    private Map<Integer, Boolean> pendingLoads = new HashMap<>();

    public InterstitialLoader(AdManager adManager) {
        this.adManager = adManager;
    }

    public boolean isLoaded(int adType) {
        // An ad is usable only if one is cached and adManager does not consider the request for
        // that type stale.
        return loadedAds.get(adType) != null && !adManager.isRequestStale(adType);
    }

    private boolean isPending(int adType) {
        // A missing key counts as not pending, and the null check stops the Boolean from being
        // unboxed when it is null.
        return pendingLoads.get(adType) != null && pendingLoads.get(adType);
    }

    public void load(final int adType) {
        if (isLoaded(adType) || isPending(adType)) return;

        AdConfig.Item item = adManager.getAvailableItem(adType);
        if (item == null) return;

        // Marked before the request so repeated load calls for this type return early until a
        // callback arrives.
        pendingLoads.put(adType, true);

        AdRequest request = new AdRequest.Builder().build();
        InterstitialAd.load(MyApp.applicationContext, item.unitId, request, new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // The flag is stored as false instead of being removed, which isPending treats the
                // same as no entry.
                pendingLoads.put(adType, false);
                adManager.logAdFailed(adType, loadAdError);
            }

            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                pendingLoads.put(adType, false);
                loadedAds.put(adType, interstitialAd);
                adManager.markRequested(adType);
            }
        });

        // Logs the request together with its type as soon as it is issued.
        AppLogger.logInfo(8010, adType);
    }

    public boolean show(Activity activity, final int adType) {
        if (!isLoaded(adType)) {
            load(adType);
            return false;
        }

        // Cannot be null here, because isLoaded has just confirmed an entry exists.
        InterstitialAd ad = loadedAds.get(adType);
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdClicked() {
                adManager.onAdClick(adType);
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                // Removing the entry is what lets the following load pass its isLoaded check and
                // request a replacement.
                loadedAds.remove(adType);
                load(adType);
                adManager.logAdDismissed(adType);
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                loadedAds.remove(adType);
                load(adType);
                adManager.logAdFailedToShow(adType, adError);
            }

            @Override
            public void onAdImpression() {
                adManager.logAdImpression(adType);
            }

            @Override
            public void onAdShowedFullScreenContent() {
                adManager.logAdShowed(adType);
            }
        });

        ad.show(activity);
        return true;
    }
}
