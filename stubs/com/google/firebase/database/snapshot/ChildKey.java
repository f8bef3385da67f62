// Stand-in for Firebase Realtime Database's ChildKey (firebase-database is not served): the name of a child.
package com.google.firebase.database.snapshot;

public final class ChildKey implements Comparable<ChildKey> {
    private static final ChildKey PRIORITY = new ChildKey(".priority");
    private static final ChildKey MAX = new ChildKey("[MAX_KEY]");

    private final String name;

    private ChildKey(String name) {
        this.name = name;
    }

    public static ChildKey fromString(String name) {
        if (name.equals(PRIORITY.name)) {
            return PRIORITY;
        }
        return name.equals(MAX.name) ? MAX : new ChildKey(name);
    }

    public static ChildKey getPriorityKey() {
        return PRIORITY;
    }

    public static ChildKey getMaxKey() {
        return MAX;
    }

    public String asString() {
        return name;
    }

    /**
     * The largest name sorts last; names that are integers sort first, by value; the rest by text.
     */
    @Override
    public int compareTo(ChildKey other) {
        if (this == other || name.equals(other.name)) {
            return 0;
        }
        // "[MIN_NAME]" has no key of its own here and sorts as plain text, while the SDK's minimum
        // key sorts before every other key.
        if (this == MAX) {
            return 1;
        }
        if (other == MAX) {
            return -1;
        }
        Integer mine = toInt(name);
        Integer theirs = toInt(other.name);
        if (mine != null && theirs != null) {
            int cmp = mine.compareTo(theirs);
            return cmp != 0 ? cmp : Integer.compare(name.length(), other.name.length());
        }
        if (mine != null) {
            return -1;
        }
        if (theirs != null) {
            return 1;
        }
        return name.compareTo(other.name);
    }

    private static Integer toInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ChildKey && name.equals(((ChildKey) o).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
