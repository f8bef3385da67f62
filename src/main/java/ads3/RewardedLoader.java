/*
 * Manages rewarded ads for each ad type: rewardedAds holds the loaded ad and pendingLoads marks
 * types with a request in flight. load returns early when a fresh ad exists or a request is
 * pending, and otherwise requests one with the unit id of the available item. show hands the
 * cached ad the caller's reward listener, or starts a load and returns false. Dismissal or a
 * failed show discards the ad and immediately requests the next one.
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
import com.google.android.gms.ads.OnUserEarnedRewardListener;

import app.core.AppLogger;

import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import ads2.AdManager;

public class RewardedLoader {

    private AdManager adManager;
    private Map<Integer, RewardedAd> rewardedAds = new HashMap<>();
    private Map<Integer, Boolean> pendingLoads = new HashMap<>();

    public RewardedLoader(AdManager adManager) {
        this.adManager = adManager;
    }

    public boolean isLoaded(int adType) {
        // Staleness is decided by adManager. An old cached ad counts as not loaded, so show
        // reloads it instead of displaying it.
        return rewardedAds.get(adType) != null && !adManager.isRequestStale(adType);
    }

    private boolean isPending(int adType) {
        // Treats an absent entry as false without unboxing a null Boolean.
        return pendingLoads.get(adType) != null && pendingLoads.get(adType);
    }

    public void load(final int adType) {
        if (isLoaded(adType) || isPending(adType)) return;

        AdConfig.Item item = adManager.getAvailableItem(adType);
        // Without an available item for the type no request is made, so show keeps returning false
        // for it.
        if (item == null) return;

        // Set before the asynchronous call so concurrent load calls for the same type return
        // early.
        pendingLoads.put(adType, true);

        AdRequest request = new AdRequest.Builder().build();
        RewardedAd.load(MyApp.applicationContext, item.unitId, request, new RewardedAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // Resetting the flag on failure allows a later load or show call to retry.
                pendingLoads.put(adType, false);
                adManager.logAdFailed(adType, loadAdError);
            }

            @Override
            public void onAdLoaded(RewardedAd rewardedAd) {
                pendingLoads.put(adType, false);
                rewardedAds.put(adType, rewardedAd);
                adManager.markRequested(adType);
            }
        });

        // Unlike the interstitial log, this call does not include the ad type.
        AppLogger.logInfo(8012);
    }

    public boolean show(Activity activity, final int adType, OnUserEarnedRewardListener rewardListener) {
        if (!isLoaded(adType)) {
            load(adType);
            return false;
        }

        RewardedAd ad = rewardedAds.get(adType);
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdClicked() {
                adManager.onAdClick(adType);
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                // The entry is removed before load, otherwise isLoaded could still be true and
                // block the new request.
                rewardedAds.remove(adType);
                load(adType);
                adManager.logAdDismissed(adType);
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                rewardedAds.remove(adType);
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

        // The reward listener goes straight to the SDK, which decides when to call it. Dismissal
        // is reported separately through the callback above.
        ad.show(activity, rewardListener);
        return true;
    }
}
