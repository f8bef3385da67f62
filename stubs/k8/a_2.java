// Stand-in for Firebase Realtime Database's DatabaseError (firebase-database is not served).
package k8;

public class a_2 {
}
