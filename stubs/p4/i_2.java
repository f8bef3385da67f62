// Stand-in for the AdMob SDK's AdView (play-services-ads is not served): it never gets an ad.
package p4;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class i_2 extends FrameLayout {
    private g_2 adSize;
    private String adUnitId;
    private c_2 adListener;
    private boolean destroyed;

    public i_2(Context context) {
        super(context);
    }

    public void setAdSize(g_2 adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(c_2 adListener) {
        this.adListener = adListener;
    }

    /**
     * The answer comes later on the main thread, so a listener set after this call still gets it:
     * there is no ad.
     */
    public void b(f_2 request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!destroyed && adListener != null) {
                adListener.g(new m_2(3, "No fill."));
            }
        });
    }

    public void a() {
        destroyed = true;
        adListener = null;
    }
}
