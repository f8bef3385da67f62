// Stand-in for the AdMob SDK's AppOpenAd and its load callback (play-services-ads is not served): no ad is ever loaded.
package r4;

import android.app.Activity;
import android.content.Context;

import p4.f_2;
import p4.l_2;
import p4.m_2;

public abstract class a_2 {
    public static void c(Context context, String adUnitId, f_2 request, a_3 callback) {
        m_2.postNoFill(callback);
    }

    public abstract void d(l_2 callback);

    public abstract void e(Activity activity);

    public abstract static class a_3 extends ads.AdLoadCallback<a_2> {
    }
}
