// Stand-in for Cloud Firestore (not served here): documents kept in memory, keyed by their path.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseFirestore {
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();

    final Map<String, Map<String, Object>> documents = new HashMap<>();
    boolean denied;

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    /** While denied, Firestore refuses this client as its security rules would: every read and write fails. */
    public void setDenied(boolean denied) {
        this.denied = denied;
    }

    static <T> Task<T> refusal() {
        return Tasks.forException(new Exception("PERMISSION_DENIED: Missing or insufficient permissions."));
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(collectionPath);
    }

    public DocumentReference document(String documentPath) {
        // A document path has an even number of segments: collection/document
        if (documentPath.split("/").length % 2 != 0) {
            throw new IllegalArgumentException("Invalid document reference: " + documentPath);
        }
        return new DocumentReference(documentPath);
    }
}
