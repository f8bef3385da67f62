// Stand-in for the AdMob SDK's AdError (play-services-ads is not served).
package p4;

public class a_2 {
}
