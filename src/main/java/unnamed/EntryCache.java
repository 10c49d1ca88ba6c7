/*
 * Holds entries in memory in one lazily created shared instance, keyed by film URL when that is
 * non-empty and by link otherwise. RssHelper's bookmark save and delete calls add and remove
 * entries here, so the map mirrors the bookmarks added or removed in this process.
 */
package unnamed;

import com.wellalin.app.android.entry.Entry;

import java.util.HashMap;

public class EntryCache {
    public static EntryCache instance;
    private HashMap<String, Entry> entries = new HashMap<String, Entry>();

    private EntryCache() {
    }

    public static EntryCache getInstance() {
        if (instance == null) {
            instance = new EntryCache();
        }
        return instance;
    }

    public Entry getEntry(String key) {
        if (entries == null) {
            return null;
        }
        return entries.get(key);
    }

    // Keyed by the film URL, or by the link when there is no film URL.
    public void addEntry(Entry entry) {
        if (entries == null) {
            return;
        }
        // The first entry wins: a later entry with the same key leaves the stored one in place, so
        // replacing an entry needs removeEntry first.
        if (!entry.getFilmUrl().isEmpty()) {
            if (entries.get(entry.getFilmUrl()) == null) {
                entries.put(entry.getFilmUrl(), entry);
            }
        } else if (entries.get(entry.getLink()) == null) {
            entries.put(entry.getLink(), entry);
        }
    }

    public void removeEntry(Entry entry) {
        if (entries == null) {
            return;
        }
        if (!entry.getFilmUrl().isEmpty()) {
            entries.remove(entry.getFilmUrl());
        } else {
            entries.remove(entry.getLink());
        }
    }

    public void removeEntryByKey(String key) {
        if (entries == null) {
            return;
        }
        entries.remove(key);
    }

}
