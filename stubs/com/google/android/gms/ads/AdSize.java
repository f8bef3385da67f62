// Stand-in for the AdMob SDK's AdSize (play-services-ads is not served).
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Anchored adaptive banner: the width given, the height left to the ad.
     */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // Height stays 0 here, while the SDK works out the banner's height from the width and the
        // device.
        return new AdSize(width, 0);
    }

    /**
     * Inline adaptive banner of at most the given size.
     */
    public static AdSize getInlineAdaptiveBannerAdSize(int width, int maxHeight) {
        return new AdSize(width, maxHeight);
    }
}
