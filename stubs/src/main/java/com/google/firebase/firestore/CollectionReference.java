// Stand-in for the Firestore client (see FirebaseFirestore): a collection, queried as a whole.
package com.google.firebase.firestore;

public class CollectionReference extends Query {

    CollectionReference(FirebaseFirestore db, String collection) {
        super(db, collection, null, null, null);
    }

    public DocumentReference document(String id) {
        return new DocumentReference(db, collection, id);
    }
}
