// Stand-in for the AdMob SDK's InterstitialAd (play-services-ads is not served): no ad is ever loaded.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

import ads.InterstitialLoadTask;

public abstract class InterstitialAd {
    /**
     * Runs the SDK's own load task, which reports the failure to the callback.
     */
    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        new InterstitialLoadTask(context, adUnitId, request, callback).run();
    }

    public abstract void setFullScreenContentCallback(FullScreenContentCallback callback);

    public abstract void show(Activity activity);
}
