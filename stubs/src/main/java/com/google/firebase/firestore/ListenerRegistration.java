// Stand-in for the Firestore client (see FirebaseFirestore): stops a snapshot listener.
package com.google.firebase.firestore;

public interface ListenerRegistration {
    void remove();
}
