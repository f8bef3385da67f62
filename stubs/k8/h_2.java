// Stand-in for Firebase Realtime Database's ValueEventListener (firebase-database is not served).
package k8;

public interface h_2 {
    void a(a_2 databaseError);

    void b(com.google.firebase.database.a_2 snapshot);
}
