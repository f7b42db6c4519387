// Stand-in for the Firestore client (see FirebaseFirestore): one document.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;

public class DocumentReference {

    private final FirebaseFirestore db;
    private final String collection, id;

    DocumentReference(FirebaseFirestore db, String collection, String id) {
        this.db = db;
        this.collection = collection;
        this.id = id;
    }

    public Task<DocumentSnapshot> get() {
        return db.read(collection, () -> db.document(collection, id));
    }

    /**
     * The options argument is ignored and every write merges; in Firestore, set without merge
     * options replaces the whole document.
     */
    public Task<Void> set(Map<String, Object> data, SetOptions options) {
        db.merge(collection, id, data);
        return Tasks.forResult(null);
    }
}
