// Stand-in for the AdMob SDK's OnInitializationCompleteListener (play-services-ads is not served).
package v4;

public interface c_2 {
    void a(b_2 initializationStatus);
}
