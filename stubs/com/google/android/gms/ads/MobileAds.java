// Stand-in for the AdMob SDK's MobileAds (play-services-ads is not served): no ad is ever served.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import p4.u_2;

public class MobileAds {
    private static u_2 requestConfiguration;

    /**
     * Reports completion on the main thread, as the SDK does.
     */
    public static void a(Context context, v4.c_2 listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.a(new v4.b_2()));
    }

    public static void b(u_2 configuration) {
        requestConfiguration = configuration;
    }
}
