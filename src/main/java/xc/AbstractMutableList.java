/*
 * Base for mutable lists built on AbstractList with the Kotlin MutableList marker; subclasses
 * still supply get(int), which AbstractList leaves abstract.
 */
package xc;

import java.util.AbstractList;

/**
 * size() and remove(int) are final and forward to f() and i(int), which subclasses implement.
 */
public abstract class AbstractMutableList<E> extends AbstractList<E> implements kotlin.jvm.internal.markers.KMutableList {
    protected AbstractMutableList() {
    }

    public abstract int f();
    public abstract E i(int index);

    @Override
    public final E remove(int index) {
        return i(index);
    }

    @Override
    public final int size() {
        return f();
    }
}
