/*
 * Holds the channel table's name, columns and content URI, with the SQL that creates the table and
 * the upgrade step the database helper runs for it. Upgrading from old version 0 drops and
 * rebuilds the table, which loses saved channels; other old versions keep the rows.
 */
package com.wellalin.app.android.database;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

public class ChannelTable {
    //table name
    public static final String TABLE = "channeltable";
    //column
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_NAMERSS = "namerss";
    public static final String COLUMN_LINKRSS = "linkrss";

    public static final Uri channelsUri = Uri.parse("content://com.wellalin.app.android/channels");

    //create table
    public static void createTable(SQLiteDatabase database) {
        // Unlike the other tables, namerss may be null and only linkrss is required, so a channel
        // can be stored with just its link.
        String sql = "create table "
                + TABLE + " ("
                + COLUMN_ID + " integer primary key autoincrement, "
                + COLUMN_NAMERSS + " text, "
                + COLUMN_LINKRSS + " text not null );";

        database.execSQL(sql);
    }

    public static void upgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        switch (oldVersion) {
            case 0:
                dropAndRecreate(database, oldVersion, newVersion);
                break;
            case 1:
                break;
            default:
                break;
        }
    }

    private static void dropAndRecreate(SQLiteDatabase database, int oldVersion, int newVersion) {
        //upgrade rss channel
        Log.w(ChannelTable.class.getName(), "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
        // IF EXISTS lets the drop succeed even when the table was never created, before
        // createTable makes it anew.
        database.execSQL("DROP TABLE IF EXISTS " + TABLE);
        ChannelTable.createTable(database);
    }
}
