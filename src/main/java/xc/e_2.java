package xc;

import java.util.AbstractSet;

/**
 * size() is final and returns f(). Subclasses give their count through f().
 */
public abstract class e_2<E> extends AbstractSet<E> implements kotlin.jvm.internal.markers.KMutableSet {
    protected e_2() {
    }

    public abstract int f();

    @Override
    public final int size() {
        return f();
    }
}
