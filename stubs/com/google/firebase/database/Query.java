// Stand-in for com.google.firebase.database.Query (Firebase Realtime Database): a location of the
// local database stand-in, optionally narrowed to the children whose given child equals a value.
// Only the members this app calls.
package com.google.firebase.database;

import android.support.annotation.NonNull;

import java.util.List;
import java.util.Map;

/**
 * Reads a location once or continuously. With orderByChild(key).equalTo(value) only the children
 * whose child "key" holds exactly that value are kept (in key order, since their values are equal).
 */
public class Query {

    final List<String> path;
    private final String orderByChild;
    private final String equalTo;

    Query(List<String> path, String orderByChild, String equalTo) {
        this.path = path;
        this.orderByChild = orderByChild;
        this.equalTo = equalTo;
    }

    /** Selects children by the value of their child at this path. */
    @NonNull
    public Query orderByChild(@NonNull String path) {
        return new Query(this.path, path, null);
    }

    /** Keeps only the children whose ordering child equals the value. */
    @NonNull
    public Query equalTo(String value) {
        return new Query(path, orderByChild, value);
    }

    /** Calls the listener once, on the main looper, with the data as it is now. */
    public void addListenerForSingleValueEvent(@NonNull ValueEventListener listener) {
        FirebaseDatabase.deliver(listener, snapshot(currentValue()));
    }

    /**
     * Calls the listener on the main looper with the data as it is now, and again after each
     * write that changes it. It is never removed.
     */
    @NonNull
    public ValueEventListener addValueEventListener(@NonNull ValueEventListener listener) {
        FirebaseDatabase.register(this, listener);
        return listener;
    }

    /** A copy of the data this query selects now; null when it selects nothing. */
    Object currentValue() {
        Object node = FirebaseDatabase.read(path);
        if (orderByChild == null) return node;
        if (!(node instanceof Map)) return null;
        List<String> childPath = FirebaseDatabase.segments(orderByChild);
        Map<String, Object> selected = FirebaseDatabase.newNode();
        for (Map.Entry<String, Object> entry : FirebaseDatabase.children(node).entrySet()) {
            Object value = FirebaseDatabase.at(entry.getValue(), childPath);
            if (equalTo == null || equalTo.equals(value)) selected.put(entry.getKey(), entry.getValue());
        }
        return selected.isEmpty() ? null : selected;
    }

    DataSnapshot snapshot(Object value) {
        return new DataSnapshot(path.isEmpty() ? null : path.get(path.size() - 1), value);
    }
}
