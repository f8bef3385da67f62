/*
 * Declares an abstract list type whose companion holds a capacity growth rule, called as
 * ArrayDeque.Companion.newCapacity.
 */
package xc;

public abstract class ArrayDeque<E> extends AbstractMutableList<E> {
    /* Share empty array for all instances. */
    private static final Object[] emptyElementData = new Object[0];

    /**
     * The only instance; the constructor ignores its marker argument, so null is passed.
     */
    public static final Companion Companion = new Companion(null);
    public static final class Companion {
        private Companion() {}

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }

        // Grows by half, at least to minCapacity, clamped to the maximum array size.
        public final int newCapacity(int oldCapacity, int minCapacity) {
            // Example: 10 grows to 15. With minCapacity 20 it becomes 20.
            int newCapacity = oldCapacity + (oldCapacity >> 1);
            // Compared as a difference so the check still holds when oldCapacity + oldCapacity/2
            // overflows int.
            if (newCapacity - minCapacity < 0) {
                newCapacity = minCapacity;
            }
            // Capped at 2147483639. Only a minCapacity above that gets Integer.MAX_VALUE.
            if (newCapacity - 2147483639 > 0) {
                // Example: oldCapacity 2,000,000,000 makes the sum wrap negative and the
                // difference from 2147483639 wrap positive, so with minCapacity 2,000,000,001 the
                // result is 2147483639.
                newCapacity = minCapacity > 2147483639 ? 2147483647 : 2147483639;
            }
            return newCapacity;
        }
    }
}
