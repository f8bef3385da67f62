// Stand-in for Firebase Realtime Database's ChildKey (firebase-database is not served): the name of a child.
package app.index;

public final class b_2 implements Comparable<b_2> {
    private static final b_2 PRIORITY = new b_2(".priority");
    private static final b_2 MAX = new b_2("[MAX_KEY]");

    private final String name;

    private b_2(String name) {
        this.name = name;
    }

    public static b_2 fromString(String name) {
        if (name.equals(PRIORITY.name)) {
            return PRIORITY;
        }
        return name.equals(MAX.name) ? MAX : new b_2(name);
    }

    public static b_2 n() {
        return PRIORITY;
    }

    public static b_2 j() {
        return MAX;
    }

    public String asString() {
        return name;
    }

    /**
     * The largest name sorts last; names that are integers sort first, by value; the rest by text.
     */
    @Override
    public int compareTo(b_2 other) {
        if (this == other || name.equals(other.name)) {
            return 0;
        }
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
        return o instanceof b_2 && name.equals(((b_2) o).name);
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
