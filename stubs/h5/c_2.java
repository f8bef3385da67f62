// Stand-in for the AdMob SDK's RewardedAd (play-services-ads is not served): no ad is ever loaded.
package h5;

import android.app.Activity;
import android.content.Context;

import p4.f_2;
import p4.l_2;
import p4.m_2;
import p4.q_2;

public abstract class c_2 {
    public static void b(Context context, String adUnitId, f_2 request, d_2 callback) {
        m_2.postNoFill(callback);
    }

    public abstract void c(l_2 callback);

    public abstract void d(Activity activity, q_2 rewardListener);
}
