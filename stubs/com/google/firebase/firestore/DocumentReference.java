// Stand-in for Cloud Firestore's DocumentReference. The write is done at once; its Task's
// listeners run later on the main thread, as the real client's do.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class DocumentReference {
    private final String path;

    DocumentReference(String path) {
        this.path = path;
    }

    public Task<Void> set(Map<String, Object> data, SetOptions options) {
        if (FirebaseFirestore.getInstance().denied) return FirebaseFirestore.refusal();
        Map<String, Map<String, Object>> documents = FirebaseFirestore.getInstance().documents;
        Map<String, Object> document = options.merge ? documents.get(path) : null;
        if (document == null) document = new HashMap<>();
        // Merge is shallow here: a nested map replaces the stored one whole, whereas Firestore's
        // merge combines nested maps field by field.
        document.putAll(data);
        documents.put(path, document);
        return Tasks.forResult(null);
    }

    public Task<DocumentSnapshot> get() {
        if (FirebaseFirestore.getInstance().denied) return FirebaseFirestore.refusal();
        Map<String, Object> document = FirebaseFirestore.getInstance().documents.get(path);
        return Tasks.forResult(new DocumentSnapshot(document == null ? null : new HashMap<>(document)));
    }

    public Task<Void> delete() {
        if (FirebaseFirestore.getInstance().denied) return FirebaseFirestore.refusal();
        FirebaseFirestore.getInstance().documents.remove(path);
        return Tasks.forResult(null);
    }
}
