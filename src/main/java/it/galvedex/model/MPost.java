/*
 * Stores and reads travel posts in the posts table of the app's SQLite database, converting
 * between EPost objects and rows. The constructor opens a writable database from DatabaseHelper,
 * so methods can run right after construction until close is called. Writes go through
 * createContentValues, while reads build a selection, run a query over columns_query and turn the
 * cursor into EPost objects with queryFilters or queryFilter. getFromDate also attaches each
 * post's attachments through the MAttachment passed in, and getNotificationPost matches posts
 * against reminder offsets before their date_time.
 */
package it.galvedex.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import it.galvedex.entity.EPost;

import java.util.ArrayList;
import java.util.HashMap;

public class MPost {
    private final static String LOG_TAG = "MPost";
    public static final String DATABASE_TABLE = "posts";
    public static final String ID = "id";
    public static final String ID_TRAVEL = "id_travel";
    public static final String TITLE = "title";
    public static final String NOTE = "note";
    public static final String ADDRESS = "address";
    public static final String CITY = "city";
    public static final String ATTACHMENT = "attachment";
    public static final String COLOR = "color";
    public static final String DATE_TIME = "date_time";
    public static final String NOTIFICATIONS_AT = "notifications_at";
    public static final String NOTIFICATION_NUMBER = "notification_number";
    public static final String SHARE_USER = "share_user";
    public static final String RECEIVER_USER = "receiver_user";
    public static final String SHARE_DATETIME = "share_datetime";
    
    /**
     * Column order is fixed because queryFilters and queryFilter read values by position, so index
     * 7 must stay DATE_TIME and index 10 CITY; reordering or adding a column here requires
     * changing both readers.
     */
    private final String[] columns_query = new String[] 
         { ID, ID_TRAVEL, TITLE, NOTE, ADDRESS, ATTACHMENT, COLOR, DATE_TIME, NOTIFICATIONS_AT, NOTIFICATION_NUMBER, CITY, SHARE_USER, RECEIVER_USER, SHARE_DATETIME };
    
    private DatabaseHelper dbHelper;
    private SQLiteDatabase database;

    private Context context;
    private MAttachment mAttachment;
    
    /**
     * The MAttachment is kept to load attachments in getFromDate; the database is opened
     * immediately, so a constructed instance is ready for queries.
     */
    public MPost(Context context, MAttachment mAttachment){
        this.context = context;
        this.mAttachment = mAttachment;
        open();
    }
    
    private MPost open() throws SQLException {
        dbHelper = DatabaseHelper.getInstance(context);
        database = dbHelper.getWritableDatabase();
        return this;
    }
 
    /**
     * Closes the helper obtained in open; the database field keeps its reference, so later calls
     * on this object use a closed database.
     */
    public void close() {
        dbHelper.close();
    }

    /**
     * ID is left out so inserts get a key from the database and updates never change a row's key.
     * Every other column is written, so update replaces all stored fields with the values of
     * ePost, nulls included.
     */
    private ContentValues createContentValues(EPost ePost) {
        ContentValues values = new ContentValues();
            values.put(ID_TRAVEL, ePost.getId_travel());
            values.put(TITLE, ePost.getTitle());
            values.put(NOTE, ePost.getNote());
            values.put(ADDRESS, ePost.getAddress());
            values.put(CITY, ePost.getCity());
            values.put(ATTACHMENT, ePost.getAttachment());
            values.put(COLOR, ePost.getColor());
            values.put(DATE_TIME, ePost.getDate_time());
            values.put(NOTIFICATIONS_AT, ePost.getNotifications_at());
            values.put(NOTIFICATION_NUMBER, ePost.getNotification_number());
            values.put(SHARE_USER, ePost.getShare_user());
            values.put(RECEIVER_USER, ePost.getReceiver_user());
            values.put(SHARE_DATETIME, ePost.getShare_datetime());
        return values;
    }
    
    /**
     * Returns the new row id; insertOrThrow throws SQLException instead of returning -1 when the
     * insert fails.
     */
    public long create(EPost ePost) {
        return database.insertOrThrow(DATABASE_TABLE, null, createContentValues(ePost));
    }
    
    /**
     * True when at least one row with this id was changed; an id with no row gives false.
     */
    public boolean update(long id, EPost ePost) {
        return database.update(DATABASE_TABLE, createContentValues(ePost), ID + "=" + id, null) > 0;
    }
    
    /**
     * Writes only the color column, leaving every other field as stored.
     */
    public boolean updateColor(long id, String color){
        ContentValues values = new ContentValues();
        values.put(COLOR, color);
        return database.update(DATABASE_TABLE, values, ID + "=" + id, null) > 0;
    }
    
    /**
     * Writes only notification_number; returns false when no row has this id.
     */
    public boolean setNotification_number(long id, int value){
        ContentValues values = new ContentValues();
        values.put(NOTIFICATION_NUMBER, value);
        return database.update(DATABASE_TABLE, values, ID + "=" + id, null) > 0;
    }
    
    public boolean delete(long idItem) {
        return database.delete(DATABASE_TABLE, ID + "=" + idItem, null) > 0;
    }
    
    /**
     * Loads every post first and then deletes them one at a time by id, so each deletion is a
     * separate statement.
     */
    public void deleteAllItems(){
        ArrayList<EPost> arrayList = getItems();
        for (EPost ePost : arrayList) {
            delete(ePost.getId());
        }
    }
    
    /**
     * Returns null when no row has this id.
     */
    public EPost getFromId(long id){
        Cursor cursor = database.query(DATABASE_TABLE, columns_query, ID + "='" + id+ "'", null, null, null, null);
        return queryFilter(cursor);
    }

    public ArrayList<EPost> getItems() {
        Cursor cursor = database.query(DATABASE_TABLE, columns_query, null, null, null, null, null);
        return queryFilters(cursor);
    }
      
    /**
     * word must not be null. Single quotes are doubled so the text stays inside the LIKE literals.
     * Date bounds are added only when positive, so 0 means unbounded: dateFrom=100 and dateTo=0
     * give (title LIKE '%x%' OR note LIKE '%x%' OR address LIKE '%x%') AND date_time>=100. order 0
     * leaves row order to the database, 1 sorts by date_time ascending and any other positive
     * value descending. Attachments are not loaded here.
     */
    public ArrayList<EPost> findItems(long dateFrom, long dateTo, String word, int order) {
        String where = "";
        word = word.replaceAll("'", "''");
        where += "("+TITLE+" LIKE '%" + word + "%' OR "+NOTE+" LIKE '%" + word + "%' OR "+ADDRESS+" LIKE '%" + word + "%')";
        where += (dateFrom>0 || dateTo>0)?" AND ":"";
        where += (dateFrom>0)?DATE_TIME+">="+dateFrom:"";
        where += (dateFrom>0 && dateTo>0)?" AND ":"";
        where += (dateTo>0)?DATE_TIME+"<="+dateTo:"";
              
        Cursor cursor = database.query(DATABASE_TABLE, columns_query, where, null, null, null, (order>0)?(DATE_TIME + " " + ((order==1)?"ASC":"DESC")):null);
        return queryFilters(cursor);
    }

    /**
     * Detaches each post of the given travel by setting id_travel to 0 and giving it the passed
     * color. The posts come from getFromDate, which drops the travel filter when idTravel is not
     * positive, so such an id would change every post.
     */
    public void updateDeletedTravel(long idTravel, String color) {
        ArrayList<EPost> arrayList = getFromDate(idTravel, 0, 0, 0);
        for (EPost ePost : arrayList) {
            ePost.setColor(color);
            ContentValues values = new ContentValues();
            values.put(COLOR, ePost.getColor());
            values.put(ID_TRAVEL, 0);
            database.update(DATABASE_TABLE, values, ID + "=" + ePost.getId(), null);
        }
    }
    
    /**
     * Each filter is added only when its value is positive, and AND joins appear only between
     * present parts: idTravel=5, dateFrom=0, dateTo=200 yields id_travel=5 AND date_time<=200,
     * while all three at 0 yield an empty selection that returns every post. order follows the
     * same rules as in findItems.
     */
    public ArrayList<EPost> getFromDate(long idTravel, long dateFrom, long dateTo, int order) {
        String where = "";
        //id_travel
        where += (idTravel>0)?ID_TRAVEL+"="+idTravel:"";
        where += (idTravel>0 && (dateFrom>0 || dateTo>0))?" AND ":"";
        //date_time
        where += (dateFrom>0)?DATE_TIME+">="+dateFrom:"";
        where += (dateFrom>0 && dateTo>0)?" AND ":"";
        where += (dateTo>0)?DATE_TIME+"<="+dateTo:"";
        
        Cursor cursor = database.query(DATABASE_TABLE, columns_query, where, null, null, null, (order>0)?(DATE_TIME + " " + ((order==1)?"ASC":"DESC")):null);
        ArrayList<EPost> arrayList = queryFilters(cursor);
        for(EPost ePost:arrayList){
            // Attachments are looked up with the post id in the second argument and 0 in the
            // first, the reverse of how MTravel loads a travel's attachments.
            ePost.seteAttachments(mAttachment.getFromIdElement(0, ePost.getId()));
        }
        return arrayList;
    }
    
    /**
     * Maps each post with a reminder due exactly at dateCurrent to the number of its notification
     * codes that match. notifications_at is a comma-separated list of codes, each an offset before
     * date_time: 4 one day (86400000 ms), 3 three hours, 2 one hour, 1 half an hour, 0 the event
     * time itself. Comparison is exact equality, so dateCurrent must line up with the millisecond
     * values stored in date_time. Posts with no match are absent from the map.
     */
    public HashMap<EPost, Integer> getNotificationPost(long dateCurrent) {
        Cursor cursor = database.query(DATABASE_TABLE, columns_query, null, null, null, null, null);
        ArrayList<EPost> arrayList = queryFilters(cursor);
        HashMap<EPost, Integer> arrayInteger = new HashMap<EPost, Integer>();
        for (EPost ePost : arrayList) {
            // Null, empty and ",," lists are skipped; split keeps leading or inner empty entries,
            // which the inner check then ignores.
            if(ePost.getNotifications_at()!=null && !ePost.getNotifications_at().equals("") && !ePost.getNotifications_at().equals(","+",")) {
                String[] notificationsAt = ePost.getNotifications_at().split(",");
                System.out.println("currentDate: "+dateCurrent);
                System.out.println("item.getDate_time(): "+ePost.getDate_time());
                // Example: date_time 100000000 with codes "2,0" and dateCurrent 96400000 matches
                // only code 2 and stores a count of 1; a code listed twice is counted twice.
                for (int i = 0; i < notificationsAt.length; i++) {
                    if(!notificationsAt[i].equals("")){
                        // notification one day before
                        if(notificationsAt[i].equals("4") && dateCurrent == ePost.getDate_time()-86400000L)
                        {
                            System.out.println("4 ");
                            if(arrayInteger.containsKey(ePost))
                                arrayInteger.put(ePost, arrayInteger.get(ePost)+1);
                            else arrayInteger.put(ePost, 1);
                        }
                        // notification three hours before
                        if(notificationsAt[i].equals("3") && dateCurrent == ePost.getDate_time()-10800000L)
                        {
                            System.out.println("3 ");
                            if(arrayInteger.containsKey(ePost))
                                arrayInteger.put(ePost, arrayInteger.get(ePost)+1);
                            else arrayInteger.put(ePost, 1);
                        }
                        // notification one hour before
                        if(notificationsAt[i].equals("2") && dateCurrent == ePost.getDate_time()-3600000L)
                        {
                            System.out.println("2 ");
                            if(arrayInteger.containsKey(ePost))
                                arrayInteger.put(ePost, arrayInteger.get(ePost)+1);
                            else arrayInteger.put(ePost, 1);
                        }
                        // notification half an hour before
                        if(notificationsAt[i].equals("1") && dateCurrent == (ePost.getDate_time()-1800000L))
                        {
                            System.out.println("1 ");
                            if(arrayInteger.containsKey(ePost))
                                arrayInteger.put(ePost, arrayInteger.get(ePost)+1);
                            else arrayInteger.put(ePost, 1);
                        }
                        if(notificationsAt[i].equals("0") && dateCurrent == ePost.getDate_time())
                        {
                            System.out.println("0 ");
                            if(arrayInteger.containsKey(ePost))
                                arrayInteger.put(ePost, arrayInteger.get(ePost)+1);
                            else arrayInteger.put(ePost, 1);
                        }
                    }
                }
            }
        }
        return arrayInteger;
    }
    
    /**
     * Returns an empty list when the cursor is null or has no rows, and closes the cursor after
     * reading. Values are read by position in columns_query order, so the query passed in must
     * select that column list.
     */
    public ArrayList<EPost> queryFilters(Cursor cursor) {
        ArrayList<EPost> filters = new ArrayList<EPost>();
        EPost filter = null;
        if (cursor != null) {
          if (cursor.moveToFirst()) {
            cursor.moveToFirst();
            do {
                filter = new EPost(cursor.getInt(0),
                        cursor.getInt(1),
                        cursor.getString(2),
                        cursor.getString(3),
                        cursor.getString(4),
                        cursor.getString(5),
                        cursor.getString(6),
                        cursor.getLong(7),
                        cursor.getString(8),
                        cursor.getInt(9),
                        cursor.getString(10),
                        cursor.getString(11),
                        cursor.getString(12),
                        cursor.getLong(13));
                filters.add(filter);
            } while (cursor.moveToNext());
          }
          cursor.close();
        }
        return filters;
    }
    
    /**
     * Reads only the first row, returning null when the cursor is null or empty; the cursor is
     * closed after reading.
     */
    private EPost queryFilter(Cursor cursor) {
        EPost filter = null;
        if (cursor != null) {
          if (cursor.moveToFirst()) {
            cursor.moveToFirst();
            filter = new EPost(cursor.getInt(0),
                    cursor.getInt(1),
                    cursor.getString(2),
                    cursor.getString(3),
                    cursor.getString(4),
                    cursor.getString(5),
                    cursor.getString(6),
                    cursor.getLong(7),
                    cursor.getString(8),
                    cursor.getInt(9),
                    cursor.getString(10),
                    cursor.getString(11),
                    cursor.getString(12),
                    cursor.getLong(13));
          }
          cursor.close();
        }
        return filter;
    }
}
