// Stand-in for com.google.firebase.database.FirebaseDatabase (Firebase Realtime Database): one
// JSON-like tree kept in this process, with paths, push keys, equality queries and value
// listeners. Only the members this app calls; callbacks are posted to the main looper.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.regex.Pattern;

/**
 * The entry point of the database. The tree holds Strings, Longs, Doubles, Booleans and sorted
 * maps of children; there are no arrays (a list is stored as children "0", "1", ...) and no empty
 * maps (a location without data does not exist).
 */
public class FirebaseDatabase {

    static final Gson gson = new Gson();

    private static final FirebaseDatabase instance = new FirebaseDatabase();
    private static final Pattern INTEGER_KEY = Pattern.compile("0|-?[1-9][0-9]{0,9}");
    private static final Pattern INDEX_KEY = Pattern.compile("0|[1-9][0-9]{0,8}");

    /** Integer keys first, by their value, then the other keys as strings. */
    private static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Long x = integerKey(a);
            Long y = integerKey(b);
            if (x != null && y != null) return x.compareTo(y);
            if (x != null) return -1;
            if (y != null) return 1;
            return a.compareTo(b);
        }
    };

    /** The root of the tree; always a map, possibly empty. */
    private static final Map<String, Object> root = newNode();
    private static final List<Registration> registrations = new ArrayList<>();

    /** A continuing listener and the data it was last given. */
    private static class Registration {
        final Query query;
        final ValueEventListener listener;
        Object last;

        Registration(Query query, ValueEventListener listener) {
            this.query = query;
            this.listener = listener;
        }
    }

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    /** The root location. */
    @NonNull
    public DatabaseReference getReference() {
        return new DatabaseReference(Collections.<String>emptyList());
    }

    /** The location at a slash-separated path, e.g. "users/abc". */
    @NonNull
    public DatabaseReference getReference(@NonNull String path) {
        return new DatabaseReference(segments(path));
    }

    // ---- the tree ----

    static Map<String, Object> newNode() {
        return new TreeMap<>(KEY_ORDER);
    }

    /** The parts of a slash-separated path, empty parts dropped. */
    static List<String> segments(String path) {
        List<String> parts = new ArrayList<>();
        for (String part : path.split("/"))
            if (!part.isEmpty()) parts.add(part);
        return parts;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> children(Object node) {
        return (Map<String, Object>) node;
    }

    /** The node below the given one at the path, or null. */
    static Object at(Object node, List<String> path) {
        for (String part : path) {
            if (!(node instanceof Map)) return null;
            node = children(node).get(part);
        }
        return node;
    }

    /** A copy of the data at the path, or null when there is none. */
    static synchronized Object read(List<String> path) {
        return copy(at(root, path));
    }

    /**
     * Puts the (already converted) value at the path, or removes the path for null, drops the
     * parents left empty, then tells the continuing listeners whose data changed.
     */
    static synchronized void write(List<String> path, Object value) {
        if (path.isEmpty()) {
            root.clear();
            if (value instanceof Map) root.putAll(children(value));
        } else {
            List<Map<String, Object>> parents = new ArrayList<>();
            Map<String, Object> node = root;
            for (String part : path.subList(0, path.size() - 1)) {
                parents.add(node);
                Object next = node.get(part);
                if (!(next instanceof Map)) {
                    if (value == null) return;
                    next = newNode();
                    node.put(part, next);
                }
                node = children(next);
            }
            String last = path.get(path.size() - 1);
            if (value != null) node.put(last, value);
            else {
                node.remove(last);
                for (int i = parents.size() - 1; i >= 0 && node.isEmpty(); i--) {
                    node = parents.get(i);
                    node.remove(path.get(i));
                }
            }
        }
        for (Registration registration : registrations) {
            if (!overlaps(registration.query.path, path)) continue;
            Object now = registration.query.currentValue();
            if (!Objects.equals(now, registration.last)) {
                registration.last = now;
                deliver(registration.listener, registration.query.snapshot(now));
            }
        }
    }

    /** Adds a continuing listener and gives it the current data. */
    static synchronized void register(Query query, ValueEventListener listener) {
        Registration registration = new Registration(query, listener);
        registration.last = query.currentValue();
        registrations.add(registration);
        deliver(listener, query.snapshot(registration.last));
    }

    /** Calls the listener with the snapshot on the main looper. */
    static void deliver(final ValueEventListener listener, final DataSnapshot snapshot) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot);
            }
        });
    }

    /** True when one path lies inside the other (or they are the same). */
    private static boolean overlaps(List<String> a, List<String> b) {
        int n = Math.min(a.size(), b.size());
        return a.subList(0, n).equals(b.subList(0, n));
    }

    private static Object copy(Object node) {
        if (!(node instanceof Map)) return node;
        Map<String, Object> copy = newNode();
        for (Map.Entry<String, Object> entry : children(node).entrySet())
            copy.put(entry.getKey(), copy(entry.getValue()));
        return copy;
    }

    // ---- conversions ----

    /** Gson's tree of a value as stored: arrays become index-keyed children, nulls and empties go. */
    static Object fromJson(JsonElement element) {
        if (element == null || element.isJsonNull()) return null;
        if (element.isJsonPrimitive()) {
            JsonPrimitive primitive = element.getAsJsonPrimitive();
            if (primitive.isBoolean()) return primitive.getAsBoolean();
            if (primitive.isString()) return primitive.getAsString();
            return number(primitive.getAsNumber());
        }
        Map<String, Object> node = newNode();
        if (element.isJsonArray()) {
            JsonArray array = element.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                Object child = fromJson(array.get(i));
                if (child != null) node.put(String.valueOf(i), child);
            }
        } else {
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                Object child = fromJson(entry.getValue());
                if (child != null) node.put(entry.getKey(), child);
            }
        }
        return node.isEmpty() ? null : node;
    }

    /** Whole numbers as Long, others as Double, as the service stores them. */
    private static Object number(Number number) {
        if (number instanceof Integer || number instanceof Long || number instanceof Short
                || number instanceof Byte || number instanceof BigInteger)
            return number.longValue();
        double d = number.doubleValue();
        if (d == Math.rint(d) && Math.abs(d) < 9.007199254740992E15) return (long) d;
        return d;
    }

    /**
     * The stored data as plain values: maps whose keys are array indexes (at least half of the
     * indexes up to the largest in use) become Lists with nulls in the gaps, other maps become
     * Maps in key order.
     */
    static Object toPlain(Object node) {
        if (!(node instanceof Map)) return node;
        Map<String, Object> map = children(node);
        int max = -1;
        for (String key : map.keySet()) {
            if (!INDEX_KEY.matcher(key).matches()) {
                max = -2;
                break;
            }
            max = Math.max(max, Integer.parseInt(key));
        }
        if (max >= 0 && max < 2 * map.size()) {
            List<Object> list = new ArrayList<>(Arrays.asList(new Object[max + 1]));
            for (Map.Entry<String, Object> entry : map.entrySet())
                list.set(Integer.parseInt(entry.getKey()), toPlain(entry.getValue()));
            return list;
        }
        Map<String, Object> plain = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : map.entrySet())
            plain.put(entry.getKey(), toPlain(entry.getValue()));
        return plain;
    }

    private static Long integerKey(String key) {
        if (!INTEGER_KEY.matcher(key).matches()) return null;
        long value = Long.parseLong(key);
        return value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE ? value : null;
    }
}
