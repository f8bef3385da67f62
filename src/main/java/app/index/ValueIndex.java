package app.index;

/**
 * Single stateless instance. Type-based equals and the constant hash 4 make any two instances
 * interchangeable.
 */
public class ValueIndex extends h_2 {
    private static final ValueIndex INSTANCE = new ValueIndex();

    private ValueIndex() {
    }

    public static ValueIndex getInstance() {
        return INSTANCE;
    }

    @Override
    public String c() {
        return ".value";
    }

    @Override
    public boolean e(n_2 node) {
        return true;
    }

    public boolean equals(Object o) {
        return o instanceof ValueIndex;
    }

    @Override
    public m_2 f(b_2 name, n_2 node) {
        return new m_2(name, node);
    }

    @Override
    public m_2 g() {
        return new m_2(b_2.j(), n_2.n);
    }

    public int hashCode() {
        return 4;
    }

    /**
     * Ties on d() fall back to c(), so entries differ in order unless both parts compare equal.
     */
    public int compare(m_2 one, m_2 two) {
        int indexCmp = one.d().compareTo(two.d());
        if (indexCmp != 0) {
            return indexCmp;
        }
        return one.c().compareTo(two.c());
    }

    public String toString() {
        return "ValueIndex";
    }
}
