/*
 * Stores and reads travels in the travels table and links them to their posts and attachments.
 * Like MPost, it opens a writable database from DatabaseHelper in the constructor and turns query
 * cursors into ETravel objects by column position. getItems fills each travel with its posts,
 * sorted by date ascending, through the MPost passed in and with its attachments through
 * MAttachment, while delete can remove a travel's posts through the same MPost. getStringItems
 * yields travel names preceded by a no-travel entry.
 */
package it.galvedex.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import it.galvedex.R;
import it.galvedex.entity.EPost;
import it.galvedex.entity.ETravel;

import java.util.ArrayList;

public class MTravel {
    private final static String LOG_TAG = "MTravel";
    public static final String DATABASE_TABLE = "travels";
    public static final String ID = "id";
    public static final String NAME = "name";
    public static final String DATE_FROM = "date_from";
    public static final String DATE_TO = "date_to";
    public static final String COLOR = "color";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    public static final String SHARE_USER = "share_user";
    public static final String RECEIVER_USER = "receiver_user";
    public static final String SHARE_DATETIME = "share_datetime";
    public static final String CITY = "city";
    
    /**
     * queryFilters and queryFilter read these by position, so the order here must match their
     * getInt, getString, getLong and getDouble calls.
     */
    private final String[] columns_query = new String[] {ID, NAME, DATE_FROM, DATE_TO, COLOR, LATITUDE, LONGITUDE, SHARE_USER, RECEIVER_USER, SHARE_DATETIME, CITY };
    
    private DatabaseHelper dbHelper;
    private SQLiteDatabase database;

    private Context context;
    private MPost mPost;
    private MAttachment mAttachment;
    
    /**
     * Both models are kept for cross-table work: mPost for the posts of a travel, mAttachment for
     * its attachments.
     */
    public MTravel(Context context, MPost mPost, MAttachment mAttachment){
        this.context = context;
        this.mPost = mPost;
        this.mAttachment = mAttachment;
        open();
    }
    
    private MTravel open() throws SQLException {
        dbHelper = DatabaseHelper.getInstance(context);
        database = dbHelper.getWritableDatabase();
        return this;
    }
 
    public void close() {
        dbHelper.close();
    }

    /**
     * ID is omitted so the database assigns it on insert and update keeps the existing key; all
     * other columns are overwritten.
     */
    private ContentValues createContentValues(ETravel eTravel) {
        ContentValues values = new ContentValues();
            values.put(NAME, eTravel.getName());
            values.put(DATE_FROM, eTravel.getDate_from());
            values.put(DATE_TO, eTravel.getDate_to());
            values.put(COLOR, eTravel.getColor());
            values.put(LATITUDE, eTravel.getLatitude());
            values.put(LONGITUDE, eTravel.getLongitude());
            values.put(SHARE_USER, eTravel.getShare_user());
            values.put(RECEIVER_USER, eTravel.getReceiver_user());
            values.put(SHARE_DATETIME, eTravel.getShare_datetime());
            values.put(CITY, eTravel.getCity());
        return values;
    }
    
    /**
     * Returns the new row id; insertOrThrow throws SQLException if the insert fails.
     */
    public long create(ETravel eTravel) {
        return database.insertOrThrow(DATABASE_TABLE, null, createContentValues(eTravel));
    }
    
    public boolean update(long id, ETravel eTravel) {
        return database.update(DATABASE_TABLE, createContentValues(eTravel), ID + "=" + id, null) > 0;
    }
    
    /**
     * Posts are removed only when the travel row existed and deletePost is true; otherwise they
     * keep their id_travel unchanged. idItem must be positive, since getFromDate ignores the
     * travel filter for non-positive ids and would return every post.
     */
    public boolean delete(long idItem, boolean deletePost) {
        boolean delete = database.delete(DATABASE_TABLE, ID + "=" + idItem, null) > 0;
        if(delete && deletePost){
            //cancello tutti i post
            ArrayList<EPost> posts = mPost.getFromDate(idItem, 0, 0, 0);
            for(EPost ePost:posts){
                mPost.delete(ePost.getId());
            }
        }
        return delete;
    }

    public ETravel getFromId(long id){
        Cursor cursor = database.query(DATABASE_TABLE, columns_query, ID+"='"+id+"'", null, null, null, null);
        return queryFilter(cursor);
    }
    
    /**
     * The name is passed as a bound argument, so no quoting is needed; returns the first matching
     * travel or null.
     */
    public ETravel getByName(String name){
        Cursor cursor = database.query(DATABASE_TABLE, columns_query, NAME+"=?", new String[] { String.valueOf(name) }, null, null, null);
        return queryFilter(cursor);
    }
    
    /**
     * A positive today keeps only travels whose range contains it, bounds included: today=500
     * matches date_from=400, date_to=600, while 0 returns all travels. Each result then gets its
     * posts in ascending date order and its attachments, two extra queries per travel.
     */
    public ArrayList<ETravel> getItems(long today, int order) {
        String where = "";
        where += (today>0)?DATE_FROM+"<="+today+" AND "+DATE_TO+">="+today:"";
        
        Cursor cursor = database.query(DATABASE_TABLE, columns_query, where, null, null, null, (order>0)?(DATE_FROM + " " + ((order==1)?"ASC":"DESC")):null);
        ArrayList<ETravel> arrayList = queryFilters(cursor);
        for(ETravel eTravel:arrayList){
            //aggiungo il post
            eTravel.setePostArrayList(mPost.getFromDate(eTravel.getId(), 0, 0, 1));
            eTravel.seteAttachments(mAttachment.getFromIdElement(eTravel.getId(), 0));
        }
        return arrayList;
    }
    
    /**
     * Same date filter as getItems plus a name match with quotes doubled; word must not be null,
     * and the results carry no posts or attachments.
     */
    public ArrayList<ETravel> findItems(long today, String word, int order) {
        String where = "";
        word = word.replaceAll("'", "''");
        where += NAME+" LIKE '%" + word + "%'";
        where += (today>0)?" AND ":"";
        where += (today>0)?DATE_FROM+"<="+today+" AND "+DATE_TO+">="+today:"";
              
        Cursor cursor = database.query(DATABASE_TABLE, columns_query, where, null, null, null, (order>0)?(DATE_FROM + " " + ((order==1)?"ASC":"DESC")):null);
        return queryFilters(cursor);
    }

    /**
     * Names follow the database's default row order, with the no_travel string inserted at
     * position 0, so index i above 0 refers to the travel at i-1 of that unsorted query.
     */
    public String[] getStringItems(){
        Cursor cursor = database.query(DATABASE_TABLE, columns_query, null, null, null, null, null);
        ArrayList<ETravel> arrayList = queryFilters(cursor);
        ArrayList<String> arrayListString = new ArrayList<String>();
        for (ETravel eTravel : arrayList) {
            arrayListString.add(eTravel.getName());
        }
        arrayListString.add(0, context.getString(R.string.no_travel));
        return arrayListString.toArray(new String[arrayListString.size()]);
    }
    
    /**
     * Returns an empty list for a null or empty cursor and closes the cursor after reading.
     */
    public ArrayList<ETravel> queryFilters(Cursor cursor) {
        ArrayList<ETravel> filters = new ArrayList<ETravel>();
        ETravel filter = null;
        if (cursor != null) {
          if (cursor.moveToFirst()) {
            cursor.moveToFirst();
            do {
                filter = new ETravel(cursor.getInt(0),
                        cursor.getString(1),
                        cursor.getLong(2),
                        cursor.getLong(3),
                        cursor.getString(4),
                        cursor.getDouble(5),
                        cursor.getDouble(6),
                        cursor.getString(7),
                        cursor.getString(8),
                        cursor.getLong(9),
                        cursor.getString(10));
                filters.add(filter);
            } while (cursor.moveToNext());
          }
          cursor.close();
        }
        return filters;
    }
    
    /**
     * Only the first row is used; null means no match.
     */
    private ETravel queryFilter(Cursor cursor) {
        ETravel filter = null;
        if (cursor != null) {
          if (cursor.moveToFirst()) {
            cursor.moveToFirst();
              filter = new ETravel(cursor.getInt(0),
                      cursor.getString(1),
                      cursor.getLong(2),
                      cursor.getLong(3),
                      cursor.getString(4),
                      cursor.getDouble(5),
                      cursor.getDouble(6),
                      cursor.getString(7),
                      cursor.getString(8),
                      cursor.getLong(9),
                      cursor.getString(10));
          }
          cursor.close();
        }
        return filter;
    }
}
