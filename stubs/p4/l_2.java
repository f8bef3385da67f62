// Stand-in for the AdMob SDK's FullScreenContentCallback (play-services-ads is not served).
package p4;

public abstract class l_2 {
    public void a() {
    }

    public void b() {
    }

    public void c(a_2 adError) {
    }

    public void d() {
    }

    public void e() {
    }
}
