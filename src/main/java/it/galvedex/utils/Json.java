package it.galvedex.utils;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.File;

import it.galvedex.R;

/**
 * Sends content to the remote storage.
 */
public class Json {

    /**
     * Uploads the image at path to "<folder>/<uid>/<file name>" under storageReference and shows
     * a toast with the outcome. A stored path with a scheme ("file:///x/y.jpg") is read from the
     * text after its first colon, as the attachment paths are elsewhere.
     */
    public static void sendImage(final Context ctx, String uid, String folder, String path, StorageReference storageReference) {
        String[] s = path.split(":");
        Uri file = Uri.fromFile(new File((s.length > 1) ? s[1] : s[0]));
        storageReference.child(folder + "/" + uid + "/" + file.getLastPathSegment())
                .putFile(file)
                .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        Toast.makeText(ctx, R.string.message_shared, Toast.LENGTH_SHORT).show();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Toast.makeText(ctx, R.string.error_share_item, Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
