// Stand-in for the AdMob SDK's InterstitialAdLoadCallback (play-services-ads is not served).
package ads;

public abstract class b_2 extends AdLoadCallback<a_2> {
}
