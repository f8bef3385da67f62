// Stand-in for the AdMob SDK's InitializationStatus (play-services-ads is not served).
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
