// Stand-in for the AdMob SDK's RequestConfiguration and its Builder (play-services-ads is not served).
package p4;

import java.util.ArrayList;
import java.util.List;

public class u_2 {
    private final List<String> testDeviceIds;

    private u_2(List<String> testDeviceIds) {
        this.testDeviceIds = testDeviceIds;
    }

    public static class a_2 {
        private final List<String> testDeviceIds = new ArrayList<>();

        public a_2 b(List<String> ids) {
            testDeviceIds.clear();
            testDeviceIds.addAll(ids);
            return this;
        }

        public u_2 a() {
            return new u_2(new ArrayList<>(testDeviceIds));
        }
    }
}
