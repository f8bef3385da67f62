// Stand-in for Firebase Realtime Database's Index (firebase-database is not served): an order of named nodes.
package app.index;

import java.util.Comparator;

public abstract class h_2 implements Comparator<m_2> {
    public abstract String c();

    public abstract boolean e(n_2 node);

    public abstract m_2 f(b_2 name, n_2 node);

    public abstract m_2 g();
}
