// Stand-in for Firebase Realtime Database's Path (firebase-database is not served): a list of child names.
package com.google.firebase.database.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.google.firebase.database.snapshot.ChildKey;

public final class Path implements Comparable<Path> {
    private static final Path EMPTY = new Path(Collections.emptyList());

    private final List<String> segments;

    public Path(List<String> segments) {
        this.segments = Collections.unmodifiableList(new ArrayList<>(segments));
    }

    public static Path getEmptyPath() {
        return EMPTY;
    }

    public Path child(ChildKey child) {
        List<String> longer = new ArrayList<>(segments);
        longer.add(child.asString());
        return new Path(longer);
    }

    /**
     * True when this path is other or one of its ancestors.
     */
    public boolean contains(Path other) {
        if (segments.size() > other.segments.size()) {
            return false;
        }
        return other.segments.subList(0, segments.size()).equals(segments);
    }

    /**
     * Child by child in key order; a path sorts before the paths below it.
     */
    @Override
    public int compareTo(Path other) {
        int common = Math.min(segments.size(), other.segments.size());
        for (int i = 0; i < common; i++) {
            int cmp = ChildKey.fromString(segments.get(i)).compareTo(ChildKey.fromString(other.segments.get(i)));
            if (cmp != 0) {
                return cmp;
            }
        }
        return Integer.compare(segments.size(), other.segments.size());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Path && segments.equals(((Path) o).segments);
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
