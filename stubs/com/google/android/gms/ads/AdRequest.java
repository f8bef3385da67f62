// Stand-in for the AdMob SDK's AdRequest and AdRequest.Builder (play-services-ads is not served).
package com.google.android.gms.ads;

public class AdRequest {
    /**
     * The request that the SDK's internal loader takes.
     */
    public AdRequest build() {
        return this;
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
