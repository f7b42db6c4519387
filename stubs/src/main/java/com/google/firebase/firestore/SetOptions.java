// Stand-in for the Firestore client (see FirebaseFirestore): a write merges into the document,
// the only way the app writes.
package com.google.firebase.firestore;

/**
 * Only merge exists here; Firestore also offers mergeFields.
 */
public class SetOptions {

    private SetOptions() {
    }

    public static SetOptions merge() {
        return new SetOptions();
    }
}
