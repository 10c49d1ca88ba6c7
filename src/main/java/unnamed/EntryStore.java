/*
 * Persists entries through a content provider at EntryTable.entriesUri, one row per entry URL,
 * with the whole entry serialized as JSON in a second column. Writes match rows on entry_url, so
 * saveEntry looks the URL up first and then inserts or updates. Reads rebuild entries with
 * Entry.fromJson, and removeInvalidEntries combines loading with DownloadUtils to drop rows whose
 * entry is not downloaded.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.wellalin.app.android.database.EntryTable;
import com.wellalin.app.android.download.DownloadUtils;
import com.wellalin.app.android.entry.Entry;

import java.util.ArrayList;
import java.util.List;

public class EntryStore {
    public static final String TAG = "akz";
    public static int MODE_NONE;
    public static int MODE_ONE = 1;
    public static int MODE_TWO = 2;
    public static int FLAG_NONE;
    public static int FLAG_ONE = 1;
    public static int FLAG_TWO = 2;
    /**
     * Projection for both queries; the JSON column is read by name, not by position.
     */
    public static String[] COLUMNS =
            new String[]{"_id", "entry_url", "JSON"};

    /**
     * Upsert by URL: a row with the same entry_url has its JSON replaced, and otherwise a new row
     * is added.
     */
    public static void saveEntry(Context context, Entry entry) {
        Entry entryFind = findEntryByUrl(context, entry.getUrl());
        if (entryFind == null) {
            insertEntry(context, entry);
        } else {
            updateEntry(context, entry);
        }
    }

    /**
     * Loads every stored entry and issues one delete per entry that DownloadUtils reports as not
     * downloaded, matching on its URL.
     */
    public static void removeInvalidEntries(Context context) {
        List<Entry> localList = loadAllEntries(context,
                "");
        for (Entry entry : localList) {
            if (!DownloadUtils.isEntryDownloaded(entry)) {
                deleteEntry(context, entry);
            }
        }
    }

    public static void deleteEntry(Context context, Entry entry) {
        context.getContentResolver().delete(EntryTable.entriesUri,
                "entry_url" + "=?", new String[]{String.valueOf(entry.getUrl())});
    }

    /**
     * Rewrites both columns of every row whose entry_url equals the entry's URL; when no such row
     * exists, nothing changes.
     */
    public static void updateEntry(Context context, Entry entry) {
        ContentValues localContentValues = new ContentValues();
        localContentValues.put("entry_url", entry.getUrl());
        localContentValues.put("JSON", entry.toJson());
        context.getContentResolver().update(EntryTable.entriesUri,
                localContentValues, "entry_url" + "=?",
                new String[]{entry.getUrl()});
    }

    /**
     * Returns an empty list when the provider yields no cursor; otherwise it returns one entry per
     * row, in the order the provider gives, since no sort order is passed.
     */
    public static List<Entry> loadAllEntries(Context context, String order) {
        List<Entry> ret = new ArrayList<Entry>();
        Cursor localCursor = context.getContentResolver().query(
                EntryTable.entriesUri, COLUMNS, null, null, null);
        if (localCursor != null) {
            for (localCursor.move(-1); localCursor.moveToNext(); ) {
                String json = localCursor
                        .getString(localCursor.getColumnIndex("JSON"));
                Entry localEntry = Entry.fromJson(json);
                ret.add(localEntry);
            }
            localCursor.close();
        }
        return ret;
    }

    public static void insertEntry(Context context, Entry entry) {
        ContentValues values = new ContentValues();
        values.put("entry_url", entry.getUrl());
        values.put("JSON", entry.toJson());
        context.getContentResolver().insert(EntryTable.entriesUri, values);
    }

    /**
     * Returns the first row matching the URL, or null when no row matches or the query returns no
     * cursor; the cursor is closed on both paths that have one.
     */
    public static Entry findEntryByUrl(Context context, String url) {
        String selection = "entry_url=?";
        String[] selectionArgs = new String[]{url};
        Cursor localCursor = context.getContentResolver().query(EntryTable.entriesUri,
                COLUMNS, selection, selectionArgs, null);
        if (localCursor != null) {
            localCursor.move(-1);
            Entry localEntry;
            if (localCursor.moveToNext()) {
                String localString = localCursor.getString(
                        localCursor.getColumnIndex("JSON"));
                localEntry = Entry.fromJson(localString);
                localCursor.close();
                return localEntry;
            } else {
                localCursor.close();
                return null;
            }
        }
        return null;
    }
}
