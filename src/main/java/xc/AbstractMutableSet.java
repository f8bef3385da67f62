/*
 * Base for mutable sets built on AbstractSet with the Kotlin MutableSet marker; subclasses still
 * supply iterator().
 */
package xc;

import java.util.AbstractSet;

/**
 * size() is final and returns f(). Subclasses give their count through f().
 */
public abstract class AbstractMutableSet<E> extends AbstractSet<E> implements kotlin.jvm.internal.markers.KMutableSet {
    protected AbstractMutableSet() {
    }

    public abstract int f();

    @Override
    public final int size() {
        return f();
    }
}
