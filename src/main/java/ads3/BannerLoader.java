package ads3;

import threading.AndroidUtilities;

import android.content.Context;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.talmeria.videouget.ads.dto.AdConfig;

import p4.f_2;
import p4.g_2;
import p4.i_2;
import p4.m_2;

import ads2.AdManager;

import layout.LayoutParamsFactory;

import p4.c_2;

public class BannerLoader {

    private AdManager adManager;

    public BannerLoader(AdManager adManager) {
        this.adManager = adManager;
    }

    public interface OnBannerLoadedListener {
        void onBannerLoaded(i_2 adView);
    }

    public void loadBanner(Context context, final FrameLayout container, final int adType, 
                           final OnBannerLoadedListener listener) {
        if (container == null) return;
        
        final AdConfig.Item item = adManager.getAvailableItem(adType);
        if (item == null) return;

        // The size is read only after a layout pass, because before layout the container reports a
        // width and height of zero.
        container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, so each call builds at most one ad view even
                // if more layout passes follow.
                container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int width = container.getWidth();

                // With zero width no banner is built, and no retry happens because the listener is
                // already gone.
                if (width == 0) return;

                i_2 adView = new i_2(context);
                adView.setAdSize(buildAdSize(context, width, container.getHeight()));
                adView.setAdUnitId(item.unitId);
                adView.b(new f_2.a_2().c());
                adView.setAdListener(new c_2() {
                    @Override
                    public void Y() {
                        adManager.onAdClick(adType);
                    }

                    @Override
                    public void e() {
                        adManager.logAdLoaded(adType);
                    }

                    @Override
                    public void g(m_2 error) {
                        adManager.logAdFailed(adType, error);
                    }

                    @Override
                    public void i() {
                        adManager.logAdClosed(adType);
                    }

                    @Override
                    public void o() {
                        // Previous children are cleared so the container holds a single ad view,
                        // stretched to full width (-1) with wrapped height (-2).
                        container.removeAllViews();
                        container.addView(adView, LayoutParamsFactory.createFrame(-1, -2));
                        adManager.markRequested(adType);
                    }

                    @Override
                    public void p() {
                        adManager.logAdRewarded(adType);
                    }
                });

                // The listener gets the view right after setup, before it has been added to the
                // container.
                if (listener != null) {
                    listener.onBannerLoaded(adView);
                }
            }
        });
    }

    private g_2 buildAdSize(Context context, int width, int height) {
        g_2 adSize;
        float density = AndroidUtilities.density;
        // Pixels are turned into density-independent units, e.g. 1080 px at density 3.0 gives 360.
        int adWidthPixels = (int) (width / density);
        // A container with no height takes the width-only size.
        if (height == 0) {
            adSize = g_2.a(context, adWidthPixels);
        } else {
            int adHeightPixels = (int) (height / density);
            adSize = g_2.d(adWidthPixels, adHeightPixels);
        }
        return adSize;
    }
}
