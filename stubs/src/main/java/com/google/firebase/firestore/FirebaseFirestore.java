// Stand-in for the Firestore client, which no reachable registry serves: an in-memory database
// loaded once from the JSON file named by the system property "firestore.data" (by default
// stubs/firestore.json), shaped {"collection": {"docId": {fields}}}. Events reach the main thread.
// Reads of the collections named in the system property "firestore.denied" (comma separated) are
// refused, as a project's security rules refuse them.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

public class FirebaseFirestore {

    private static FirebaseFirestore instance;

    private final Map<String, Map<String, Map<String, Object>>> collections = new LinkedHashMap<>();

    /** Called with the collection and id of each written document. */
    interface Watcher {
        void written(String collection, String id);
    }

    private final List<Watcher> watchers = new CopyOnWriteArrayList<>();

    private final Handler mainThread = new Handler(Looper.getMainLooper());

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
            String file = System.getProperty("firestore.data", "stubs/firestore.json");
            try {
                JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
                for (Iterator<String> names = data.keys(); names.hasNext(); ) {
                    String name = names.next();
                    instance.collections.put(name, (Map) plain(data.get(name)));
                }
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("Cannot load " + file, e);
            }
        }
        return instance;
    }

    /** Turns JSON objects and arrays into the maps and lists that a document holds. */
    private static Object plain(Object json) throws JSONException {
        if (json instanceof JSONObject) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, plain(((JSONObject) json).get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) {
                list.add(plain(((JSONArray) json).get(i)));
            }
            return list;
        }
        return json == JSONObject.NULL ? null : json;
    }

    public CollectionReference collection(String name) {
        return new CollectionReference(this, name);
    }

    synchronized List<DocumentSnapshot> documents(String collection) {
        List<DocumentSnapshot> documents = new ArrayList<>();
        Map<String, Map<String, Object>> stored = collections.get(collection);
        if (stored != null) {
            for (Map.Entry<String, Map<String, Object>> document : stored.entrySet()) {
                documents.add(new DocumentSnapshot(document.getKey(), new LinkedHashMap<>(document.getValue())));
            }
        }
        return documents;
    }

    synchronized DocumentSnapshot document(String collection, String id) {
        Map<String, Map<String, Object>> stored = collections.get(collection);
        Map<String, Object> fields = stored == null ? null : stored.get(id);
        return new DocumentSnapshot(id, fields == null ? null : new LinkedHashMap<>(fields));
    }

    void merge(String collection, String id, Map<String, Object> fields) {
        synchronized (this) {
            Map<String, Map<String, Object>> stored = collections.get(collection);
            if (stored == null) {
                stored = new LinkedHashMap<>();
                collections.put(collection, stored);
            }
            Map<String, Object> document = stored.get(id);
            if (document == null) {
                document = new LinkedHashMap<>();
                stored.put(id, document);
            }
            // Top-level keys replace whole values, so a nested map is overwritten; Firestore's
            // merge writes only the given leaf fields inside nested maps.
            document.putAll(fields);
        }
        for (Watcher watcher : watchers) {
            onMainThread(() -> {
                if (watchers.contains(watcher)) {
                    watcher.written(collection, id);
                }
            });
        }
    }

    /** The error that a read of the collection gets, or null when reads are allowed. */
    FirebaseFirestoreException denied(String collection) {
        return Arrays.asList(System.getProperty("firestore.denied", "").split(",")).contains(collection)
                ? new FirebaseFirestoreException("PERMISSION_DENIED: Missing or insufficient permissions.") : null;
    }

    /** A one-time read of the collection: its result, or the error of a denied collection. */
    <T> Task<T> read(String collection, Supplier<T> result) {
        FirebaseFirestoreException denied = denied(collection);
        // The task is already complete when it is returned, whereas Firestore completes it only
        // after the read finishes.
        return denied != null ? Tasks.forException(denied) : Tasks.forResult(result.get());
    }

    /**
     * Runs the first event, then the watcher after each write, on the main thread until removed;
     * a denied collection gets one error event instead.
     */
    <T> ListenerRegistration watch(String collection, EventListener<T> listener, Runnable first, Watcher watcher) {
        FirebaseFirestoreException denied = denied(collection);
        if (denied != null) {
            onMainThread(() -> listener.onEvent(null, denied));
            return () -> { };
        }
        watchers.add(watcher);
        onMainThread(() -> {
            if (watchers.contains(watcher)) {
                first.run();
            }
        });
        return () -> watchers.remove(watcher);
    }

    void onMainThread(Runnable runnable) {
        mainThread.post(runnable);
    }
}
