// Stand-in for the AdMob SDK's InitializationStatus (play-services-ads is not served).
package v4;

public class b_2 {
}
