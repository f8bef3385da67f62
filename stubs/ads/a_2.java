// Stand-in for the AdMob SDK's InterstitialAd (play-services-ads is not served): no ad is ever loaded.
package ads;

import android.app.Activity;
import android.content.Context;

import p4.f_2;
import p4.l_2;

public abstract class a_2 {
    /**
     * Runs the SDK's own load task, which reports the failure to the callback.
     */
    public static void b(Context context, String adUnitId, f_2 request, b_2 callback) {
        new InterstitialLoadTask(context, adUnitId, request, callback).run();
    }

    public abstract void c(l_2 callback);

    public abstract void e(Activity activity);
}
