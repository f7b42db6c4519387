// Stand-in for the Firestore client (see FirebaseFirestore): the documents a query matched.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Only iteration and changes are offered; Firestore's snapshot also has getDocuments, size and
 * isEmpty.
 */
public class QuerySnapshot implements Iterable<DocumentSnapshot> {

    private final List<DocumentSnapshot> documents;
    private final List<DocumentChange> changes = new ArrayList<>();

    QuerySnapshot(List<DocumentSnapshot> documents, List<DocumentSnapshot> changed) {
        this.documents = documents;
        for (DocumentSnapshot document : changed) {
            changes.add(new DocumentChange(document));
        }
    }

    public List<DocumentChange> getDocumentChanges() {
        return changes;
    }

    @Override
    public Iterator<DocumentSnapshot> iterator() {
        return documents.iterator();
    }
}
