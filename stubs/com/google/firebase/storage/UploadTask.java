// Stand-in for com.google.firebase.storage.UploadTask (Cloud Storage for Firebase): the outcome of
// StorageReference.putFile in the local storage stand-in.
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;

/**
 * A finished upload.
 */
public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {

    /** What a successful upload reports; the app reads nothing from it. */
    public static class TaskSnapshot {
        TaskSnapshot() {
        }
    }

    UploadTask(Task<TaskSnapshot> task) {
        super(task);
    }
}
