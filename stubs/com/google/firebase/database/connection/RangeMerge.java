// Stand-in for Firebase Realtime Database's RangeMerge message (firebase-database is not served).
package com.google.firebase.database.connection;

import java.util.List;

public final class RangeMerge {
    private final List<String> optExclusiveStart;
    private final List<String> optInclusiveEnd;
    private final Object snap;

    public RangeMerge(List<String> optExclusiveStart, List<String> optInclusiveEnd, Object snap) {
        this.optExclusiveStart = optExclusiveStart;
        this.optInclusiveEnd = optInclusiveEnd;
        this.snap = snap;
    }

    public List<String> getOptExclusiveStart() {
        return optExclusiveStart;
    }

    public List<String> getOptInclusiveEnd() {
        return optInclusiveEnd;
    }

    public Object getSnap() {
        return snap;
    }
}
