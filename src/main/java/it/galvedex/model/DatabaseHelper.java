/*
 * Opens the app's single SQLite database through one shared helper and builds or migrates its
 * tables for travels, posts, attachments, notifications and shared content. The CREATE TABLE
 * strings serve both onCreate and the migrations, so a table first added by a migration gets the
 * same schema as on a fresh install. The export and import methods copy the database file to and
 * from a given path; import closes the open connection first and reopens it once the copy is done.
 */
package it.galvedex.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import it.galvedex.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class DatabaseHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "travelapp.db";
    private static final int DATABASE_VERSION = 8;
    /**
     * Lazily created by getInstance; every model class in this package gets its database through
     * this one object.
     */
    private static DatabaseHelper mInstance = null;

    private static final String TRAVEL = "CREATE TABLE IF NOT EXISTS travels (id INTEGER PRIMARY KEY  NOT NULL, name VARCHAR, date_from LONG DEFAULT 0, date_to LONG DEFAULT 0, color VARCHAR, latitude DOUBLE DEFAULT 0, LONGITUDE DOUBLE DEFAULT 0, share_user VARCHAR, receiver_user VARCHAR, share_datetime LONG DEFAULT 0, city VARCHAR );";
    private static final String POST = "CREATE TABLE IF NOT EXISTS posts (id INTEGER PRIMARY KEY  NOT NULL, id_travel INTEGER DEFAULT 0, title VARCHAR, note VARCHAR, address VARCHAR, attachment VARCHAR, color VARCHAR, date_time LONG DEFAULT 0, notifications_at VARCHAR, notification_number INTEGER DEFAULT 0, city VARCHAR, share_user VARCHAR, receiver_user VARCHAR, share_datetime LONG DEFAULT 0 );";
    private static final String ATTACHMENT = "CREATE TABLE IF NOT EXISTS attachments (id INTEGER PRIMARY KEY  NOT NULL, id_travel INTEGER DEFAULT 0,  id_post INTEGER DEFAULT 0,path VARCHAR, type INTEGER DEFAULT 0 );";
    private static final String NOTIFICATION = "CREATE TABLE IF NOT EXISTS notifications (id INTEGER PRIMARY KEY  NOT NULL, title VARCHAR, text VARCHAR, image VARCHAR );";
    private static final String SHARED_CONTENT = "CREATE TABLE IF NOT EXISTS shared_content (id INTEGER PRIMARY KEY  NOT NULL, id_travel INTEGER DEFAULT 0, id_post INTEGER DEFAULT 0, uid_content VARCHAR, uid_user VARCHAR, datetime LONG DEFAULT 0, share_user VARCHAR );";

    /**
     * Synchronized so two threads cannot each build a helper. The helper holds the application
     * context rather than the caller's, so it does not keep a shorter-lived context alive.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new DatabaseHelper(context.getApplicationContext());
        }

        return mInstance;
    }

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(TRAVEL);
        db.execSQL(POST);
        db.execSQL(ATTACHMENT);
        db.execSQL(NOTIFICATION);
        db.execSQL(SHARED_CONTENT);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Cases fall through so every later migration step is applied too
        switch (oldVersion) {
            // An old version 1 matches no case, so no step runs for it. Old version 7 runs only
            // the travels.city step.
            case 2:
                db.execSQL("ALTER TABLE posts ADD COLUMN city VARCHAR");
            case 3:
                db.execSQL(NOTIFICATION);
            case 4:
                db.execSQL(SHARED_CONTENT);
            case 5:
                // The guard only blocks the fallthrough from case 4 and below. In that path
                // shared_content was just created with datetime already in its schema, and adding
                // the column again would fail as a duplicate. For example, old version 4 creates
                // the table at case 4 and skips this line; old version 5 runs it.
                if (oldVersion > 4)
                    db.execSQL("ALTER TABLE shared_content ADD COLUMN datetime LONG DEFAULT 0");
            case 6:
                db.execSQL("ALTER TABLE travels ADD COLUMN share_user VARCHAR");
                db.execSQL("ALTER TABLE travels ADD COLUMN receiver_user VARCHAR");
                db.execSQL("ALTER TABLE travels ADD COLUMN share_datetime LONG DEFAULT 0");
                db.execSQL("ALTER TABLE posts ADD COLUMN share_user VARCHAR");
                db.execSQL("ALTER TABLE posts ADD COLUMN receiver_user VARCHAR");
                db.execSQL("ALTER TABLE posts ADD COLUMN share_datetime LONG DEFAULT 0");
                // Same reason as above: when old version is 4 or less, the table made at case 4
                // already has share_user.
                if (oldVersion > 4)
                    db.execSQL("ALTER TABLE shared_content ADD COLUMN share_user VARCHAR");
            case 7:
                db.execSQL("ALTER TABLE travels ADD COLUMN city VARCHAR");
        }
    }

    /**
     * Copies exportDatabaseName under the data directory to databaseName on external storage;
     * returns false when the copy throws.
     */
    public boolean exportDatabase(String databaseName, String exportDatabaseName) {
        FileChannel src = null;
        FileChannel dst = null;
        File sd = Environment.getExternalStorageDirectory();
        File data = Environment.getDataDirectory();
        File currentDB = new File(data, exportDatabaseName);
        File backupDB = new File(sd, databaseName);
        try {
            // If opening either stream throws, the catch closes whatever channel was already
            // opened before returning false.
            src = new FileInputStream(currentDB).getChannel();
            dst = new FileOutputStream(backupDB).getChannel();
            // Copies src.size() bytes into the destination, starting at position 0.
            dst.transferFrom(src, 0, src.size());
            src.close();
            dst.close();
        } catch (IOException e) {
            e.printStackTrace();
            try {
                if (src != null) src.close();
                if (dst != null) dst.close();
            } catch (IOException ignored) {
            }
            return false;
        }
        return true;
    }

    /**
     * Both arguments are used as full paths, not resolved against a data directory. The file at
     * the second path is copied over the file at the first. Returns false when the source file
     * does not exist, and in that case the database stays closed. IOExceptions from the copy reach
     * the caller.
     */
    public boolean importDatabase(String importDatabaseName, String exportDatabaseName) throws IOException {
        // Release the open database before its file is overwritten.
        close();
        File exportFile = new File(exportDatabaseName);
        File currentFile = new File(importDatabaseName);
        if (exportFile.exists()) {
            FileUtils.copyFile(new FileInputStream(exportFile), new FileOutputStream(currentFile));
            // Opening the database again runs onCreate or onUpgrade if the copied file has an
            // older schema version. It is then closed, so later callers reopen it.
            SQLiteDatabase db = getWritableDatabase();
            db.close();
            return true;
        }
        return false;
    }
}
