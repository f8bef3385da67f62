// Stand-in for the AdMob SDK's AdSize (play-services-ads is not served).
package p4;

import android.content.Context;

public class g_2 {
    private final int width;
    private final int height;

    private g_2(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Anchored adaptive banner: the width given, the height left to the ad.
     */
    public static g_2 a(Context context, int width) {
        return new g_2(width, 0);
    }

    /**
     * Inline adaptive banner of at most the given size.
     */
    public static g_2 d(int width, int maxHeight) {
        return new g_2(width, maxHeight);
    }
}
