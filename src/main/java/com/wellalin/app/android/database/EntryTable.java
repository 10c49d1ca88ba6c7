/*
 * Defines the entry table, which stores a JSON text for each entry URL, along with its columns,
 * content URI and the SQL to create and upgrade it. The database helper runs createTable on a new
 * database and upgrade on a version change.
 */
package com.wellalin.app.android.database;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

public class EntryTable {
    //table name
    public static final String TABLE = "entrytable";
    //column
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_ENTRY_URL = "entry_url";
    public static final String COLUMN_JSON = "JSON";

    public static final Uri entriesUri = Uri.parse("content://com.wellalin.app.android/entries");

    //create table
    public static void createTable(SQLiteDatabase database) {
        // Both data columns are required, so a row without a URL or without JSON is refused at
        // insert.
        String sql = "create table "
                + TABLE + " ("
                + COLUMN_ID + " integer primary key autoincrement, "
                + COLUMN_ENTRY_URL + " text not null, "
                + COLUMN_JSON + " text not null );";

        database.execSQL(sql);
    }

    public static void upgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Old versions 0 and 2 drop the table, so moving from 2 to the helper's version 3 empties
        // all stored entries, while version 1 keeps them.
        switch (oldVersion) {
            case 0:
                dropAndRecreate(database, oldVersion, newVersion);
                break;
            case 1:
                break;
            case 2:
                dropAndRecreate(database, oldVersion, newVersion);
                break;
            default:
                break;
        }
    }

    private static void dropAndRecreate(SQLiteDatabase database, int oldVersion, int newVersion) {
        //upgrade rss entry
        Log.w(EntryTable.class.getName(), "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
        database.execSQL("DROP TABLE IF EXISTS " + TABLE);
        EntryTable.createTable(database);
    }
}
