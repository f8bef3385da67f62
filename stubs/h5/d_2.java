// Stand-in for the AdMob SDK's RewardedAdLoadCallback (play-services-ads is not served).
package h5;

public abstract class d_2 extends ads.AdLoadCallback<c_2> {
}
