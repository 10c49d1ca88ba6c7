/*
 * Opens the rssplayer_db SQLite database at schema version 3. It creates all three tables on first
 * use and passes upgrades to each table class in turn.
 */
package com.wellalin.app.android.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context) {
        super(context, "rssplayer_db", null, 3);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        ChannelTable.createTable(database);
        BookmarkTable.createTable(database);
        EntryTable.createTable(database);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion){
        // Each table decides from oldVersion alone; going from 2 to 3 rebuilds only the entry
        // table and keeps channels and bookmarks.
        ChannelTable.upgrade(database, oldVersion, newVersion);
        BookmarkTable.upgrade(database, oldVersion, newVersion);
        EntryTable.upgrade(database, oldVersion, newVersion);
    }
}
