/*
 * Applies one range update to a cached snapshot tree. The constructor turns the optional exclusive
 * start and inclusive end into paths and parses the replacement data. merge then walks the old and
 * new trees together from the root. Each path is placed against the range: subtrees wholly inside
 * take the new data, subtrees wholly outside keep the old, and ancestors of either bound are
 * rebuilt child by child.
 */
package app.index;

import com.google.firebase.database.connection.RangeMerge;
import com.google.firebase.database.core.Path;
import com.google.firebase.database.core.utilities.Utilities;
import com.google.firebase.database.snapshot.ChildKey;
import com.google.firebase.database.snapshot.EmptyNode;
import com.google.firebase.database.snapshot.NamedNode;
import com.google.firebase.database.snapshot.Node;
import com.google.firebase.database.snapshot.NodeUtilities;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class RangeMerger {
    /**
     * A null bound means the range is open on that side.
     */
    private final Path exclusiveStart;
    private final Path inclusiveEnd;
    private final Node snap;

    public RangeMerger(RangeMerge range) {
        if (range.getOptExclusiveStart() != null) {
            this.exclusiveStart = new Path(range.getOptExclusiveStart());
        } else {
            this.exclusiveStart = null;
        }
        if (range.getOptInclusiveEnd() != null) {
            this.inclusiveEnd = new Path(range.getOptInclusiveEnd());
        } else {
            this.inclusiveEnd = null;
        }
        // Replacement data for everything inside the range, parsed once and reused on each merge.
        this.snap = NodeUtilities.NodeFromJSON(range.getSnap());
    }

    public Node merge(Node oldSnap) {
        return mergeRange(Path.getEmptyPath(), oldSnap, this.snap);
    }

    private Node mergeRange(Path prefix, Node oldSnapshot, Node changeSnapshot) {
        int cmpToStart;
        boolean condition = true;
        // With no start bound every path counts as after the start, and with no end bound every
        // path counts as before the end.
        if (this.exclusiveStart == null) {
            cmpToStart = 1;
        } else {
            cmpToStart = prefix.compareTo(this.exclusiveStart);
        }
        int cmpToEnd = this.inclusiveEnd == null ? -1 : prefix.compareTo(this.inclusiveEnd);
        Path start = this.exclusiveStart;
        // hasStart and hasEnd hold when prefix is the bound itself or one of its ancestors, where
        // the tree must be split instead of taken whole.
        boolean hasStart = start != null && prefix.contains(start);
        Path end = this.inclusiveEnd;
        boolean hasEnd = end != null && prefix.contains(end);
        // Example with start a and end c: prefix b compares after a and before c and is no
        // ancestor of c, so its whole new subtree replaces the old one.
        if (cmpToStart > 0 && cmpToEnd < 0 && !hasEnd) {
            return changeSnapshot;
        }
        // For an ancestor of the end that lies after the start, empty new data is returned as is.
        if (cmpToStart > 0 && hasEnd && changeSnapshot.isEmpty()) {
            return changeSnapshot;
        }
        // At the end key itself the old subtree is kept, or EmptyNode.Empty() is returned when
        // oldSnapshot.isEmpty() holds.
        if (cmpToStart > 0 && cmpToEnd == 0) {
            Utilities.hardAssert(hasEnd);
            if (changeSnapshot.isEmpty()) {
                condition = false;
            }
            Utilities.hardAssert(condition);
            if (oldSnapshot.isEmpty()) {
                return EmptyNode.Empty();
            }
            return oldSnapshot;
        } else if (hasStart || hasEnd) {
            // Union of child keys from both trees, so children present on only one side are still
            // visited.
            HashSet<ChildKey> mergedChildren = new HashSet<>();
            Iterator<NamedNode> it = oldSnapshot.iterator();
            while (it.hasNext()) {
                NamedNode next = it.next();
                mergedChildren.add(next.getName());
            }
            Iterator<NamedNode> it2 = changeSnapshot.iterator();
            while (it2.hasNext()) {
                NamedNode next2 = it2.next();
                mergedChildren.add(next2.getName());
            }
            List<ChildKey> mergedChildrenList = new ArrayList<>(mergedChildren.size() + 1);
            mergedChildrenList.addAll(mergedChildren);
            // The priority pseudo-key is added when either side has a priority, so priorities
            // merge through the same recursion.
            if (!changeSnapshot.getPriority().isEmpty() || !oldSnapshot.getPriority().isEmpty()) {
                mergedChildrenList.add(ChildKey.getPriorityKey());
            }
            Node newSnapshot = oldSnapshot;
            Iterator<ChildKey> it3 = mergedChildrenList.iterator();
            while (it3.hasNext()) {
                ChildKey key = it3.next();
                Node oldChild = oldSnapshot.getImmediateChild(key);
                Node newChild = mergeRange(prefix.child(key), oldSnapshot.getImmediateChild(key), changeSnapshot.getImmediateChild(key));
                // Children whose merge returns the identical node are skipped, so untouched
                // branches keep their original instance.
                if (newChild != oldChild) {
                    newSnapshot = newSnapshot.updateImmediateChild(key, newChild);
                }
            }
            return newSnapshot;
        } else {
            // The remaining paths lie outside the range: prefix d in the example compares after
            // end c and keeps its old subtree.
            if (cmpToEnd > 0 || cmpToStart <= 0) {
                condition = false;
            }
            Utilities.hardAssert(!condition);
            return oldSnapshot;
        }
    }

    public String toString() {
        return "RangeMerge{optExclusiveStart=" + this.exclusiveStart + ", optInclusiveEnd=" + this.inclusiveEnd + ", snap=" + this.snap + '}';
    }
}
