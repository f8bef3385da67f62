/*
 * A singleton comparator that orders values in reverse natural order by swapping the compareTo
 * arguments. reversed hands back the ascending singleton.
 */
package sorting;

import java.util.Comparator;

final class DescendingComparator implements Comparator<Comparable<Object>> {
    public static final DescendingComparator INSTANCE = new DescendingComparator();

    private DescendingComparator() {
    }

    @Override
    public int compare(Comparable<Object> a, Comparable<Object> b) {
        return b.compareTo(a);
    }

    @Override
    public final Comparator<Comparable<Object>> reversed() {
        return AscendingComparator.INSTANCE;
    }
}
