// Stand-in for the AdMob SDK's internal interstitial loader (play-services-ads is not served): every load fails.
package com.google.android.gms.internal.ads;

import android.content.Context;

import adrequest.AdRequestFactory;
import ads.AdLoadCallback;
import p4.m_2;

public class b10 {
    private final Context context;
    private final String adUnitId;

    public b10(Context context, String adUnitId) {
        this.context = context;
        this.adUnitId = adUnitId;
    }

    public void f(AdRequestFactory request, AdLoadCallback<?> callback) {
        m_2.postNoFill(callback);
    }
}
