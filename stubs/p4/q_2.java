// Stand-in for the AdMob SDK's OnUserEarnedRewardListener (play-services-ads is not served).
package p4;

public interface q_2 {
    void a(h5.b_2 rewardItem);
}
