// Stand-in for Firebase Realtime Database's DataSnapshot (firebase-database is not served).
package com.google.firebase.database;

public class DataSnapshot {
}
