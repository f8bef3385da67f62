// Stand-in for the AdMob SDK's AdRequest as its internal loader sees it (play-services-ads is not served).
package adrequest;

public class AdRequestFactory {
    /**
     * The request that the internal loader takes.
     */
    public AdRequestFactory build() {
        return this;
    }
}
