// Stand-in for com.google.firebase.database.DataSnapshot (Firebase Realtime Database): a copy of
// the data at one location of the local database stand-in. Only the members this app calls.
package com.google.firebase.database;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * An unchanging copy of a location's data, taken when the event was raised. Objects come back
 * through Gson from the stored fields.
 */
public class DataSnapshot {

    private final String key;
    /** A String, Long, Double, Boolean or sorted Map of children; null when there is no data. */
    private final Object node;

    DataSnapshot(String key, Object node) {
        this.key = key;
        this.node = node;
    }

    /** True when the location holds data. */
    public boolean exists() {
        return node != null;
    }

    /** The last part of the location's path; null for the root. */
    public String getKey() {
        return key;
    }

    /** The direct children in key order; none for a value or an empty location. */
    @NonNull
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (node instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet())
                children.add(new DataSnapshot((String) entry.getKey(), entry.getValue()));
        }
        return children;
    }

    /** The snapshot of a location below this one ("a/b" for nested children). */
    @NonNull
    public DataSnapshot child(@NonNull String path) {
        List<String> segments = FirebaseDatabase.segments(path);
        Object child = FirebaseDatabase.at(node, segments);
        return new DataSnapshot(segments.isEmpty() ? key : segments.get(segments.size() - 1), child);
    }

    /**
     * The data as plain Java values: String, Long, Double, Boolean, Map of String to value, or a
     * List when the keys are array indexes; null when there is no data.
     */
    public Object getValue() {
        return FirebaseDatabase.toPlain(node);
    }

    /** The data read into the given class through Gson; null when there is no data. */
    public <T> T getValue(@NonNull Class<T> valueType) {
        if (node == null) return null;
        return FirebaseDatabase.gson.fromJson(FirebaseDatabase.gson.toJsonTree(getValue()), valueType);
    }
}
