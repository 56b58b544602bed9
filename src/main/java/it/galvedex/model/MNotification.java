/*
 * Reads and writes rows of the notifications table, each holding a title, text and image string.
 * It uses the same singleton database as the other model classes, opened when the object is built.
 * Lists come back newest id first.
 */
package it.galvedex.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import it.galvedex.entity.ENotification;

import java.util.ArrayList;

public class MNotification {

    public static final String DATABASE_TABLE = "notifications";
    public static final String ID = "id";
    public static final String TITLE = "title";
    public static final String TEXT = "text";
    public static final String IMAGE = "image";

    /**
     * Its order fixes the indexes that queryFilters and queryFilter read: 0 id, 1 title, 2 text, 3
     * image.
     */
    private final String[] columns_query = new String[]{ID, TITLE, TEXT, IMAGE};

    private Context context;
    private static final String LOG_TAG = "MNotification";
    private SQLiteDatabase database;
    private DatabaseHelper dbHelper;

    public MNotification(Context context) {
        this.context = context;
        open();
    }

    private MNotification open() throws SQLException {
        dbHelper = DatabaseHelper.getInstance(this.context);
        database = dbHelper.getWritableDatabase();
        return this;
    }

    /**
     * Closes the database held by the singleton helper, which every other model class shares.
     */
    public void close() {
        dbHelper.close();
    }

    /**
     * The id is left out, so SQLite assigns it on insert and update keeps the existing one.
     */
    private ContentValues createContentValues(ENotification eNotification) {
        ContentValues values = new ContentValues();
        values.put(TITLE, eNotification.getTitle());
        values.put(TEXT, eNotification.getText());
        values.put(IMAGE, eNotification.getImage());
        return values;
    }

    public long create(ENotification eNotification) {
        // Returns the new row id; insertOrThrow raises SQLException instead of returning -1 on
        // failure.
        return database.insertOrThrow(DATABASE_TABLE, null, createContentValues(eNotification));
    }

    public boolean update(long id, ENotification eNotifications) {
        // True when at least one row matched the id.
        return database.update(DATABASE_TABLE, createContentValues(eNotifications), ID + "=" + id, null) > 0;
    }

    public boolean delete(long id) {
        return database.delete(DATABASE_TABLE, ID + "=" + id, null) > 0;
    }

    public ArrayList<ENotification> getItems() {
        // Sorted by id descending, so with ids 1, 2 and 3 the list comes back as 3, 2, 1.
        Cursor cursor = database.query(DATABASE_TABLE, columns_query, null,
                null, null, null, ID + " DESC");
        return queryFilters(cursor);
    }

    /**
     * Returns an empty list for a null or empty cursor, and closes the cursor in either non-null
     * case.
     */
    public ArrayList<ENotification> queryFilters(Cursor cursor) {
        ArrayList<ENotification> items = new ArrayList();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                cursor.moveToFirst();
                do {
                    items.add(new ENotification(cursor.getLong(0), cursor.getString(1), cursor.getString(2),
                            cursor.getString(3)));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return items;
    }

    /**
     * Builds only the first row, or returns null when there is none.
     */
    private ENotification queryFilter(Cursor cursor) {
        ENotification item = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                cursor.moveToFirst();
                item = new ENotification(cursor.getLong(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(3));
            }
            cursor.close();
        }
        return item;
    }

}
