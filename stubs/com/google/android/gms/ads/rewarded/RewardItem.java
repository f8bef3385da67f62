// Stand-in for the AdMob SDK's RewardItem (play-services-ads is not served).
package com.google.android.gms.ads.rewarded;

public class RewardItem {
}
