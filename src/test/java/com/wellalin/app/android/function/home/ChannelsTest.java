/*
 * Exercises channel listing, search, add, edit and delete on the Home and Channels screens of
 * HomeActivity. Its static helpers are also imported by NavigationTest: they seed channels,
 * launch, drive the drawer and toolbar menus, wait for a list's adapter to fill, and read the
 * channel table back through the content resolver. Every UI action is followed by AppRunner.idle
 * or a waitUntil, because loading and saving finish later. Assertions compare both the names on
 * screen and the stored rows. Each launch also shows the seeded "Sample Feed" channel, so counts
 * and orders include it.
 */
package com.wellalin.app.android.function.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;

import com.wellalin.app.android.AppRunner;
import com.wellalin.app.android.R;
import com.wellalin.app.android.database.ChannelTable;
import com.wellalin.app.android.entry.Channel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import unnamed.ChannelAdapter;
import unnamed.ManageChannelsFragment;
import unnamed.RssHelper;

@RunWith(RobolectricTestRunner.class)
public class ChannelsTest {

    static HomeActivity launch(String... names) throws Exception {
        // Channels are inserted before the launch so the first list load already contains them;
        // every one shares the same feed link.
        for (String n : names) {
            RssHelper.insertChannel(RuntimeEnvironment.getApplication(), new Channel(n, "http://feeds.example/more"));
        }
        return (HomeActivity) AppRunner.launch();
    }

    static void drawer(HomeActivity a, int id) {
        ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        AppRunner.idle();
    }

    static MenuItem menu(HomeActivity a, int id) {
        // Idling first lets the toolbar menu be rebuilt for the current screen before the item is
        // looked up.
        AppRunner.idle();
        return ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    static void click(HomeActivity a, int id) {
        ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        AppRunner.idle();
    }

    /** The list of the screen, once its rows have loaded. */
    static ListView list(HomeActivity a, Class<?> screen) throws Exception {
        ListView list = null;
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            // If several fragments match, the last one's list is used.
            if (screen.isInstance(f)) list = AppRunner.findList(f.getView());
        }
        final ListView l = list;
        // The wait needs at least one row, so this helper cannot be used to wait for an empty
        // list; such tests poll a list they already hold.
        AppRunner.waitUntil(() -> l.getAdapter() != null && l.getAdapter().getCount() > 0);
        return l;
    }

    static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each adapter item is read as a Channel; another item type would fail the cast.
            names.add(((Channel) list.getAdapter().getItem(i)).getNameRss());
        }
        return names;
    }

    static void search(HomeActivity a, Class<?> screen, String text, List<String> shown) throws Exception {
        MenuItem item = menu(a, R.id.menu_item_search);
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(text, false);
        ListView list = list(a, screen);
        // The comparison is exact and ordered, so extra, missing or misordered rows keep it
        // waiting.
        AppRunner.waitUntil(() -> names(list).equals(shown));
    }

    static AlertDialog dialog() {
        // Each call returns the newest AlertDialog, so fill and the assertions act on whichever
        // dialog opened last.
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    static void fill(String name, String link) {
        ((EditText) dialog().findViewById(R.id.name_rss)).setText(name);
        ((EditText) dialog().findViewById(R.id.link_rss)).setText(link);
        // Whether the dialog closes on this tap is up to the app, as the empty-link test shows.
        dialog().findViewById(R.id.add).performClick();
    }

    static List<String> stored() {
        List<String> rows = new ArrayList<>();
        // Rows come back in _id order, so index 0 is the seeded channel; each row text is "id name
        // link" from the first three CHANNEL_COLUMNS.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(ChannelTable.channelsUri, RssHelper.CHANNEL_COLUMNS, null, null, "_id")) {
            while (c.moveToNext()) rows.add(c.getLong(0) + " " + c.getString(1) + " " + c.getString(2));
        }
        return rows;
    }

    @Test
    public void homeAndChannelsListByNameAndSearchIgnoringAccents() throws Exception {
        HomeActivity a = launch("Crème", "Alpha");
        // Both screens sort by name: "Crème" falls between "Alpha" and "Sample Feed".
        assertEquals(List.of("Alpha", "Crème", "Sample Feed"), names(list(a, HomeFragment.class)));
        // The search ignores case and accents: "CREME" finds "Crème", and "fée" matches "Sample
        // Feed".
        search(a, HomeFragment.class, "CREME", List.of("Crème"));
        drawer(a, R.id.nav_channels);
        assertEquals(List.of("Alpha", "Crème", "Sample Feed"), names(list(a, ManageChannelsFragment.class)));
        search(a, ManageChannelsFragment.class, "fée", List.of("Sample Feed"));
    }

    @Test
    public void homeAddKeepsDialogOnEmptyLinkAndNamesChannelFromFeedTitle() throws Exception {
        HomeActivity a = launch();
        click(a, R.id.menu_item_add);
        // An empty link only shows the toast; the dialog stays open for another try.
        fill("", "");
        assertEquals(a.getString(R.string.toast_link_rss_null), ShadowToast.getTextOfLatestToast());
        AlertDialog add = dialog();
        assertTrue(add.isShowing());
        // A link without a scheme is accepted, and an empty name is replaced by the feed's own
        // title, "More Videos".
        fill("", "feeds.example/more");
        assertFalse(add.isShowing());
        AppRunner.waitUntil(() -> list(a, HomeFragment.class).getAdapter().getCount() == 2);
        assertEquals(List.of("More Videos", "Sample Feed"), names(list(a, HomeFragment.class)));
        // Row 1 is the new channel, after the seeded row 0.
        assertTrue(stored().get(1).endsWith("More Videos http://feeds.example/more"));
    }

    @Test
    public void channelsAddOfUnreadableFeedShowsLoadErrorAndStoresNothing() throws Exception {
        HomeActivity a = launch();
        drawer(a, R.id.nav_channels);
        click(a, R.id.menu_item_add);
        fill("", "http://feeds.example/missing");
        AppRunner.waitUntil(() -> a.getString(R.string.cannot_load_rss).equals(ShadowToast.getTextOfLatestToast()));
        // Only the seeded row remains, so the failed feed stored nothing.
        assertEquals(1, stored().size());
    }

    @Test
    public void homeEditModeTapOpensFilledDialogAndSaveRewritesTheRow() throws Exception {
        HomeActivity a = launch();
        ListView list = list(a, HomeFragment.class);
        // The row text is kept before the edit so the id and link can be checked as unchanged.
        String before = stored().get(0);
        click(a, R.id.menu_item_edit);
        assertTrue(((ChannelAdapter) list.getAdapter()).isEditMode());
        shadowOf(list).performItemClick(0);
        assertEquals("Sample Feed", ((EditText) dialog().findViewById(R.id.name_rss)).getText().toString());
        assertEquals("http://feeds.example/sample", ((EditText) dialog().findViewById(R.id.link_rss)).getText().toString());
        fill("Renamed", "http://feeds.example/sample");
        AppRunner.waitUntil(() -> names(list).equals(List.of("Renamed")));
        // The same row is rewritten with only its name changed; no row is added.
        assertEquals(before.replace("Sample Feed", "Renamed"), stored().get(0));
        assertEquals(1, stored().size());
    }

    @Test
    public void channelsTapOpensEditDialogOutsideEditMode() throws Exception {
        HomeActivity a = launch("Alpha");
        drawer(a, R.id.nav_channels);
        ListView list = list(a, ManageChannelsFragment.class);
        // On the Channels screen, a tap opens the filled edit dialog without edit mode; saving
        // with a new link rewrites row 1 in place.
        shadowOf(list).performItemClick(0);
        assertEquals("Alpha", ((EditText) dialog().findViewById(R.id.name_rss)).getText().toString());
        fill("Alpha", "http://feeds.example/sample");
        AppRunner.waitUntil(() -> stored().get(1).endsWith("Alpha http://feeds.example/sample"));
        assertEquals(2, stored().size());
    }

    @Test
    public void channelsEditModeDeleteControlRemovesTheChannelAndEditStaysOffOnceNoneIsLeft() throws Exception {
        HomeActivity a = launch("Alpha");
        // The Home adapter is kept before switching screens so deletions can be shown to empty
        // Home too.
        ChannelAdapter home = (ChannelAdapter) list(a, HomeFragment.class).getAdapter();
        drawer(a, R.id.nav_channels);
        ListView list = list(a, ManageChannelsFragment.class);
        click(a, R.id.menu_item_edit);
        // getView builds a fresh row to reach its delete control, which is VISIBLE only in edit
        // mode.
        android.view.View delete = list.getAdapter().getView(0, null, list).findViewById(R.id.delete_iv);
        assertEquals(android.view.View.VISIBLE, delete.getVisibility());
        delete.performClick();
        AppRunner.waitUntil(() -> names(list).equals(List.of("Sample Feed")));
        assertEquals(1, stored().size());
        list.getAdapter().getView(0, null, list).findViewById(R.id.delete_iv).performClick();
        // After both deletes, including the seeded channel, both the Channels and Home lists are
        // empty.
        AppRunner.waitUntil(() -> list.getAdapter().getCount() == 0 && home.getCount() == 0);
        a.findViewById(R.id.action_mode_close_button).performClick();
        AppRunner.idle();
        assertFalse(((ChannelAdapter) list.getAdapter()).isEditMode());
        drawer(a, R.id.nav_home);
        // With no channels left, the Home edit item does not turn on edit mode.
        click(a, R.id.menu_item_edit);
        assertFalse(home.isEditMode());
        a.findViewById(R.id.action_mode_close_button).performClick();
        drawer(a, R.id.nav_channels);
        click(a, R.id.menu_item_add);
        fill("Beta", "http://feeds.example/more");
        AppRunner.waitUntil(() -> names(list).equals(List.of("Beta")));
        // Beta was added outside edit mode, so its row's delete control is GONE.
        assertEquals(android.view.View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.delete_iv).getVisibility());
    }
}
