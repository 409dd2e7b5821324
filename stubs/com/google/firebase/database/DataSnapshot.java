// Stand-in for Firebase Realtime Database's DataSnapshot: a copy of a node as it was when read.
package com.google.firebase.database;

import java.util.Map;

public class DataSnapshot {
    private final DatabaseReference ref;
    final Object value;

    DataSnapshot(DatabaseReference ref, Object value) {
        this.ref = ref;
        this.value = value;
    }

    public boolean exists() {
        return value != null;
    }

    public long getChildrenCount() {
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }

    public String getKey() {
        return ref.getKey();
    }

    public DatabaseReference getRef() {
        return ref;
    }

    public <T> T getValue(Class<T> valueType) {
        return Values.fromTree(value, valueType);
    }
}
