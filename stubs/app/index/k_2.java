// Stand-in for Firebase Realtime Database's LeafNode (firebase-database is not served): a value and its priority.
package app.index;

import java.util.Collections;
import java.util.Iterator;

public abstract class k_2<T extends k_2<T>> implements n_2 {
    public enum b_2 {
        String
    }

    protected final n_2 o;

    protected k_2(n_2 priority) {
        this.o = priority;
    }

    protected abstract b_2 A();

    protected abstract int h(T other);

    public abstract T N(n_2 priority);

    public abstract String Q(n_2.b_2 version);

    public abstract Object getValue();

    /**
     * The priority part of a hash representation; empty when there is no priority.
     */
    protected String B(n_2.b_2 version) {
        if (o.M()) {
            return "";
        }
        return "priority:" + ((k_2<?>) o).Q(version) + ":";
    }

    @Override
    public boolean M() {
        return false;
    }

    @Override
    public n_2 m() {
        return o;
    }

    @Override
    public n_2 z(app.index.b_2 key) {
        return key.equals(app.index.b_2.n()) ? o : g_2.F();
    }

    @Override
    public n_2 x(app.index.b_2 key, n_2 node) {
        if (key.equals(app.index.b_2.n())) {
            return N(node);
        }
        if (node.M()) {
            return this;
        }
        return g_2.F().x(key, node).x(app.index.b_2.n(), o);
    }

    @Override
    public Iterator<m_2> iterator() {
        return Collections.emptyIterator();
    }

    /**
     * Leaves sort after the empty node and before nodes with children; leaves of one type by
     * value.
     */
    @SuppressWarnings("unchecked")
    @Override
    public int compareTo(n_2 other) {
        if (other.M()) {
            return 1;
        }
        if (!(other instanceof k_2)) {
            return -1;
        }
        k_2<?> leaf = (k_2<?>) other;
        if (A() != leaf.A()) {
            return A().compareTo(leaf.A());
        }
        return h((T) leaf);
    }

    @Override
    public String toString() {
        return String.valueOf(getValue());
    }
}
