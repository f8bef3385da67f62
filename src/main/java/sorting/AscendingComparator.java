/*
 * A singleton comparator that orders values by their natural order. reversed hands back the
 * descending singleton rather than a new wrapper.
 */
package sorting;

import java.util.Comparator;

final class AscendingComparator implements Comparator<Comparable<Object>> {
    public static final AscendingComparator INSTANCE = new AscendingComparator();

    private AscendingComparator() {
    }

    @Override
    public int compare(Comparable<Object> a, Comparable<Object> b) {
        return a.compareTo(b);
    }

    @Override
    public final Comparator<Comparable<Object>> reversed() {
        return DescendingComparator.INSTANCE;
    }
}
