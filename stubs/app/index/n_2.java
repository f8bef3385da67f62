// Stand-in for Firebase Realtime Database's Node (firebase-database is not served): a snapshot tree.
package app.index;

public interface n_2 extends Comparable<n_2>, Iterable<m_2> {
    /**
     * Sorts after every other node.
     */
    n_2 n = ChildrenNode.MAX;

    enum b_2 {
        V1,
        V2
    }

    boolean M();

    n_2 m();

    n_2 z(app.index.b_2 key);

    n_2 x(app.index.b_2 key, n_2 node);
}
