/*
 * Tests bookmarking with the heart button on entry rows, the favorites screen, and EntryCache, the
 * static in-memory index of bookmarked entries. The helpers work through HomeActivity's container
 * fragments: top finds the container of a class and its top or root screen, list waits for that
 * screen's ListView to lay out rows, and row finds a laid-out row by its entry title. Bookmarks
 * are read back through the content resolver, and each @Before clears the cache so no bookmark
 * passes from one test to the next.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.database.Cursor;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.*;

import com.wellalin.app.android.AppRunner;
import com.wellalin.app.android.R;
import com.wellalin.app.android.database.BookmarkTable;
import com.wellalin.app.android.entry.Entry;
import com.wellalin.app.android.function.home.*;
import com.wellalin.app.android.ui.videoView.SplashScreenActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {
    static final String CLIP = "http://appsite.example/videos/clip.mp4";

    @Before
    public void freshCache() {
        EntryCache.instance = null; // static: a bookmark of an earlier test would linger
    }

    /** The top (or root) screen of the container of the class. */
    static Fragment top(HomeActivity a, Class<?> c) {
        AppRunner.idle();
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (c.isInstance(f)) {
                BaseContainerFragment b = (BaseContainerFragment) f;
                // A container with nothing pushed on it falls back to its currentFragment.
                return b.getTopFragment() != null ? b.getTopFragment() : b.currentFragment;
            }
        }
        return null;
    }

    /** The list of the container's top screen, once it shows rows. */
    static ListView list(HomeActivity a, Class<?> c) throws Exception {
        // The wait is on laid-out children rather than the adapter count, because row and heart
        // read child views.
        ListView l = AppRunner.findList(top(a, c).getView());
        AppRunner.waitUntil(() -> l.getChildCount() > 0);
        return l;
    }

    /** Taps the channel at the position on Home and returns its entry list. */
    static ListView openChannel(HomeActivity a, int position) throws Exception {
        ListView home = list(a, HomeFragment.class);
        // The click goes to the Home list. The same container then shows the channel's entries,
        // which are read again through list.
        home.performItemClick(home.getChildAt(position), position, position);
        return list(a, HomeFragment.class);
    }

    static View row(ListView l, String title) throws Exception {
        AppRunner.idle();
        // Only laid-out children are searched, so a title outside the visible rows ends in the
        // AssertionError.
        for (int i = 0; i < l.getChildCount(); i++) {
            TextView name = l.getChildAt(i).findViewById(R.id.entry_name);
            if (name.getText().toString().equals(title)) {
                return l.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title);
    }

    static void tapHeart(ListView l, String title) throws Exception {
        row(l, title).findViewById(R.id.favorites_button).performClick();
        AppRunner.idle();
    }

    static int heart(ListView l, String title) throws Exception {
        ImageView heart = row(l, title).findViewById(R.id.favorites_button);
        assertTrue(heart.isShown());
        // The drawable's resource id tells the normal heart from the pressed one.
        return shadowOf(heart.getDrawable()).getCreatedFromResId();
    }

    static Cursor bookmarks(Context c) {
        // Rows are ordered by _id, so bookmarks come back in the order they were stored.
        return c.getContentResolver().query(BookmarkTable.bookmarksUri, RssHelper.ENTRY_COLUMNS, null, null, "_id");
    }

    @Test
    public void heartBookmarksWithFilmUrlOrLinkAndUnbookmarksAndBroadcasts() throws Exception {
        HomeActivity a = (HomeActivity) AppRunner.launch();
        final int[] changes = {0};
        // Counts the favorite-change broadcasts. Each heart tap sends one, giving 2 after two
        // bookmarks and 4 after both are removed.
        LocalBroadcastManager.getInstance(a).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context c, Intent i) {
                changes[0]++;
            }
        }, new IntentFilter("pis.android.rss.rssplayer.RECEIVE_FAVORITE_CHANGE"));
        ListView l = openChannel(a, 0);
        assertEquals(R.drawable.ic_favorites_normal, heart(l, "Sample Clip"));
        tapHeart(l, "Sample Clip");
        tapHeart(l, "Sample Article");
        assertEquals(R.drawable.ic_favorites_press, heart(l, "Sample Clip"));
        assertEquals(2, changes[0]);
        Cursor c = bookmarks(a);
        assertEquals(2, c.getCount());
        c.moveToFirst();
        // The first row holds the title in column 1, the type in 4, an empty column 2 and the clip
        // URL in 3. The article has no film URL, so its column 3 holds its link.
        assertEquals("Sample Clip|video/mp4||" + CLIP, c.getString(1) + "|" + c.getString(4) + "|" + c.getString(2) + "|" + c.getString(3));
        c.moveToNext();
        assertEquals("http://appsite.example/article.html", c.getString(3));

        tapHeart(l, "Sample Clip");
        tapHeart(l, "Sample Article");
        assertEquals(R.drawable.ic_favorites_normal, heart(l, "Sample Clip"));
        assertEquals(0, bookmarks(a).getCount());
        assertEquals(4, changes[0]);
    }

    @Test
    public void favoritesListReloadsOnChangeAndEditFiltersAndOpensEntries() throws Exception {
        HomeActivity a = (HomeActivity) AppRunner.launch();
        ListView l = openChannel(a, 0);
        tapHeart(l, "Sample Clip");
        tapHeart(l, "Live Stream");
        ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_favorites, 0);
        ListView fav = list(a, FavoritesFragment.class);
        // The two bookmarks made on Home show as two favorites.
        assertEquals(2, fav.getAdapter().getCount());

        ((SearchView) ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_item_search)
                .getActionView()).setQuery("live", false);
        AppRunner.waitUntil(() -> fav.getAdapter().getCount() == 1);

        // A bookmark stored without the broadcast shows after Edit.
        RssHelper.saveEntry(a, new Entry("Web Clip", "http://appsite.example/videos/clip.html", "text/html", ""));
        // A bookmark saved straight to the database does not appear in the filtered list until
        // Edit reloads it, after which all three bookmarks are shown.
        assertEquals(1, fav.getAdapter().getCount());
        shadowOf(a).clickMenuItem(R.id.menu_item_edit);
        AppRunner.waitUntil(() -> fav.getAdapter().getCount() == 3);

        // Tapping a favorite starts the splash with the entry, whose film URL is the clip.
        row(fav, "Sample Clip").performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(SplashScreenActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(CLIP, ((Entry) i.getSerializableExtra("entry_tag")).getFilmUrl());
    }

    @Test
    public void heartKeepsBookmarksAfterRestartAndDownloadsHeartReloadsFavorites() throws Exception {
        new java.io.File(com.wellalin.app.android.download.DownloadUtils.getVideoDir(), "alpha.mp4").createNewFile();
        DownloadFilesTest.stored("http://a/alpha.mp4", "Alpha", "alpha.mp4");
        tapHeart(openChannel((HomeActivity) AppRunner.launch(), 0), "Sample Clip");
        EntryCache.instance = null; // the process is gone, the database kept
        // The new launch must show the pressed heart from the stored bookmarks alone.
        HomeActivity a = (HomeActivity) AppRunner.launch();
        ListView l = openChannel(a, 0);
        assertEquals(R.drawable.ic_favorites_press, heart(l, "Sample Clip"));
        tapHeart(l, "Sample Clip");
        assertEquals(0, bookmarks(a).getCount());

        ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_download, 0);
        AppRunner.idle();
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            // downloads is a fresh local on each pass, so the lambda below can capture it.
            ListView downloads = f instanceof DownloadFragment ? AppRunner.findList(f.getView()) : null;
            if (downloads != null) {
                AppRunner.waitUntil(() -> downloads.getChildCount() > 0);
                // Hearting an entry on the downloads screen bookmarks it, and the favorites list
                // then shows it without a reload.
                tapHeart(downloads, "Alpha");
            }
        }
        ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_favorites, 0);
        row(list(a, FavoritesFragment.class), "Alpha"); // shown without Edit
    }

    @Test
    public void entryCacheKeysByFilmUrlElseLinkAndFirstStoredWins() {
        EntryCache cache = EntryCache.getInstance();
        Entry first = new Entry("A", CLIP, "video/mp4", "");
        first.setLink("http://x/a");
        Entry noFilm = new Entry("N", "", "", "");
        noFilm.setLink("http://x/n");
        // The second entry shares the first one's film URL and does not replace it. noFilm has no
        // film URL and is keyed by its link, while the first entry's link is not a key.
        cache.addEntry(first);
        cache.addEntry(new Entry("B", CLIP, "video/mp4", ""));
        cache.addEntry(noFilm);
        assertSame(first, cache.getEntry(CLIP));
        assertNull(cache.getEntry("http://x/a"));
        assertSame(noFilm, cache.getEntry("http://x/n"));

        // Removal uses the same key, so a different Entry with the clip URL removes the stored
        // first entry.
        cache.removeEntry(new Entry("B", CLIP, "video/mp4", ""));
        cache.removeEntry(noFilm);
        assertNull(cache.getEntry(CLIP));
        assertNull(cache.getEntry("http://x/n"));
    }
}
