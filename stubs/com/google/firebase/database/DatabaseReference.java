// Stand-in for Firebase Realtime Database's DatabaseReference (firebase-database is not served): no value ever arrives.
package com.google.firebase.database;

public class DatabaseReference {
    private final String path;

    DatabaseReference(String path) {
        this.path = path;
    }

    /**
     * With no server the node never changes, so the listener is never called.
     */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        // The listener is never called here, while the SDK calls onDataChange once with the node's
        // current value.
        return listener;
    }
}
