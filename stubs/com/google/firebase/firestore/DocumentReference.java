// Stand-in for Firestore's DocumentReference (firebase-firestore is not served): no document exists.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class DocumentReference {
    private final String path;

    DocumentReference(String path) {
        this.path = path;
    }

    /**
     * The read succeeds and finds nothing, as for a document that was never written.
     */
    public Task<DocumentSnapshot> get() {
        // The task is already complete here, while the SDK's task completes after a cache or
        // server read.
        return Tasks.forResult(new DocumentSnapshot());
    }
}
