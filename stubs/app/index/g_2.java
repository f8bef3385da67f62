// Stand-in for Firebase Realtime Database's EmptyNode (firebase-database is not served): the node with nothing in it.
package app.index;

import java.util.Collections;
import java.util.Iterator;

public final class g_2 implements n_2 {
    private static final g_2 EMPTY = new g_2();

    private g_2() {
    }

    public static g_2 F() {
        return EMPTY;
    }

    @Override
    public boolean M() {
        return true;
    }

    @Override
    public n_2 m() {
        return this;
    }

    @Override
    public n_2 z(app.index.b_2 key) {
        return this;
    }

    @Override
    public n_2 x(app.index.b_2 key, n_2 node) {
        if (node.M() || key.equals(app.index.b_2.n())) {
            return this;
        }
        return new ChildrenNode().x(key, node);
    }

    @Override
    public Iterator<m_2> iterator() {
        return Collections.emptyIterator();
    }

    @Override
    public int compareTo(n_2 other) {
        return other.M() ? 0 : -1;
    }

    @Override
    public String toString() {
        return "<Empty Node>";
    }
}
