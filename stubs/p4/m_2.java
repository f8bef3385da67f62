// Stand-in for the AdMob SDK's LoadAdError (play-services-ads is not served).
package p4;

import android.os.Handler;
import android.os.Looper;

public class m_2 extends a_2 {
    /**
     * The SDK's "no fill" code: the request worked but there is no ad for it.
     */
    private static final int NO_FILL = 3;

    private final int code;
    private final String message;

    public m_2(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * Every load fails: the failure reaches the callback on the main thread, as the SDK's do.
     */
    public static void postNoFill(ads.AdLoadCallback<?> callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.a(new m_2(NO_FILL, "No fill.")));
    }

    public int a() {
        return code;
    }

    public String c() {
        return message;
    }

    @Override
    public String toString() {
        return code + " " + message;
    }
}
