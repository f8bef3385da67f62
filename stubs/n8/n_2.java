// Stand-in for Firebase Realtime Database's RangeMerge message (firebase-database is not served).
package n8;

import java.util.List;

public final class n_2 {
    private final List<String> optExclusiveStart;
    private final List<String> optInclusiveEnd;
    private final Object snap;

    public n_2(List<String> optExclusiveStart, List<String> optInclusiveEnd, Object snap) {
        this.optExclusiveStart = optExclusiveStart;
        this.optInclusiveEnd = optInclusiveEnd;
        this.snap = snap;
    }

    public List<String> a() {
        return optExclusiveStart;
    }

    public List<String> b() {
        return optInclusiveEnd;
    }

    public Object c() {
        return snap;
    }
}
