// Stand-in for the AdMob SDK's AdLoadCallback, the base of its load callbacks (play-services-ads is not served).
package ads;

import p4.m_2;

public abstract class AdLoadCallback<T> {
    public void a(m_2 loadAdError) {
    }

    public void b(T ad) {
    }
}
