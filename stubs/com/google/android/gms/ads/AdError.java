// Stand-in for the AdMob SDK's AdError (play-services-ads is not served).
package com.google.android.gms.ads;

/**
 * Empty here, unlike AdMob's AdError, which holds a code, message and domain.
 */
public class AdError {
}
