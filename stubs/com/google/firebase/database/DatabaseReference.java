// Stand-in for com.google.firebase.database.DatabaseReference (Firebase Realtime Database): a
// path in the local database stand-in, one JSON-like tree per process. Only the members this app
// calls. Writes return real play-services Tasks.
package com.google.firebase.database;

import android.support.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * A location: reads through Query, writes replace the whole subtree at the path.
 */
public class DatabaseReference extends Query {

    /** Key characters in ascending order, so that later push keys sort after earlier ones. */
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final Random random = new Random();
    private static long lastPushTime;
    private static final int[] lastPushRandom = new int[12];

    DatabaseReference(List<String> path) {
        super(path, null, null);
    }

    /** The reference to a location below this one; the path may hold several parts ("a/b"). */
    @NonNull
    public DatabaseReference child(@NonNull String pathString) {
        List<String> childPath = new ArrayList<>(path);
        childPath.addAll(FirebaseDatabase.segments(pathString));
        return new DatabaseReference(childPath);
    }

    /** A child with a new unique key that sorts after every key pushed before it. */
    @NonNull
    public DatabaseReference push() {
        return child(newPushKey());
    }

    /** The last part of the path; null for the root. */
    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /**
     * Replaces the data here with the value: strings, numbers, booleans and maps as they are,
     * lists as children "0", "1", ..., other objects as their fields (through Gson). Null, like
     * an empty map or list, removes the location. Listeners whose data changed are told.
     */
    @NonNull
    public Task<Void> setValue(Object value) {
        FirebaseDatabase.write(path, FirebaseDatabase.fromJson(FirebaseDatabase.gson.toJsonTree(value)));
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        source.setResult(null);
        return source.getTask();
    }

    /** Removes the data here and below. */
    @NonNull
    public Task<Void> removeValue() {
        return setValue(null);
    }

    /** 8 characters of the time in milliseconds, then 12 random ones (incremented within a millisecond). */
    private static synchronized String newPushKey() {
        long now = System.currentTimeMillis();
        if (now == lastPushTime) {
            int i = lastPushRandom.length - 1;
            while (i >= 0 && lastPushRandom[i] == PUSH_CHARS.length() - 1) lastPushRandom[i--] = 0;
            if (i >= 0) lastPushRandom[i]++;
        } else {
            lastPushTime = now;
            for (int i = 0; i < lastPushRandom.length; i++) lastPushRandom[i] = random.nextInt(PUSH_CHARS.length());
        }
        StringBuilder key = new StringBuilder();
        long time = now;
        for (int i = 0; i < 8; i++) {
            key.insert(0, PUSH_CHARS.charAt((int) (time % PUSH_CHARS.length())));
            time /= PUSH_CHARS.length();
        }
        for (int r : lastPushRandom) key.append(PUSH_CHARS.charAt(r));
        return key.toString();
    }
}
