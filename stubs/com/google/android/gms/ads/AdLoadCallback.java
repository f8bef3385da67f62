// Stand-in for the AdMob SDK's AdLoadCallback, the base of its load callbacks (play-services-ads is not served).
package com.google.android.gms.ads;

public abstract class AdLoadCallback<T> {
    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    public void onAdLoaded(T ad) {
    }
}
