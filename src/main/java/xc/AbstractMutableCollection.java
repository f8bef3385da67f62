/*
 * Base for mutable collections built on AbstractCollection; the Kotlin marker interface lets
 * Kotlin type checks treat instances as MutableCollection.
 */
package xc;

import java.util.AbstractCollection;

/**
 * size() is final and returns f(). Subclasses give their count through f().
 */
public abstract class AbstractMutableCollection<E> extends AbstractCollection<E> implements kotlin.jvm.internal.markers.KMutableCollection {
    protected AbstractMutableCollection() {
    }

    public abstract int f();

    @Override
    public final int size() {
        return f();
    }
}
