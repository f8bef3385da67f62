// Stand-in for Firebase Realtime Database's Utilities (firebase-database is not served).
package com.google.firebase.database.core.utilities;

public final class Utilities {
    private Utilities() {
    }

    public static void hardAssert(boolean condition) {
        if (!condition) {
            throw new AssertionError("hardAssert failed");
        }
    }

    /**
     * The string quoted, with backslashes and quotes escaped.
     */
    public static String stringHashV2Representation(String value) {
        return '"' + value.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }
}
