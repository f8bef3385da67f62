// Stand-in for Firebase Realtime Database's NamedNode (firebase-database is not served): a child and its name.
package app.index;

public final class m_2 {
    private final b_2 name;
    private final n_2 node;

    public m_2(b_2 name, n_2 node) {
        this.name = name;
        this.node = node;
    }

    public b_2 c() {
        return name;
    }

    public n_2 d() {
        return node;
    }

    @Override
    public String toString() {
        return "NamedNode{name=" + name + ", node=" + node + '}';
    }
}
