package app.index;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Merges a change snapshot into an old one below a prefix. Only prefixes after exclusiveStart and
 * up to inclusiveEnd take the change side; outside that range the old snapshot is returned as is.
 */
public class RangeMerger {
    private final p8.k_2 exclusiveStart;
    private final p8.k_2 inclusiveEnd;
    private final n_2 snap;

    public RangeMerger(n8.n_2 range) {
        if (range.a() != null) {
            this.exclusiveStart = new p8.k_2(range.a());
        } else {
            this.exclusiveStart = null;
        }
        if (range.b() != null) {
            this.inclusiveEnd = new p8.k_2(range.b());
        } else {
            this.inclusiveEnd = null;
        }
        this.snap = o_2.a(range.c());
    }

    public n_2 merge(n_2 oldSnap) {
        return mergeRange(p8.k_2.J(), oldSnap, this.snap);
    }

    private n_2 mergeRange(p8.k_2 prefix, n_2 oldSnapshot, n_2 changeSnapshot) {
        int cmpToStart;
        boolean condition = true;
        // A null start leaves the range open below, so every prefix counts as past it. A null end
        // on the next line likewise yields -1.
        if (this.exclusiveStart == null) {
            cmpToStart = 1;
        } else {
            cmpToStart = prefix.compareTo(this.exclusiveStart);
        }
        int cmpToEnd = this.inclusiveEnd == null ? -1 : prefix.compareTo(this.inclusiveEnd);
        p8.k_2 start = this.exclusiveStart;
        boolean hasStart = start != null && prefix.F(start);
        p8.k_2 end = this.inclusiveEnd;
        boolean hasEnd = end != null && prefix.F(end);
        // The prefix lies strictly inside the range and the end is not beneath it, so the whole
        // subtree comes from the change snapshot.
        if (cmpToStart > 0 && cmpToEnd < 0 && !hasEnd) {
            return changeSnapshot;
        }
        if (cmpToStart > 0 && hasEnd && changeSnapshot.M()) {
            return changeSnapshot;
        }
        // At the end key itself the old subtree is kept, or g_2.F() is returned when
        // oldSnapshot.M() holds.
        if (cmpToStart > 0 && cmpToEnd == 0) {
            s8.l_2.f(hasEnd);
            if (changeSnapshot.M()) {
                condition = false;
            }
            s8.l_2.f(condition);
            if (oldSnapshot.M()) {
                return g_2.F();
            }
            return oldSnapshot;
        } else if (hasStart || hasEnd) {
            HashSet<b_2> mergedChildren = new HashSet<>();
            Iterator<m_2> it = oldSnapshot.iterator();
            while (it.hasNext()) {
                m_2 next = it.next();
                mergedChildren.add(next.c());
            }
            Iterator<m_2> it2 = changeSnapshot.iterator();
            while (it2.hasNext()) {
                m_2 next2 = it2.next();
                mergedChildren.add(next2.c());
            }
            List<b_2> mergedChildrenList = new ArrayList<>(mergedChildren.size() + 1);
            mergedChildrenList.addAll(mergedChildren);
            if (!changeSnapshot.m().M() || !oldSnapshot.m().M()) {
                mergedChildrenList.add(b_2.n());
            }
            n_2 newSnapshot = oldSnapshot;
            Iterator<b_2> it3 = mergedChildrenList.iterator();
            while (it3.hasNext()) {
                b_2 key = it3.next();
                n_2 oldChild = oldSnapshot.z(key);
                n_2 newChild = mergeRange(prefix.D(key), oldSnapshot.z(key), changeSnapshot.z(key));
                // The identity compare writes only children that changed, so unchanged subtrees of
                // oldSnapshot stay shared.
                if (newChild != oldChild) {
                    newSnapshot = newSnapshot.x(key, newChild);
                }
            }
            return newSnapshot;
        } else {
            if (cmpToEnd > 0 || cmpToStart <= 0) {
                condition = false;
            }
            s8.l_2.f(!condition);
            return oldSnapshot;
        }
    }

    public String toString() {
        return "RangeMerge{optExclusiveStart=" + this.exclusiveStart + ", optInclusiveEnd=" + this.inclusiveEnd + ", snap=" + this.snap + '}';
    }
}
