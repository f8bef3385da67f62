// Stand-in for the AdMob SDK's internal interstitial loader (play-services-ads is not served): every load fails.
package com.google.android.gms.internal.ads;

import android.content.Context;

import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

public class b10 {
    private final Context context;
    private final String adUnitId;

    public b10(Context context, String adUnitId) {
        this.context = context;
        this.adUnitId = adUnitId;
    }

    public void f(AdRequest request, AdLoadCallback<?> callback) {
        LoadAdError.postNoFill(callback);
    }
}
