// Stand-in for the Firestore client (see FirebaseFirestore): the error a snapshot event may carry.
package com.google.firebase.firestore;

public class FirebaseFirestoreException extends Exception {
}
