// Stand-in for the AdMob SDK's AdRequest and AdRequest.Builder (play-services-ads is not served).
package p4;

import adrequest.AdRequestFactory;

public class f_2 extends AdRequestFactory {
    public static class a_2 {
        public f_2 c() {
            return new f_2();
        }
    }
}
