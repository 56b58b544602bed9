// Stand-in for Google Drive's file metadata: the facts of one file in the local folder that
// stands in for the Drive app folder (see DriveFolder). Own code, only the members the app uses.
package com.google.android.gms.drive;

import java.io.File;

/**
 * Metadata of one file of the app folder. Files are copied in under their own name, so the
 * title and the original file name are both that name.
 */
public class Metadata {

    private final File file;

    Metadata(File file) {
        this.file = file;
    }

    public String getTitle() {
        return file.getName();
    }

    public String getOriginalFilename() {
        return file.getName();
    }

    File getFile() {
        return file;
    }
}
