// Stand-in for the Firestore client (see FirebaseFirestore): one equality filter and one order,
// as the app uses them.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Query {

    final FirebaseFirestore db;
    final String collection;
    private final String whereField, orderField;
    private final Object whereValue;

    Query(FirebaseFirestore db, String collection, String whereField, Object whereValue, String orderField) {
        this.db = db;
        this.collection = collection;
        this.whereField = whereField;
        this.whereValue = whereValue;
        this.orderField = orderField;
    }

    public Query orderBy(String field) {
        return new Query(db, collection, whereField, whereValue, field);
    }

    public Query whereEqualTo(String field, Object value) {
        return new Query(db, collection, field, value, orderField);
    }

    private boolean matches(DocumentSnapshot document) {
        // Matching uses Java equals, so a number of another boxed type never matches; Firestore
        // compares numbers by value.
        return document.exists() && (whereField == null || whereValue.equals(document.get(whereField)));
    }

    private List<DocumentSnapshot> matching() {
        List<DocumentSnapshot> documents = new ArrayList<>();
        for (DocumentSnapshot document : db.documents(collection)) {
            if (matches(document)) {
                documents.add(document);
            }
        }
        if (orderField != null) {
            // Here every matched document must hold the order field; Firestore instead leaves out
            // documents that lack it.
            Collections.sort(documents, (a, b) -> ((Comparable) a.get(orderField)).compareTo(b.get(orderField)));
        }
        return documents;
    }

    public Task<QuerySnapshot> get() {
        return db.read(collection, () -> {
            List<DocumentSnapshot> documents = matching();
            return new QuerySnapshot(documents, documents);
        });
    }

    /** First every matching document, each as a change; then, after a write, the written one. */
    public ListenerRegistration addSnapshotListener(final EventListener<QuerySnapshot> listener) {
        return db.watch(collection, listener, () -> {
            List<DocumentSnapshot> documents = matching();
            listener.onEvent(new QuerySnapshot(documents, documents), null);
        }, (writtenCollection, id) -> {
            if (writtenCollection.equals(collection)) {
                DocumentSnapshot written = db.document(collection, id);
                // A write that makes a document stop matching sends no event here, whereas
                // Firestore reports it as a removed change.
                if (matches(written)) {
                    listener.onEvent(new QuerySnapshot(matching(), Collections.singletonList(written)), null);
                }
            }
        });
    }
}
