// Stand-in for Firebase Realtime Database's ChildrenNode (firebase-database is not served): named children and a priority.
package app.index;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

class ChildrenNode implements n_2 {
    static final ChildrenNode MAX = new ChildrenNode() {
        @Override
        public int compareTo(n_2 other) {
            return other == this ? 0 : 1;
        }

        @Override
        public String toString() {
            return "<Max Node>";
        }
    };

    private final TreeMap<app.index.b_2, n_2> children;
    private final n_2 priority;

    ChildrenNode() {
        this(new TreeMap<>(), g_2.F());
    }

    private ChildrenNode(TreeMap<app.index.b_2, n_2> children, n_2 priority) {
        this.children = children;
        this.priority = priority;
    }

    @Override
    public boolean M() {
        return children.isEmpty();
    }

    @Override
    public n_2 m() {
        return priority;
    }

    @Override
    public n_2 z(app.index.b_2 key) {
        if (key.equals(app.index.b_2.n()) && !priority.M()) {
            return priority;
        }
        n_2 child = children.get(key);
        return child != null ? child : g_2.F();
    }

    /**
     * A copy with the child replaced; an empty node removes it, and an empty result is the empty
     * node.
     */
    @Override
    public n_2 x(app.index.b_2 key, n_2 node) {
        if (key.equals(app.index.b_2.n())) {
            return new ChildrenNode(children, node);
        }
        TreeMap<app.index.b_2, n_2> copy = new TreeMap<>(children);
        if (node.M()) {
            copy.remove(key);
        } else {
            copy.put(key, node);
        }
        return copy.isEmpty() ? g_2.F() : new ChildrenNode(copy, priority);
    }

    @Override
    public Iterator<m_2> iterator() {
        List<m_2> named = new ArrayList<>(children.size());
        for (Map.Entry<app.index.b_2, n_2> entry : children.entrySet()) {
            named.add(new m_2(entry.getKey(), entry.getValue()));
        }
        return Collections.unmodifiableList(named).iterator();
    }

    /**
     * Nodes with children sort after leaves and the empty node, and among themselves all tie.
     */
    @Override
    public int compareTo(n_2 other) {
        if (other.M()) {
            return M() ? 0 : 1;
        }
        if (other == MAX) {
            return -1;
        }
        return other instanceof k_2 ? 1 : 0;
    }

    @Override
    public String toString() {
        return children.toString();
    }
}
