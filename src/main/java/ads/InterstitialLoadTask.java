/*
 * Runnable that keeps the four arguments of one interstitial ad load. Each time it runs, it hands
 * the built AdRequest and the callback to a new b10 for the ad unit. An IllegalStateException from
 * that call is passed to p80 with the label "InterstitialAd.load" instead of being thrown.
 */
package ads;

import android.content.Context;

import com.google.android.gms.internal.ads.b10;
import com.google.android.gms.internal.ads.p80;

import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdRequest;

public final class InterstitialLoadTask implements Runnable {

    public final Context context;
    public final String adUnitId;
    public final AdRequest adRequest;
    public final AdLoadCallback loadCallback;

    public InterstitialLoadTask(Context context,
            String adUnitId,
            AdRequest adRequest,
            AdLoadCallback loadCallback) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.adRequest = adRequest;
        this.loadCallback = loadCallback;
    }

    @Override
    public final void run() {
        // Only IllegalStateException is caught; any other exception leaves run() on whichever
        // thread runs the task.
        try {
            // The internal request is built from the ad request on every run.
            new b10(context, adUnitId)
                    .f(adRequest.build(), loadCallback);
        } catch (IllegalStateException ex) {
            p80.c(context)
                    .a(ex, "InterstitialAd.load");
        }
    }
}
