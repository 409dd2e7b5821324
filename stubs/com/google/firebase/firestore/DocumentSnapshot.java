// Stand-in for Cloud Firestore's DocumentSnapshot: a copy of the document when it was read.
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentSnapshot {
    private final Map<String, Object> data;

    DocumentSnapshot(Map<String, Object> data) {
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    public String getString(String field) {
        return data == null ? null : (String) data.get(field);
    }
}
