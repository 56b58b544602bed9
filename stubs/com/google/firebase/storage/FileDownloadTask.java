// Stand-in for com.google.firebase.storage.FileDownloadTask (Cloud Storage for Firebase): the
// outcome of StorageReference.getFile in the local storage stand-in.
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;

/**
 * A finished download into a local file.
 */
public class FileDownloadTask extends StorageTask<FileDownloadTask.TaskSnapshot> {

    /** What a successful download reports; the app reads nothing from it. */
    public static class TaskSnapshot {
        TaskSnapshot() {
        }
    }

    FileDownloadTask(Task<TaskSnapshot> task) {
        super(task);
    }
}
