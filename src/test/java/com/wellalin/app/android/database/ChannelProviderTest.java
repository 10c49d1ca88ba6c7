/*
 * Exercises ChannelProvider through its content URIs for the channel, bookmark and entry tables.
 * Each TABLES spec drives one pass of a test. fill resets a table to rows a and b with consecutive
 * ids, and rows renders a query as id:value pairs that tests compare as strings. Other tests cover
 * RssHelper's channel deletion, the refusal of unknown paths, and which tables
 * DatabaseHelper.onUpgrade empties for each old version.
 */
package com.wellalin.app.android.database;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.wellalin.app.android.entry.Channel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.RssHelper;

@RunWith(RobolectricTestRunner.class)
public class ChannelProviderTest {
    private final ChannelProvider p = Robolectric.setupContentProvider(ChannelProvider.class);
    // path, table, item type, first column, the other required columns and values
    private static final String[][] TABLES = {
            {"channels", "channeltable", "channel", "namerss", "linkrss", "l"},
            {"bookmarks", "bookmarktable", "bookmark", "name", "type", "t", "thumbnail_link", "p", "entry_link", "e"},
            {"entries", "entrytable", "entries", "entry_url", "JSON", "{}"}};

    /**
     * Sets the first column, then every following name-value pair of the spec. For the channel
     * spec this gives namerss=first and linkrss=l.
     */
    private static ContentValues row(String[] t, String first) {
        ContentValues v = new ContentValues();
        v.put(t[3], first);
        for (int i = 4; i < t.length; i += 2) v.put(t[i], t[i + 1]);
        return v;
    }

    private static Uri uri(String path) {
        return Uri.parse("content://com.wellalin.app.android/" + path);
    }

    /** The first column of each row, by id, as "id:value ...". */
    private String rows(String[] t, String path) {
        StringBuilder s = new StringBuilder();
        // Only _id and the first column are read, sorted by id, so the string order is stable.
        try (Cursor c = p.query(uri(path), new String[]{"_id", t[3]}, null, null, "_id")) {
            while (c.moveToNext()) s.append(c.getLong(0)).append(':').append(c.getString(1)).append(' ');
        }
        return s.toString().trim();
    }

    /** Empties the table and stores rows "a" and "b", each insert notifying the table's observers; returns the id of "a". */
    private long fill(String[] t) {
        p.delete(uri(t[0]), null, null);
        // Counting notified URIs before and after leaves out notifications from earlier steps,
        // such as the delete.
        int notified = shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).getNotifiedUris().size();
        long a = ContentUris.parseId(p.insert(uri(t[0]), row(t, "a")));
        // The second insert must return the item URI of the next id: if a is 5, the result ends in
        // /6.
        assertEquals(uri(t[0] + "/" + (a + 1)), p.insert(uri(t[0]), row(t, "b")));
        assertEquals(notified + 2, shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).getNotifiedUris().size());
        assertEquals(a, Long.parseLong(rows(t, t[0]).split(":")[0]));
        return a;
    }

    @Test
    public void eachUriServesItsTable() {
        for (String[] t : TABLES) {
            long a = fill(t);
            // An item URI refuses inserts with null and adds no row, as the next check shows.
            assertNull(p.insert(uri(t[0] + "/" + a), row(t, "c")));
            assertEquals(a + ":a " + (a + 1) + ":b", rows(t, t[0]));
            assertEquals((a + 1) + ":b", rows(t, t[0] + "/" + (a + 1)));
            // For example, channels gives vnd.android.cursor.dir/channels, and an id under it
            // gives vnd.android.cursor.item/channel.
            assertEquals("vnd.android.cursor.dir/" + t[0], p.getType(uri(t[0])));
            assertEquals("vnd.android.cursor.item/" + t[2], p.getType(uri(t[0] + "/" + a)));
        }
    }

    @Test
    public void singleRowUpdateAndDeleteWithAndWithoutSelection() {
        for (String[] t : TABLES) {
            long a = fill(t);
            Uri one = uri(t[0] + "/" + a);
            String where = t[3] + "=?";
            // On an item URI with no selection, the id alone picks the row, and stray selection
            // args change nothing.
            assertEquals(1, p.update(one, row(t, "x"), null, new String[]{"ignored"}));
            // With a selection, id and selection must both match: row a now holds x, so selecting
            // a updates nothing and selecting x updates it.
            assertEquals(0, p.update(one, row(t, "y"), where, new String[]{"a"}));
            assertEquals(1, p.update(one, row(t, "y"), where, new String[]{"x"}));
            assertEquals(a + ":y " + (a + 1) + ":b", rows(t, t[0]));
            assertEquals(0, p.delete(one, where, new String[]{"b"}));
            assertEquals(1, p.delete(one, where, new String[]{"y"}));
            assertEquals(1, p.delete(uri(t[0] + "/" + (a + 1)), null, null));
            assertEquals("", rows(t, t[0]));
        }
    }

    @Test
    public void channelWithoutIdIsDeletedByLinkAndName() {
        p.delete(uri("channels"), null, null);
        // Both channels are built without ids and share link l, so the delete has to match on name
        // as well and removes only n.
        RssHelper.insertChannel(RuntimeEnvironment.getApplication(), new Channel("n", "l"));
        RssHelper.insertChannel(RuntimeEnvironment.getApplication(), new Channel("m", "l"));
        RssHelper.deleteChannel(RuntimeEnvironment.getApplication(), new Channel("n", "l"));
        assertEquals("m", rows(TABLES[0], "channels").split(":")[1]);
        assertEquals(1, rows(TABLES[0], "channels").split(" ").length);
    }

    @Test
    public void unknownUriIsRefusedAndNotInserted() {
        Uri u = uri("other");
        // Insert answers null for an unknown path, while query, getType, update and delete each
        // throw IllegalArgumentException.
        assertNull(p.insert(u, new ContentValues()));
        for (Runnable r : new Runnable[]{() -> p.query(u, null, null, null, null), () -> p.getType(u),
                () -> p.update(u, new ContentValues(), null, null), () -> p.delete(u, null, null)}) {
            assertThrows(IllegalArgumentException.class, r::run);
        }
    }

    @Test
    public void upgradeClearsTablesPerOldVersion() {
        // rows kept in channels, bookmarks, entries when upgrading from version 0, 1, 2
        String[] kept = {"000", "111", "110"};
        DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
        for (int v = 0; v < 3; v++) {
            // Each old version gets a fresh in-memory database, built by onCreate, with one row
            // per table before the upgrade.
            SQLiteDatabase db = SQLiteDatabase.create(null);
            helper.onCreate(db);
            for (String[] t : TABLES) db.insert(t[1], null, row(t, "a"));
            helper.onUpgrade(db, v, 3);
            StringBuilder left = new StringBuilder();
            // The counts concatenate in TABLES order, so "110" from version 2 means channels and
            // bookmarks keep their row and entries is emptied.
            for (String[] t : TABLES) left.append(android.database.DatabaseUtils.queryNumEntries(db, t[1]));
            assertEquals("from " + v, kept[v], left.toString());
            db.close();
        }
    }
}
