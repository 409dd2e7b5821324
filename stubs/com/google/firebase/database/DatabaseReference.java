// Stand-in for Firebase Realtime Database's DatabaseReference: a path in the in-memory tree.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DatabaseReference extends Query {

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    DatabaseReference(List<String> path) {
        super(path, null, null, -1);
    }

    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        // Empty segments are dropped and no characters are checked, while the real client rejects
        // paths containing '.', '#', '$', '[' or ']'.
        for (String part : pathString.split("/")) {
            if (!part.isEmpty()) childPath.add(part);
        }
        return new DatabaseReference(childPath);
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    public void setValue(Object value, CompletionListener listener) {
        if (FirebaseDatabase.getInstance().denied) {
            FirebaseDatabase.post(() -> listener.onComplete(FirebaseDatabase.permissionDenied(), this));
            return;
        }
        FirebaseDatabase.getInstance().write(path, Values.toTree(value));
        FirebaseDatabase.post(() -> listener.onComplete(null, this));
    }

    public Task<Void> removeValue() {
        if (FirebaseDatabase.getInstance().denied) return Tasks.forException(FirebaseDatabase.permissionDenied().toException());
        FirebaseDatabase.getInstance().write(path, null);
        return Tasks.forResult(null);
    }
}
