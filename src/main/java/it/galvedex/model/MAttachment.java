/*
 * Reads and writes rows of the attachments table, each linked to a travel or a post by id, and
 * returns them as EAttachment objects. The constructor opens the shared writable database at once,
 * so every query method works on that handle until close() is called. Lookups build a where clause
 * from the travel id, or from the post id when the travel id is 0. Their cursors are turned into
 * entities by queryFilters, which reads columns by position in columns_query.
 */
package it.galvedex.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import it.galvedex.entity.EAttachment;
import it.galvedex.utils.Images;

import java.util.ArrayList;
import java.util.Random;

public class MAttachment {

    public static final String DATABASE_TABLE = "attachments";
    public static final String ID = "id";
    public static final String ID_TRAVEL = "id_travel";
    public static final String ID_POST = "id_post";
    public static final String PATH = "path";
    public static final String TYPE ="type";

    /**
     * Its order fixes the column indexes that queryFilters and queryFilter read: 0 id, 1
     * id_travel, 2 id_post, 3 path, 4 type.
     */
    private final String[] columns_query = new String[]{ID, ID_TRAVEL, ID_POST, PATH, TYPE};

    private Context context;
    private static final String LOG_TAG = "MAttachment";
    private SQLiteDatabase database;
    private DatabaseHelper dbHelper;

    public MAttachment(Context context) {
        this.context = context;
        open();
    }

    private MAttachment open() throws SQLException {
        dbHelper = DatabaseHelper.getInstance(this.context);
        database = dbHelper.getWritableDatabase();
        return this;
    }

    /**
     * Closes the singleton helper's database, which the other model classes share, so their
     * handles are closed too.
     */
    public void close() {
        dbHelper.close();
    }

    /**
     * The id is left out, so insert lets SQLite assign the INTEGER PRIMARY KEY, and update never
     * changes a row's id.
     */
    private ContentValues createContentValues(EAttachment eAttachment) {
        ContentValues values = new ContentValues();
        values.put(ID_TRAVEL, eAttachment.getId_travel());
        values.put(ID_POST, eAttachment.getId_post());
        values.put(PATH, eAttachment.getPath());
        values.put(TYPE, eAttachment.getType());
        return values;
    }

    public long create(EAttachment eAttachment) {
        // Returns the new row id; insertOrThrow raises SQLException instead of returning -1 on
        // failure.
        return database.insertOrThrow(DATABASE_TABLE, null, createContentValues(eAttachment));
    }

    public boolean update(long id, EAttachment eAttachment) {
        // True when at least one row matched the id.
        return database.update(DATABASE_TABLE, createContentValues(eAttachment), ID + "=" + id, null) > 0;
    }

    public boolean delete(long id) {
        return database.delete(DATABASE_TABLE, ID + "=" + id, null) > 0;
    }

    /**
     * Loads every row and then deletes them one at a time by id, with one delete statement per
     * row.
     */
    public void deleteAllItems() {
        ArrayList<EAttachment> items = getItems();
        for (EAttachment item : items) {
            delete(item.getId());
        }
    }

    public ArrayList<EAttachment> getFromIdElement(int id_travel, int id_post) {
        StringBuilder condizione = new StringBuilder();
        // A nonzero travel id takes precedence. For example (3, 9) gives "id_travel=3", while (0,
        // 9) gives "id_post=9". With both 0 the clause is "id_post=0".
        if (id_travel != 0)
            condizione.append(ID_TRAVEL + '=' + id_travel);
        else
            condizione.append(ID_POST + '=' + id_post);
        Cursor cursor = database.query(DATABASE_TABLE, columns_query, condizione.toString(),
                null, null, null, null);
        return queryFilters(cursor);
    }

    public EAttachment getRandomPhoto(int id_travel, int id_post) {
        StringBuilder condizione = new StringBuilder();
        if (id_travel != 0)
            condizione.append(ID_TRAVEL + '=' + id_travel);
        else
            condizione.append(ID_POST + '=' + id_post);
        Cursor cursor = database.query(DATABASE_TABLE, columns_query, condizione.toString(),
                null, null, null, null);
        ArrayList<EAttachment> items = queryFilters(cursor);
        ArrayList<EAttachment> items_photo = new ArrayList<>();
        for(EAttachment item : items) {
            // Only rows with a path that Images.checkImageFile accepts are candidates.
            if(item != null && item.getPath() != null) {
                if(Images.checkImageFile(item.getPath()))
                    items_photo.add(item);
            }
        }
        Random r = new Random();
        // Picks one candidate uniformly at random. Returns null when no attachment for the element
        // passes the image check.
        if(items_photo.size() > 0)
            return items_photo.get(r.nextInt(items_photo.size()));
        return null;
    }

    public ArrayList<EAttachment> getItems() {
        Cursor cursor = database.query(DATABASE_TABLE, columns_query, null,
                null, null, null, null);
        return queryFilters(cursor);
    }

    /**
     * Returns an empty list for a null or empty cursor, and closes the cursor in either non-null
     * case.
     */
    public ArrayList<EAttachment> queryFilters(Cursor cursor) {
        ArrayList<EAttachment> items = new ArrayList();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                cursor.moveToFirst();
                do {
                    items.add(new EAttachment(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2),
                            cursor.getString(3), cursor.getInt(4)));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return items;
    }

    /**
     * Builds only the first row, or returns null when there is none.
     */
    private EAttachment queryFilter(Cursor cursor) {
        EAttachment item = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                cursor.moveToFirst();
                item = new EAttachment(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2),
                        cursor.getString(3), cursor.getInt(4));
            }
            cursor.close();
        }
        return item;
    }
}
