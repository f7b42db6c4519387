// Stand-in for the Firestore client (see FirebaseFirestore): one document that a query's event
// reports as changed.
package com.google.firebase.firestore;

/**
 * Holds only the document, whereas a Firestore change also gives its type and its old and new
 * indexes.
 */
public class DocumentChange {

    private final DocumentSnapshot document;

    DocumentChange(DocumentSnapshot document) {
        this.document = document;
    }

    public DocumentSnapshot getDocument() {
        return document;
    }
}
