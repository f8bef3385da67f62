// Stand-in for the AdMob SDK's internal crash reporter (play-services-ads is not served): it logs.
package com.google.android.gms.internal.ads;

import android.content.Context;
import android.util.Log;

public class p80 {
    private static final p80 INSTANCE = new p80();

    public static p80 c(Context context) {
        return INSTANCE;
    }

    public void a(Throwable thrown, String tag) {
        Log.e("Ads", tag, thrown);
    }
}
