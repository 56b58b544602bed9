// Stand-in for com.google.firebase.storage.StorageReference (Cloud Storage for Firebase): a path
// of an object in the local storage folder. Only the members this app calls. The work is done at
// once; the returned Tasks are real play-services Tasks (listeners run on the main looper).
package com.google.firebase.storage;

import android.net.Uri;
import android.support.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * An object's path ("a/b.jpg"), stored as the file of that path under FirebaseStorage's folder.
 */
public class StorageReference {

    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    /** The reference at a path below this one ("a/b" for nested parts). */
    @NonNull
    public StorageReference child(@NonNull String pathString) {
        StringBuilder joined = new StringBuilder(path);
        for (String part : pathString.split("/")) {
            if (part.isEmpty()) continue;
            if (joined.length() > 0) joined.append('/');
            joined.append(part);
        }
        return new StorageReference(joined.toString());
    }

    /** Copies the file of a file:// Uri into the object; fails when the file cannot be read. */
    @NonNull
    public UploadTask putFile(@NonNull Uri uri) {
        TaskCompletionSource<UploadTask.TaskSnapshot> source = new TaskCompletionSource<>();
        try {
            File target = file();
            target.getParentFile().mkdirs();
            Files.copy(new File(uri.getPath()).toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            source.setResult(new UploadTask.TaskSnapshot());
        } catch (IOException | RuntimeException e) {
            source.setException(e);
        }
        return new UploadTask(source.getTask());
    }

    /** Copies the object into the file (creating its folder); fails when the object is missing. */
    @NonNull
    public FileDownloadTask getFile(@NonNull File destinationFile) {
        TaskCompletionSource<FileDownloadTask.TaskSnapshot> source = new TaskCompletionSource<>();
        try {
            File object = existing();
            File parent = destinationFile.getAbsoluteFile().getParentFile();
            if (parent != null) parent.mkdirs();
            Files.copy(object.toPath(), destinationFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            source.setResult(new FileDownloadTask.TaskSnapshot());
        } catch (IOException | RuntimeException e) {
            source.setException(e);
        }
        return new FileDownloadTask(source.getTask());
    }

    /** Removes the object; fails when it does not exist. */
    @NonNull
    public Task<Void> delete() {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        try {
            File object = existing();
            if (!object.delete()) throw new IOException("Could not delete " + object);
            source.setResult(null);
        } catch (IOException e) {
            source.setException(e);
        }
        return source.getTask();
    }

    private File file() {
        return new File(FirebaseStorage.folder(), path);
    }

    private File existing() throws FileNotFoundException {
        File object = file();
        if (!object.isFile()) throw new FileNotFoundException("Object does not exist at location: " + path);
        return object;
    }
}
