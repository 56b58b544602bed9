// Stand-in for com.google.firebase.storage.FirebaseStorage (Cloud Storage for Firebase): objects
// are files under one local folder, by their path. Only the members this app calls.
package com.google.firebase.storage;

import android.support.annotation.NonNull;

import java.io.File;

/**
 * The entry point of the storage. The folder is the system property "firebase.storage.dir" when
 * set (read at each operation), else "storage-standin" in java.io.tmpdir. The bucket of a gs://
 * URL is ignored: there is one bucket.
 */
public class FirebaseStorage {

    private static final FirebaseStorage instance = new FirebaseStorage();

    private FirebaseStorage() {
    }

    public static FirebaseStorage getInstance() {
        return instance;
    }

    /** The root of the bucket. */
    @NonNull
    public StorageReference getReference() {
        return new StorageReference("");
    }

    /** The object at "gs://bucket/path", or at a plain path; "gs://bucket" is the root. */
    @NonNull
    public StorageReference getReferenceFromUrl(@NonNull String url) {
        String path = url;
        if (path.startsWith("gs://")) {
            int slash = path.indexOf('/', "gs://".length());
            path = slash < 0 ? "" : path.substring(slash + 1);
        }
        return getReference().child(path);
    }

    /** The local folder that holds the objects. */
    static File folder() {
        String dir = System.getProperty("firebase.storage.dir");
        return dir != null ? new File(dir) : new File(System.getProperty("java.io.tmpdir"), "storage-standin");
    }
}
