// Stand-in for Cloud Firestore's CollectionReference.
package com.google.firebase.firestore;

public class CollectionReference {
    private final String path;

    CollectionReference(String path) {
        this.path = path;
    }

    public DocumentReference document(String documentId) {
        // Unlike Firestore, the id is never validated.
        return new DocumentReference(path + "/" + documentId);
    }
}
