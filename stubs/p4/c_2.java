// Stand-in for the AdMob SDK's AdListener (play-services-ads is not served).
package p4;

public abstract class c_2 {
    public void Y() {
    }

    public void e() {
    }

    public void g(m_2 error) {
    }

    public void i() {
    }

    public void o() {
    }

    public void p() {
    }
}
