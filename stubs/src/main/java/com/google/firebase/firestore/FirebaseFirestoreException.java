// Stand-in for the Firestore client (see FirebaseFirestore): the error a read or listener may get.
package com.google.firebase.firestore;

/**
 * Carries only a message; Firestore's exception also has a code, such as PERMISSION_DENIED.
 */
public class FirebaseFirestoreException extends Exception {

    FirebaseFirestoreException(String message) {
        super(message);
    }
}
