// Stand-in for Firebase Realtime Database's Utilities (firebase-database is not served).
package s8;

public final class l_2 {
    private l_2() {
    }

    public static void f(boolean condition) {
        if (!condition) {
            throw new AssertionError("hardAssert failed");
        }
    }

    /**
     * The string quoted, with backslashes and quotes escaped.
     */
    public static String j(String value) {
        return '"' + value.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }
}
