// Stand-in for Firebase Realtime Database's Path (firebase-database is not served): a list of child names.
package p8;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.index.b_2;

public final class k_2 implements Comparable<k_2> {
    private static final k_2 EMPTY = new k_2(Collections.emptyList());

    private final List<String> segments;

    public k_2(List<String> segments) {
        this.segments = Collections.unmodifiableList(new ArrayList<>(segments));
    }

    public static k_2 J() {
        return EMPTY;
    }

    public k_2 D(b_2 child) {
        List<String> longer = new ArrayList<>(segments);
        longer.add(child.asString());
        return new k_2(longer);
    }

    /**
     * True when this path is other or one of its ancestors.
     */
    public boolean F(k_2 other) {
        if (segments.size() > other.segments.size()) {
            return false;
        }
        return other.segments.subList(0, segments.size()).equals(segments);
    }

    /**
     * Child by child in key order; a path sorts before the paths below it.
     */
    @Override
    public int compareTo(k_2 other) {
        int common = Math.min(segments.size(), other.segments.size());
        for (int i = 0; i < common; i++) {
            int cmp = b_2.fromString(segments.get(i)).compareTo(b_2.fromString(other.segments.get(i)));
            if (cmp != 0) {
                return cmp;
            }
        }
        return Integer.compare(segments.size(), other.segments.size());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof k_2 && segments.equals(((k_2) o).segments);
    }

    @Override
    public int hashCode() {
        return segments.hashCode();
    }

    @Override
    public String toString() {
        return segments.isEmpty() ? "/" : "/" + String.join("/", segments);
    }
}
