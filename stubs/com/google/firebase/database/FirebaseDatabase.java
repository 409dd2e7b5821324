// Stand-in for Firebase Realtime Database (not served here): one in-memory tree for the whole
// process. Every callback is posted to the main thread, as the real client delivers them.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    final Map<String, Object> root = new TreeMap<>();
    final List<Query.Registration> registrations = new ArrayList<>();
    boolean denied;

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(new ArrayList<>());
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    /** While denied, the database refuses this client as its security rules would: reads are cancelled, writes fail. */
    public void setDenied(boolean denied) {
        this.denied = denied;
    }

    static DatabaseError permissionDenied() {
        return new DatabaseError("Permission denied");
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** Writes value (already a tree, or null to remove) at path, then tells every live listener. */
    void write(List<String> path, Object value) {
        Map<String, Object> node = root;
        List<Map<String, Object>> parents = new ArrayList<>();
        for (int i = 0; i < path.size() - 1; i++) {
            parents.add(node);
            Object next = node.get(path.get(i));
            if (!(next instanceof Map)) {
                if (value == null) return;
                next = new TreeMap<String, Object>();
                node.put(path.get(i), next);
            }
            node = (Map<String, Object>) next;
        }
        String last = path.get(path.size() - 1);
        if (value == null) {
            node.remove(last);
            // A node left without children no longer exists
            for (int i = parents.size() - 1; i >= 0 && node.isEmpty(); i--) {
                parents.get(i).remove(path.get(i));
                node = parents.get(i);
            }
        } else {
            node.put(last, value);
        }
        for (Query.Registration registration : new ArrayList<>(registrations)) {
            post(registration::deliver);
        }
    }

    Object read(List<String> path) {
        Object node = root;
        for (String key : path) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(key);
        }
        return Values.copy(node);
    }
}
