/*
 * Defines the bookmark table's name, column names and content URI, along with the SQL that creates
 * the table and handles schema upgrades. The database helper runs createTable when the database is
 * first made. It calls upgrade on a version change, and upgrade decides from the old version
 * whether the table is dropped and rebuilt, which discards every stored bookmark.
 */
package com.wellalin.app.android.database;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

public class BookmarkTable {
    //table name
    public static final String TABLE = "bookmarktable";
    //column
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_THUMBNAIL_LINK = "thumbnail_link";
    public static final String COLUMN_ENTRY_LINK = "entry_link";

    /**
     * Its path, bookmarks, matches the provider's code 11, so this URI addresses all bookmark rows
     * rather than a single one.
     */
    public static final Uri bookmarksUri = Uri.parse("content://com.wellalin.app.android/bookmarks");

    //create table
    public static void createTable(SQLiteDatabase database) {
        // Every column except the generated id is text not null, so an insert missing any of name,
        // type, thumbnail_link or entry_link fails.
        String sql = "create table "
                + TABLE + " ("
                + COLUMN_ID + " integer primary key autoincrement, "
                + COLUMN_THUMBNAIL_LINK + " text not null, "
                + COLUMN_NAME + " text not null, "
                + COLUMN_TYPE + " text not null, "
                + COLUMN_ENTRY_LINK + " text not null );";

        database.execSQL(sql);
    }

    public static void upgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Only an old version of 0 rebuilds the table; from 1 or any later version the existing
        // rows are kept unchanged.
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
        //upgrade rss bookmark
        Log.w(BookmarkTable.class.getName(), "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
        database.execSQL("DROP TABLE IF EXISTS " + TABLE);
        BookmarkTable.createTable(database);
    }
}
