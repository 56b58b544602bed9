/*
 * Reads and writes rows of the shared_content table, each tying a local travel or post id to a
 * remote content uid and a user. Both read paths first turn the cursor into entities with
 * queryFilters, then fill in each entity's post and travel from the MPost and MTravel given to the
 * constructor. Those helpers must therefore be usable for as long as this object is. The
 * constructor opens the shared writable database straight away.
 */
package it.galvedex.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import it.galvedex.entity.EContenutoSherato;

import java.util.ArrayList;

/**
 * Data access for shared_content; each row also gets its linked post and travel loaded through the
 * MPost and MTravel passed in, carrying the row's uid_content as their remote key.
 */
public class MContenutoSherato {

    public static final String DATABASE_TABLE = "shared_content";
    public static final String ID = "id";
    public static final String ID_TRAVEL = "id_travel";
    public static final String ID_POST = "id_post";
    public static final String UID_CONTENT = "uid_content";
    public static final String UID_USER = "uid_user";
    public static final String DATETIME = "datetime";
    public static final String SHARE_USER = "share_user";

    /**
     * Its order fixes the indexes read in queryFilters and queryFilter: 0 id, 1 id_travel, 2
     * id_post, 3 uid_content, 4 uid_user, 5 datetime, 6 share_user.
     */
    private final String[] columns_query = new String[]{ID, ID_TRAVEL, ID_POST, UID_CONTENT, UID_USER, DATETIME, SHARE_USER};

    private Context context;

    private static final String LOG_TAG = "MContenutoSherato";
    private SQLiteDatabase database;
    private DatabaseHelper dbHelper;
    private MTravel mTravel;
    private MPost mPost;

    public MContenutoSherato(Context context, MTravel mTravel, MPost mPost) {
        this.context = context;
        this.mTravel = mTravel;
        this.mPost = mPost;
        open();
    }

    private MContenutoSherato open() throws SQLException {
        dbHelper = DatabaseHelper.getInstance(this.context);
        database = dbHelper.getWritableDatabase();
        return this;
    }

    /**
     * Closes the singleton helper's database, shared with every other model class, not just this
     * object's handle.
     */
    public void close() {
        dbHelper.close();
    }

    /**
     * The id is left out, so SQLite assigns it on insert and update keeps the existing one.
     */
    private ContentValues createContentValues(EContenutoSherato sharedContent) {
        ContentValues values = new ContentValues();
        values.put(ID_TRAVEL, sharedContent.getId_travel());
        values.put(ID_POST, sharedContent.getId_post());
        values.put(UID_CONTENT, sharedContent.getUid_content());
        values.put(UID_USER, sharedContent.getUid_user());
        values.put(DATETIME, sharedContent.getDatetime());
        values.put(SHARE_USER, sharedContent.getShare_user());
        return values;
    }

    public long create(EContenutoSherato sharedContent) {
        // Returns the new row id; insertOrThrow raises SQLException instead of returning -1 on
        // failure.
        return database.insertOrThrow(DATABASE_TABLE, null, createContentValues(sharedContent));
    }

    public boolean update(long id, EContenutoSherato sharedContent) {
        // True when at least one row matched the id.
        return database.update(DATABASE_TABLE, createContentValues(sharedContent), ID + "=" + id, null) > 0;
    }

    public boolean delete(long id) {
        return database.delete(DATABASE_TABLE, ID + "=" + id, null) > 0;
    }

    /**
     * Goes through getItems, so every row's post and travel are loaded before any row is deleted.
     */
    public void deleteAllItems() {
        ArrayList<EContenutoSherato> items = getItems();
        for (EContenutoSherato item : items) {
            delete(item.getId());
        }
    }

    public ArrayList<EContenutoSherato> getFromIdElement(int id_travel, int id_post) {
        StringBuilder condizione = new StringBuilder();
        // The travel id wins when nonzero. For example (5, 2) filters on id_travel=5 and ignores
        // the post id.
        if (id_travel != 0)
            condizione.append(ID_TRAVEL + '=' + id_travel);
        else
            condizione.append(ID_POST + '=' + id_post);
        Cursor cursor = database.query(DATABASE_TABLE, columns_query, condizione.toString(),
                null, null, null, null);
        ArrayList<EContenutoSherato> items = queryFilters(cursor);
        for (EContenutoSherato item : items) {
            // Zero means no linked post. A row with both ids nonzero gets both its post and its
            // travel loaded.
            if (item.getId_post() != 0) {
                System.out.println("item.getId_post(): " +item.getId_post());
                item.setePost(mPost.getFromId(item.getId_post()));
                // Done only when MPost found the post; otherwise ePost stays null and the uid is
                // not applied.
                if (item.getePost() != null) item.getePost().setUid(item.getUid_content());
            }
            if (item.getId_travel() != 0) {
                item.seteTravel(mTravel.getFromId(item.getId_travel()));
                if (item.geteTravel() != null) item.geteTravel().setUid(item.getUid_content());
            }
        }
        return items;
    }

    /**
     * Same loading as getFromIdElement, but for every row and with no filter.
     */
    public ArrayList<EContenutoSherato> getItems() {
        Cursor cursor = database.query(DATABASE_TABLE, columns_query, null,
                null, null, null, null);
        ArrayList<EContenutoSherato> items = queryFilters(cursor);
        for (EContenutoSherato item : items) {
            if (item.getId_post() != 0) {
                item.setePost(mPost.getFromId(item.getId_post()));
                if (item.getePost() != null) item.getePost().setUid(item.getUid_content());
            }
            if (item.getId_travel() != 0) {
                item.seteTravel(mTravel.getFromId(item.getId_travel()));
                if (item.geteTravel() != null) item.geteTravel().setUid(item.getUid_content());
            }
        }
        return items;
    }

    /**
     * Returns an empty list for a null or empty cursor, and closes the cursor in either non-null
     * case. All three id columns are read as longs.
     */
    public ArrayList<EContenutoSherato> queryFilters(Cursor cursor) {
        ArrayList<EContenutoSherato> items = new ArrayList();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                cursor.moveToFirst();
                do {
                    items.add(new EContenutoSherato(cursor.getLong(0), cursor.getLong(1), cursor.getLong(2),
                            cursor.getString(3), cursor.getString(4), cursor.getLong(5), cursor.getString(6)));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return items;
    }

    /**
     * Builds only the first row without loading its post or travel, or returns null when there is
     * none.
     */
    private EContenutoSherato queryFilter(Cursor cursor) {
        EContenutoSherato item = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                cursor.moveToFirst();
                item = new EContenutoSherato(cursor.getLong(0), cursor.getLong(1), cursor.getLong(2),
                        cursor.getString(3), cursor.getString(4), cursor.getLong(5), cursor.getString(6));
            }
            cursor.close();
        }
        return item;
    }
}
