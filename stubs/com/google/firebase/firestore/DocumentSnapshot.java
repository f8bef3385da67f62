// Stand-in for Firestore's DocumentSnapshot (firebase-firestore is not served): a document that does not exist.
package com.google.firebase.firestore;

public class DocumentSnapshot {
    DocumentSnapshot() {
    }

    public boolean exists() {
        return false;
    }

    /**
     * A missing document converts to null.
     */
    public <T> T toObject(Class<T> valueType) {
        return null;
    }
}
