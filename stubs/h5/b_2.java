// Stand-in for the AdMob SDK's RewardItem (play-services-ads is not served).
package h5;

public class b_2 {
}
