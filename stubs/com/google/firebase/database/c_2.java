// Stand-in for Firebase Realtime Database's FirebaseDatabase (firebase-database is not served): there is no server.
package com.google.firebase.database;

public class c_2 {
    private static final c_2 INSTANCE = new c_2();

    public static c_2 b() {
        return INSTANCE;
    }

    public DatabaseReference e(String path) {
        return new DatabaseReference(path);
    }
}
