// Stand-in for Firebase Realtime Database's Query: orderByChild(..).equalTo(..) keeps the children
// whose field equals the value, limitToFirst keeps the first n; children come in key order.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Query {
    final List<String> path;
    private final String orderBy;
    private final Object equalTo;
    private final int limit;

    Query(List<String> path, String orderBy, Object equalTo, int limit) {
        this.path = path;
        this.orderBy = orderBy;
        this.equalTo = equalTo;
        this.limit = limit;
    }

    public Query orderByChild(String field) {
        return new Query(path, field, equalTo, limit);
    }

    /**
     * Only String values can be matched, where the real Query also has equalTo overloads for
     * numbers and booleans.
     */
    public Query equalTo(String value) {
        return new Query(path, orderBy, value, limit);
    }

    public Query limitToFirst(int n) {
        return new Query(path, orderBy, equalTo, n);
    }

    public void keepSynced(boolean keepSynced) {
        // Everything is in memory already
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        if (FirebaseDatabase.getInstance().denied) {
            FirebaseDatabase.post(() -> listener.onCancelled(FirebaseDatabase.permissionDenied()));
        } else {
            FirebaseDatabase.post(() -> listener.onDataChange(snapshot()));
        }
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        register(new Registration(listener, null));
        return listener;
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        register(new Registration(null, listener));
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        unregister(listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        unregister(listener);
    }

    private void register(Registration registration) {
        if (FirebaseDatabase.getInstance().denied) {
            FirebaseDatabase.post(() -> {
                if (registration.valueListener != null) registration.valueListener.onCancelled(FirebaseDatabase.permissionDenied());
                else registration.childListener.onCancelled(FirebaseDatabase.permissionDenied());
            });
            return;
        }
        FirebaseDatabase.getInstance().registrations.add(registration);
        FirebaseDatabase.post(registration::deliver);
    }

    private void unregister(Object listener) {
        Iterator<Registration> it = FirebaseDatabase.getInstance().registrations.iterator();
        while (it.hasNext()) {
            Registration registration = it.next();
            if (registration.valueListener == listener || registration.childListener == listener) {
                registration.active = false;
                it.remove();
            }
        }
    }

    DatabaseReference ref() {
        return new DatabaseReference(path);
    }

    /** The children this query matches, in key order. */
    Map<String, Object> children() {
        Map<String, Object> result = new LinkedHashMap<>();
        Object node = FirebaseDatabase.getInstance().read(path);
        if (!(node instanceof Map)) return result;
        for (Map.Entry<String, Object> child : ((Map<String, Object>) node).entrySet()) {
            if (limit >= 0 && result.size() >= limit) break;
            if (orderBy != null) {
                // With orderByChild but no equalTo, equalTo stays null, so only children lacking
                // that field are kept; the real query keeps all children, sorted by that field.
                Object field = child.getValue() instanceof Map ? ((Map<?, ?>) child.getValue()).get(orderBy) : null;
                if (!Objects.equals(equalTo, field)) continue;
            }
            result.put(child.getKey(), child.getValue());
        }
        return result;
    }

    DataSnapshot snapshot() {
        if (orderBy == null && limit < 0) {
            return new DataSnapshot(ref(), FirebaseDatabase.getInstance().read(path));
        }
        Map<String, Object> children = children();
        return new DataSnapshot(ref(), children.isEmpty() ? null : children);
    }

    /** A live listener: tells it what changed since it last heard. */
    class Registration {
        final ValueEventListener valueListener;
        final ChildEventListener childListener;
        boolean active = true;
        private boolean delivered;
        private Object lastValue;
        private Map<String, Object> lastChildren = new LinkedHashMap<>();

        Registration(ValueEventListener valueListener, ChildEventListener childListener) {
            this.valueListener = valueListener;
            this.childListener = childListener;
        }

        void deliver() {
            if (!active) return;
            if (valueListener != null) {
                DataSnapshot now = snapshot();
                if (!delivered || !Objects.equals(lastValue, now.value)) {
                    delivered = true;
                    lastValue = now.value;
                    valueListener.onDataChange(now);
                }
                return;
            }
            // onChildMoved is never raised here, since children always come in key order and so
            // never change place.
            Map<String, Object> now = children();
            for (Map.Entry<String, Object> old : new ArrayList<>(lastChildren.entrySet())) {
                if (!now.containsKey(old.getKey())) {
                    lastChildren.remove(old.getKey());
                    childListener.onChildRemoved(new DataSnapshot(ref().child(old.getKey()), old.getValue()));
                }
            }
            String previous = null;
            for (Map.Entry<String, Object> child : now.entrySet()) {
                DataSnapshot snapshot = new DataSnapshot(ref().child(child.getKey()), child.getValue());
                if (!lastChildren.containsKey(child.getKey())) {
                    childListener.onChildAdded(snapshot, previous);
                } else if (!Objects.equals(lastChildren.get(child.getKey()), child.getValue())) {
                    childListener.onChildChanged(snapshot, previous);
                }
                previous = child.getKey();
            }
            lastChildren = now;
        }
    }
}
