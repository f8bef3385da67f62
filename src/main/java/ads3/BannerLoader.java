/*
 * Creates an adaptive banner AdView sized to a container's measured width and puts it into that
 * container once an ad arrives. The banner is built on the container's first global layout pass,
 * because the width is zero before layout. The optional listener gets the AdView as soon as the
 * request starts, before any result. The view is added to the container only in onAdLoaded. Every
 * banner event is reported to adManager under the caller's adType.
 */
package ads3;

import threading.AndroidUtilities;

import android.content.Context;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.talmeria.videouget.ads.dto.AdConfig;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import ads2.AdManager;

import layout.LayoutParamsFactory;

import com.google.android.gms.ads.AdListener;

public class BannerLoader {

    private AdManager adManager;

    public BannerLoader(AdManager adManager) {
        this.adManager = adManager;
    }

    public interface OnBannerLoadedListener {
        void onBannerLoaded(AdView adView);
    }

    public void loadBanner(Context context, final FrameLayout container, final int adType, 
                           final OnBannerLoadedListener listener) {
        // A null container or a missing config item makes the call a no-op with no listener
        // callback.
        if (container == null) return;
        
        final AdConfig.Item item = adManager.getAvailableItem(adType);
        if (item == null) return;

        container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed on the first pass, so each loadBanner call creates at most one banner
                // even when layout runs again. If the width is still zero at that point, the
                // method returns and never retries.
                container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int width = container.getWidth();

                if (width == 0) return;

                AdView adView = new AdView(context);
                adView.setAdSize(buildAdSize(context, width, container.getHeight()));
                adView.setAdUnitId(item.unitId);
                adView.loadAd(new AdRequest.Builder().build());
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdClicked() {
                        adManager.onAdClick(adType);
                    }

                    @Override
                    public void onAdClosed() {
                        adManager.logAdClosed(adType);
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        adManager.logAdFailed(adType, error);
                    }

                    @Override
                    public void onAdImpression() {
                        adManager.logAdImpression(adType);
                    }

                    @Override
                    public void onAdLoaded() {
                        // Clears any earlier banner or placeholder so the container only ever
                        // holds the newly loaded one.
                        container.removeAllViews();
                        // -1 and -2 are the Android values of MATCH_PARENT and WRAP_CONTENT.
                        container.addView(adView, LayoutParamsFactory.createFrame(-1, -2));
                        adManager.markRequested(adType);
                    }

                    @Override
                    public void onAdOpened() {
                        adManager.logAdOpened(adType);
                    }
                });

                // Called synchronously inside onGlobalLayout, before loading has finished and
                // whether or not it succeeds.
                if (listener != null) {
                    listener.onBannerLoaded(adView);
                }
            }
        });
    }

    /**
     * Converts pixel sizes to dp by dividing by AndroidUtilities.density, then truncating. For
     * example, 1080 px at density 2.75 gives 392 dp. A zero height selects an anchored adaptive
     * size for the current orientation. Any other height selects an inline adaptive size capped at
     * that height in dp.
     */
    private AdSize buildAdSize(Context context, int width, int height) {
        AdSize adSize;
        float density = AndroidUtilities.density;
        int adWidthPixels = (int) (width / density);
        if (height == 0) {
            adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidthPixels);
        } else {
            int adHeightPixels = (int) (height / density);
            adSize = AdSize.getInlineAdaptiveBannerAdSize(adWidthPixels, adHeightPixels);
        }
        return adSize;
    }
}
