// Stand-in for Firebase Realtime Database's ValueEventListener (firebase-database is not served).
package com.google.firebase.database;

public interface ValueEventListener {
    void onCancelled(DatabaseError databaseError);

    void onDataChange(DataSnapshot snapshot);
}
