/*
 * Exposes the channel, bookmark and entry tables through one content provider, keyed by the
 * authority and paths registered in uriMatcher. Each operation maps the URI to a table. For
 * single-row URIs, it takes the numeric last path segment as the _id and adds it to the where
 * clause. The DatabaseHelper created in onCreate serves every later call, and query limits columns
 * through per-table projection maps. Delete and update always post a change notification on the
 * URI, and insert does so only on success, so cursors registered by query can refresh.
 */
package com.wellalin.app.android.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;

public class ChannelProvider extends ContentProvider {
    // match codes: 1/2 channels, 11/12 bookmarks, 111/112 entries (all rows / single row)
    public static final UriMatcher uriMatcher;
    static {
        // NO_MATCH makes match() return -1 for unregistered URIs, which lands in the default
        // branch of each switch below.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.wellalin.app.android", "channels", 1);
        // The # wildcard matches only a numeric segment, so channels/7 gives code 2 while
        // channels/abc gives no match.
        uriMatcher.addURI("com.wellalin.app.android", "channels/#", 2);
        uriMatcher.addURI("com.wellalin.app.android", "bookmarks", 11);
        uriMatcher.addURI("com.wellalin.app.android", "bookmarks/#", 12);
        uriMatcher.addURI("com.wellalin.app.android", "entries", 111);
        uriMatcher.addURI("com.wellalin.app.android", "entries/#", 112);
    }

    // database
    private DatabaseHelper dbHelper;

    // projection maps
    private final static HashMap<String, String> channelProjection;
    static {
        // Maps each column name a caller may request to itself. SQLiteQueryBuilder rejects a
        // requested column that is absent from the map, and a null projection selects all mapped
        // columns.
        channelProjection = new HashMap<String, String>();
        channelProjection.put("_id", "_id");
        channelProjection.put("namerss", "namerss");
        channelProjection.put("linkrss", "linkrss");
    }
    // bookmark
    private final static HashMap<String, String> bookmarkProjection;
    static {
        // Keys mirror BookmarkTable's columns, so a column added there also needs an entry here
        // before it can be queried.
        bookmarkProjection = new HashMap<String, String>();
        bookmarkProjection.put("_id", "_id");
        bookmarkProjection.put("name", "name");
        bookmarkProjection.put("type", "type");
        bookmarkProjection.put("thumbnail_link", "thumbnail_link");
        bookmarkProjection.put("entry_link", "entry_link");
    }
    // entry
    private final static HashMap<String, String> entryProjection;
    static {
        // Keys must match requested names exactly, including the upper-case JSON used by
        // EntryTable.
        entryProjection = new HashMap<String, String>();
        entryProjection.put("_id", "_id");
        entryProjection.put("entry_url", "entry_url");
        entryProjection.put("JSON", "JSON");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Every branch uses this one writable handle; the switch only chooses the table and the
        // where clause.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = 0;
        switch (uriMatcher.match(uri)) {
            // Collection codes pass the caller's selection through unchanged, so a null selection
            // deletes every row of that table.
            case 1:
                count = db.delete(ChannelTable.TABLE,
                        selection,
                        selectionArgs);
                break;
            case 2:
                // The id comes from the URI path. For example, channels/5 with an empty selection
                // gives the clause _id=5, and with selection name=? it gives _id=5 and name=?,
                // where selectionArgs are used only in the second form.
                String id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    count = db.delete(ChannelTable.TABLE,
                            ChannelTable.COLUMN_ID + "=" + id,
                            null);
                } else {
                    count = db.delete(ChannelTable.TABLE,
                            ChannelTable.COLUMN_ID + "=" + id
                                    + " and " + selection,
                            selectionArgs);
                }
                break;
            case 11:
                count = db.delete(BookmarkTable.TABLE,
                        selection,
                        selectionArgs);
                break;
            case 12:
                id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    count = db.delete(BookmarkTable.TABLE,
                            BookmarkTable.COLUMN_ID + "=" + id,
                            null);
                } else {
                    count = db.delete(BookmarkTable.TABLE,
                            BookmarkTable.COLUMN_ID + "=" + id
                                    + " and " + selection,
                            selectionArgs);
                }
                break;
            case 111:
                count = db.delete(EntryTable.TABLE,
                        selection,
                        selectionArgs);
                break;
            case 112:
                id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    count = db.delete(EntryTable.TABLE,
                            EntryTable.COLUMN_ID + "=" + id,
                            null);
                } else {
                    count = db.delete(EntryTable.TABLE,
                            EntryTable.COLUMN_ID + "=" + id
                                    + " and " + selection,
                            selectionArgs);
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Notifies even when count is 0, so observers may refresh without any row having changed.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * Returns a directory MIME type for collection codes and an item type for single-row codes; an
     * unknown URI throws instead of returning null.
     */
    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case 1:
                return "vnd.android.cursor.dir/channels";
            case 2:
                return "vnd.android.cursor.item/channel";
            case 11:
                return "vnd.android.cursor.dir/bookmarks";
            case 12:
                return "vnd.android.cursor.item/bookmark";
            case 111:
                return "vnd.android.cursor.dir/entries";
            case 112:
                return "vnd.android.cursor.item/entries";
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String table;
        // Only the three collection URIs accept inserts. An item URI such as bookmarks/3, or an
        // unknown one, returns null without inserting.
        int match = uriMatcher.match(uri);
        switch (match) {
            case (1):
                table = ChannelTable.TABLE;
                break;
            case (11):
                table = BookmarkTable.TABLE;
                break;
            case (111):
                table = EntryTable.TABLE;
                break;
            default:
                return null;
        }
        // A row that breaks a not null column is not inserted. db.insert returns -1 instead of
        // throwing, and the method returns null without a change notification.
        long id = db.insert( table, null, values);
        if (id == -1) {
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public boolean onCreate() {
        // Opening a writable database here makes the helper create or upgrade the tables when the
        // provider starts, rather than on the first request.
        dbHelper = new DatabaseHelper(getContext());
        return (dbHelper.getWritableDatabase()==null) ? false : true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        // Collection codes leave filtering to the caller's selection. Item codes also append _id
        // equal to the last segment, e.g. _id=4 for channels/4, which the builder joins to the
        // selection with AND.
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        // Set the table
        switch (uriMatcher.match(uri)) {
            case 1:
                queryBuilder.setTables(ChannelTable.TABLE);
                queryBuilder.setProjectionMap(channelProjection);
                break;
            case 2:
                queryBuilder.setTables(ChannelTable.TABLE);
                queryBuilder.setProjectionMap(channelProjection);
                queryBuilder.appendWhere(ChannelTable.COLUMN_ID + "=" + uri.getLastPathSegment());
                break;
            case 11:
                queryBuilder.setTables(BookmarkTable.TABLE);
                queryBuilder.setProjectionMap(bookmarkProjection);
                break;
            case 12:
                queryBuilder.setTables(BookmarkTable.TABLE);
                queryBuilder.setProjectionMap(bookmarkProjection);
                queryBuilder.appendWhere(BookmarkTable.COLUMN_ID + "=" + uri.getLastPathSegment());
                break;
            case 111:
                queryBuilder.setTables(EntryTable.TABLE);
                queryBuilder.setProjectionMap(entryProjection);
                break;
            case 112:
                queryBuilder.setTables(EntryTable.TABLE);
                queryBuilder.setProjectionMap(entryProjection);
                queryBuilder.appendWhere(EntryTable.COLUMN_ID + "=" + uri.getLastPathSegment());
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // A readable database is enough for queries; the returned cursor stays open and the caller
        // is responsible for closing it.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = queryBuilder.query(db, projection, selection,
                selectionArgs, null, null, sortOrder);
        // make sure that potential listeners are getting notified
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Follows the same scheme as delete: collection codes pass the selection through, and item
        // codes prefix _id=<id>. As a result, a null selection on a collection URI updates every
        // row with the given values.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = 0;

        switch (uriMatcher.match(uri)) {
            case 1:
                count = db.update(ChannelTable.TABLE,
                        values,
                        selection,
                        selectionArgs);
                break;
            case 2:
                String id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    count = db.update(ChannelTable.TABLE,
                            values,
                            ChannelTable.COLUMN_ID + "=" + id,
                            null);
                } else {
                    count = db.update(ChannelTable.TABLE,
                            values,
                            ChannelTable.COLUMN_ID + "=" + id
                                    + " and " + selection,
                            selectionArgs);
                }
                break;
            case 11:
                count = db.update(BookmarkTable.TABLE,
                        values,
                        selection,
                        selectionArgs);
                break;
            case 12:
                id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    count = db.update(BookmarkTable.TABLE,
                            values,
                            BookmarkTable.COLUMN_ID + "=" + id,
                            null);
                } else {
                    count = db.update(BookmarkTable.TABLE,
                            values,
                            BookmarkTable.COLUMN_ID + "=" + id
                                    + " and " + selection,
                            selectionArgs);
                }
                break;
            case 111:
                count = db.update(EntryTable.TABLE,
                        values,
                        selection,
                        selectionArgs);
                break;
            case 112:
                id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    count = db.update(EntryTable.TABLE,
                            values,
                            EntryTable.COLUMN_ID + "=" + id,
                            null);
                } else {
                    count = db.update(EntryTable.TABLE,
                            values,
                            EntryTable.COLUMN_ID + "=" + id
                                    + " and " + selection,
                            selectionArgs);
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // As in delete, observers of the URI are notified whatever the count, and unknown URIs
        // have already thrown before this point.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
