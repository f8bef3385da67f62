package ads3;

import android.app.Activity;

import com.talmeria.videouget.MyApp;
import com.talmeria.videouget.ads.dto.AdConfig;

import java.util.HashMap;
import java.util.Map;

import p4.f_2;
import p4.l_2;
import p4.m_2;
import p4.q_2;

import app.core.AppLogger;

import h5.c_2;
import h5.d_2;

import ads2.AdManager;

public class RewardedLoader {

    private AdManager adManager;
    /**
     * Keyed by ad type, so each type holds at most one rewarded ad and at most one request.
     */
    private Map<Integer, c_2> rewardedAds = new HashMap<>();
    private Map<Integer, Boolean> pendingLoads = new HashMap<>();

    public RewardedLoader(AdManager adManager) {
        this.adManager = adManager;
    }

    public boolean isLoaded(int adType) {
        // A stored ad whose request the manager reports as stale counts as not loaded.
        return rewardedAds.get(adType) != null && !adManager.isRequestStale(adType);
    }

    private boolean isPending(int adType) {
        // A missing entry counts as not pending, which avoids unboxing null.
        return pendingLoads.get(adType) != null && pendingLoads.get(adType);
    }

    public void load(final int adType) {
        if (isLoaded(adType) || isPending(adType)) return;

        AdConfig.Item item = adManager.getAvailableItem(adType);
        if (item == null) return;

        // Set before the request so repeated calls do not start a second one; both callbacks clear
        // it.
        pendingLoads.put(adType, true);

        f_2 request = new f_2.a_2().c();
        c_2.b(MyApp.applicationContext, item.unitId, request, new d_2() {
            @Override
            public void a(m_2 loadAdError) {
                pendingLoads.put(adType, false);
                adManager.logAdFailed(adType, loadAdError);
            }

            @Override
            public void b(c_2 rewardedAd) {
                pendingLoads.put(adType, false);
                rewardedAds.put(adType, rewardedAd);
                adManager.markRequested(adType);
            }
        });

        AppLogger.logInfo(8012);
    }

    public boolean show(Activity activity, final int adType, q_2 rewardListener) {
        // Showing never waits: it starts a load and returns false.
        if (!isLoaded(adType)) {
            load(adType);
            return false;
        }

        c_2 ad = rewardedAds.get(adType);
        ad.c(new l_2() {
            @Override
            public void a() {
                adManager.onAdClick(adType);
            }

            @Override
            public void b() {
                // The shown ad is dropped and a fresh one requested, so each stored ad is shown at
                // most once.
                rewardedAds.remove(adType);
                load(adType);
                adManager.logAdShown(adType);
            }

            @Override
            public void c(p4.a_2 adError) {
                rewardedAds.remove(adType);
                load(adType);
                adManager.logAdImpression(adType, adError);
            }

            @Override
            public void d() {
                adManager.logAdClosed(adType);
            }

            @Override
            public void e() {
                adManager.logAdSkipped(adType);
            }
        });

        // The reward listener is supplied per show, not stored with the ad.
        ad.d(activity, rewardListener);
        return true;
    }
}
