/*
 * Stores visited locations in one SQLite table, History. Each row holds a name, date and time
 * text, coordinates, and three integer flags for bookmark, home and work. addLocationName inserts
 * rows, the update methods set one flag by row id, and the delete methods remove rows by name or
 * id. The list methods read all rows, or only those whose flag equals 1, into LocationHistoryModel
 * objects. Write methods close the database after each call, while read methods close only their
 * cursor, and getWritableDatabase reopens the database on the next call.
 */
package com.almefen.gps.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.LinkedList;
import java.util.List;

public class MySQLiteHelper extends SQLiteOpenHelper {


    /**
     * Raising this number runs onUpgrade, which drops and recreates History, so every stored
     * location is lost on that update.
     */
    private static final int DATABASE_VERSION = 5;
    private static final String DATABASE_NAME = "locationHistory";
    private static final String TABLE_HISTORY = "History";
    private static final String KEY_ID = "id";
    private static final String KEY_LOC_NAME = "locationName";
    private static final String KEY_DATE_TIME = "dateTime";
    private static final String KEY_DATE = "Date";
    private static final String KEY_TIME = "Time";
    private static final String KEY_IS_BOOKMARKED = "bookmark";
    private static final String KEY_IS_HOME_LOCATION = "home";
    private static final String KEY_IS_WORK_LOCATION = "work";
    private static final String KEY_LATITUDE = "lati";
    private static final String KEY_LONGITUDE = "longi";

    private static final String[] COLUMNS = {KEY_ID, KEY_LOC_NAME,
            KEY_DATE_TIME, KEY_IS_BOOKMARKED, KEY_IS_HOME_LOCATION, KEY_IS_WORK_LOCATION, KEY_LATITUDE, KEY_LONGITUDE};


    public MySQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);


    }


    /**
     * Column order here matters: the list methods read id, locationName, dateTime and the three
     * flags by positions 0 to 5, so adding a column before them would shift those reads.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        //CREATE HISTORY TABLE

        String CREATE_HISTORY_TABLE = "CREATE TABLE History( " +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " + "locationName TEXT, " +
                "dateTime TEXT , bookmark INTEGER DEFAULT 0,home INTEGER DEFAULT 0, work INTEGER DEFAULT 0  ," +
                "Date TEXT , Time TEXT ," +
                "lati DOUBLE DEFAULT 0 ,longi DOUBLE DEFAULT 0 )";

        sqLiteDatabase.execSQL(CREATE_HISTORY_TABLE);
    }

    /**
     * Ignores both version numbers and rebuilds the table empty, whatever version is being
     * upgraded from.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS History");
        this.onCreate(sqLiteDatabase);
    }

    /**
     * Inserts one row with no id value, so SQLite assigns the id through AUTOINCREMENT. Both the
     * dateTime text and the separate Date and Time texts are stored, and getHistory sorts on the
     * Date and Time columns.
     */
    public void addLocationName(LocationHistoryModel locationHistoryModel) {

        Log.e("addLocation", "" + locationHistoryModel.toString());

        // 1. get reference to writable DB
        SQLiteDatabase db = this.getWritableDatabase();

        // 2. create ContentValues to add key "column"/value
        ContentValues values = new ContentValues();
        values.put(KEY_LOC_NAME, locationHistoryModel.getLocationName()); // get location name
        values.put(KEY_DATE_TIME, locationHistoryModel.getDateTime()); // get location date time
        values.put(KEY_IS_BOOKMARKED, locationHistoryModel.isBookMarked());//if the location is bookmarked or not
        values.put(KEY_IS_HOME_LOCATION, locationHistoryModel.getIsAddedToHome());//if the location is home location or not
        values.put(KEY_IS_WORK_LOCATION, locationHistoryModel.getIsAddedToWork());//if the location is work location or not

        values.put(KEY_DATE, locationHistoryModel.getDate()); // get current date
        values.put(KEY_TIME, locationHistoryModel.getTime()); // get current time


        values.put(KEY_LATITUDE, locationHistoryModel.getLatitude()); // get current latitude
        values.put(KEY_LONGITUDE, locationHistoryModel.getLongitude()); // get current longitude
//        3. insert
        db.insert(TABLE_HISTORY, // table
                null, //nullColumnHack
                values); // key/value -> keys = column names/ values = column values

        // 4. close
        db.close();
    }


    /**
     * Returns every row, newest first by the Date text and then the Time text. The sort is
     * textual, so it is chronological only when the stored strings sort that way, as
     * year-month-day dates and 24-hour times do. An empty table gives an empty list.
     */
    public List<LocationHistoryModel> getHistory() {
        List<LocationHistoryModel> locationList = new LinkedList<LocationHistoryModel>();

        SQLiteDatabase db = this.getWritableDatabase();

        // 1. build the query
        String query = "SELECT  * FROM History ORDER BY Date DESC, Time DESC ";

        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                // 2. build location object
                LocationHistoryModel model = new LocationHistoryModel(Integer.parseInt(cursor.getString(0)),
                        cursor.getString(1), cursor.getString(2),
                        cursor.getInt(3), cursor.getInt(4),
                        cursor.getInt(5), cursor.getDouble(cursor.getColumnIndex(KEY_LATITUDE)),
                        cursor.getDouble(cursor.getColumnIndex(KEY_LONGITUDE)));

                // 3. add to Location list
                locationList.add(model);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return locationList;
    }

    /**
     * Returns only rows whose bookmark value is exactly 1, with no ORDER BY; a row given any other
     * value by updateFavourite is left out.
     */
    public List<LocationHistoryModel> getBookedMarkedList() {
        List<LocationHistoryModel> locationList = new LinkedList<LocationHistoryModel>();

        SQLiteDatabase db = this.getWritableDatabase();

        // 1. build the query
        String query = "SELECT  * FROM History WHERE bookmark = 1";

        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                // 2. build location object
                LocationHistoryModel model = new LocationHistoryModel(Integer.parseInt(cursor.getString(0)),
                        cursor.getString(1), cursor.getString(2),
                        cursor.getInt(3), cursor.getInt(4),
                        cursor.getInt(5), cursor.getDouble(cursor.getColumnIndex(KEY_LATITUDE)),
                        cursor.getDouble(cursor.getColumnIndex(KEY_LONGITUDE)));

                // 3. add to Location list
                locationList.add(model);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return locationList;
    }

    /**
     * Same as getBookedMarkedList, but filters on home = 1.
     */
    public List<LocationHistoryModel> getHomeList() {
        List<LocationHistoryModel> homeList = new LinkedList<LocationHistoryModel>();

        SQLiteDatabase db = this.getWritableDatabase();

        // 1. build the query
        String query = "SELECT  * FROM History WHERE home = 1";

        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                // 2. build location object
                LocationHistoryModel model = new LocationHistoryModel(Integer.parseInt(cursor.getString(0)),
                        cursor.getString(1), cursor.getString(2),
                        cursor.getInt(3), cursor.getInt(4),
                        cursor.getInt(5), cursor.getDouble(cursor.getColumnIndex(KEY_LATITUDE)),
                        cursor.getDouble(cursor.getColumnIndex(KEY_LONGITUDE)));

                // 3. add to Location list
                homeList.add(model);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return homeList;
    }

    /**
     * Same as getBookedMarkedList, but filters on work = 1.
     */
    public List<LocationHistoryModel> getWorkList() {
        List<LocationHistoryModel> workList = new LinkedList<LocationHistoryModel>();

        SQLiteDatabase db = this.getWritableDatabase();

        // 1. build the query
        String query = "SELECT  * FROM History WHERE work = 1";

        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                // 2. build location object
                LocationHistoryModel model = new LocationHistoryModel(Integer.parseInt(cursor.getString(0)),
                        cursor.getString(1), cursor.getString(2),
                        cursor.getInt(3), cursor.getInt(4),
                        cursor.getInt(5), cursor.getDouble(cursor.getColumnIndex(KEY_LATITUDE)),
                        cursor.getDouble(cursor.getColumnIndex(KEY_LONGITUDE)));

                // 3. add to Location list
                workList.add(model);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return workList;
    }

    /**
     * Writes bModified into the bookmark column of the row with this id: 1 makes the row appear in
     * getBookedMarkedList, and 0 removes it from that list. An unknown id changes no rows and
     * raises no error.
     */
    public void updateFavourite(int id, int bModified) {

        // 1. get reference to writable DB
        SQLiteDatabase db = this.getWritableDatabase();

        // 2. create ContentValues to add key "column"/value
        ContentValues values = new ContentValues();
        values.put(KEY_IS_BOOKMARKED, bModified);

        // 3. updating row
        db.update(TABLE_HISTORY, //table
                values, // column/value
                KEY_ID + " = ?", // selections
                new String[]{"" + id});

        db.close();

    }

    /**
     * Sets the home flag of one row by id, and only the value 1 makes the row show in getHomeList.
     * Several rows can hold home = 1 at once, since nothing here clears the others.
     */
    public void updateHomeLocation(int id, int bModified) {
        // 1. get reference to writable DB
        SQLiteDatabase db = this.getWritableDatabase();

        // 2. create ContentValues to add key "column"/value
        ContentValues values = new ContentValues();
        values.put(KEY_IS_HOME_LOCATION, bModified);

        db.update(TABLE_HISTORY, values, KEY_ID + " = ?", new String[]{"" + id});

        // 4. close
        db.close();
    }

    /**
     * Sets the work flag of one row by id; as with home, other rows keep their own work values.
     */
    public void updateWorkLocation(int id, int bModified) {
        // 1. get reference to writable DB
        SQLiteDatabase db = this.getWritableDatabase();

        // 2. create ContentValues to add key "column"/value
        ContentValues values = new ContentValues();
        values.put(KEY_IS_WORK_LOCATION, bModified);

        db.update(TABLE_HISTORY, values, KEY_ID + " = ?", new String[]{"" + id});

        // 4. close
        db.close();
    }

    /**
     * Deletes every row whose locationName exactly equals title, so repeated entries for the same
     * place all go at once; deleteItemFromHistoryById removes a single row.
     */
    public void deleteItemFromHistory(String title) {

        // 1. get reference to writable DB
        SQLiteDatabase db = this.getWritableDatabase();

        db.delete(TABLE_HISTORY, KEY_LOC_NAME + " = ?", new String[]{"" + title});

        // 3. close
        db.close();

    }

    /**
     * Removes at most one row, since id is the primary key.
     */
    public void deleteItemFromHistoryById(int id) {
        // 1. get reference to writable DB
        SQLiteDatabase db = this.getWritableDatabase();

        db.delete(TABLE_HISTORY, KEY_ID + " = ?", new String[]{"" + id});

        // 3. close
        db.close();

    }
}
