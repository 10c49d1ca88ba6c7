/*
 * Checks how HomeActivity switches screens: the drawer's top-level fragments with their titles and
 * toolbar items, back presses, action mode, re-creation, configuration change, and the About page
 * under Settings. The launch, drawer, menu, click, list and dialog helpers come from ChannelsTest.
 * shown fails if more than one top-level fragment is visible, so every switch must hide the
 * previous screen. atRoot reads the toolbar's navigation content description to tell the drawer
 * indicator apart from the state with a child stacked. items encodes the visible toolbar items as
 * letters, e.g. "sea" for search, edit and add.
 */
package com.wellalin.app.android.function.home;

import static com.wellalin.app.android.function.home.ChannelsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;

import com.wellalin.app.android.AppRunner;
import com.wellalin.app.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import unnamed.AboutFragment;
import unnamed.ChannelAdapter;
import unnamed.DownloadFragment;
import unnamed.FavoritesFragment;
import unnamed.ManageChannelsFragment;
import unnamed.SettingsFragment;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    private static String title(HomeActivity a) {
        return a.getSupportActionBar().getTitle().toString();
    }

    /** The one shown top-level screen. */
    private static Fragment shown(HomeActivity a) {
        Fragment shown = null;
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (!f.isHidden()) {
                // A second visible fragment fails the test here; if none is visible, null is
                // returned.
                assertNull(shown);
                shown = f;
            }
        }
        return shown;
    }

    private static boolean atRoot(HomeActivity a) {
        CharSequence d = ((Toolbar) a.findViewById(R.id.toolbar)).getNavigationContentDescription();
        // String.valueOf turns a missing description into "null", so that case reads as not at
        // root.
        return a.getString(R.string.navigation_drawer_open).equals(String.valueOf(d));
    }

    /** Taps the sample channel on Home: its entry list is stacked. */
    private static HomeActivity openChannel(HomeActivity a) throws Exception {
        // launch() was given no names, so position 0 is the seeded Sample Feed.
        shadowOf(list(a, HomeFragment.class)).performItemClick(0);
        AppRunner.waitUntil(() -> title(a).equals("Sample Feed"));
        return a;
    }

    private static String items(HomeActivity a) {
        // The leading "" forces string building; letters always come in the order search, edit,
        // add, and Settings shows none, giving "".
        return "" + (menu(a, R.id.menu_item_search).isVisible() ? "s" : "")
                + (menu(a, R.id.menu_item_edit).isVisible() ? "e" : "")
                + (menu(a, R.id.menu_item_add).isVisible() ? "a" : "");
    }

    @Test
    public void drawerSwitchesOneInstanceEachWithTitleAndToolbarItems() throws Exception {
        HomeActivity a = launch();
        Fragment home = shown(a);
        // Each row holds a drawer id, the expected fragment class, the title and the item letters;
        // Home comes last so the loop ends back on Home.
        Object[][] screens = {{R.id.nav_favorites, FavoritesFragment.class, "Favorites", "se"},
                {R.id.nav_download, DownloadFragment.class, "Downloads", "se"},
                {R.id.nav_channels, ManageChannelsFragment.class, "Channels", "sea"},
                {R.id.nav_settings, SettingsFragment.class, "Settings", ""},
                {R.id.nav_home, HomeFragment.class, "Home", "sea"}};
        for (Object[] s : screens) {
            drawer(a, (Integer) s[0]);
            assertTrue(((Class<?>) s[1]).isInstance(shown(a)));
            assertEquals(s[2], title(a));
            assertEquals((String) s[2], s[3], items(a));
        }
        // The same Home instance and exactly five fragments show each screen is created once and
        // then reused.
        assertSame(home, shown(a));
        assertEquals(5, a.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void recreatedActivitySwitchesItsRestoredScreens() throws Exception {
        // A separate controller is built from launch's intent so the activity can be re-created.
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class, launch().getIntent()).setup();
        drawer(c.get(), R.id.nav_channels);
        // After re-creation the restored fragments must still switch, and the count stays five, so
        // no screen is added twice.
        HomeActivity a = c.recreate().get();
        AppRunner.idle();
        assertTrue(shown(a) instanceof ManageChannelsFragment);
        assertEquals("sea", items(a));
        drawer(a, R.id.nav_home);
        assertTrue(shown(a) instanceof HomeFragment);
        assertEquals(5, a.getSupportFragmentManager().getFragments().size());
        // A re-created Favorites list starts no feed load.
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void turnWithChannelOpenKeepsActivityAndTitle() throws Exception {
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class, launch().getIntent()).setup();
        HomeActivity a = openChannel(c.get());
        RuntimeEnvironment.setQualifiers("+land");
        // assertSame shows the rotation is handled by the running activity instead of re-creating
        // it, and the title survives.
        assertSame(a, c.configurationChange().get());
        AppRunner.idle();
        assertEquals("Sample Feed", title(a));
    }

    @Test
    public void stackedChildGivesTitleHidesDrawerIndicatorAndReselectPopsIt() throws Exception {
        HomeActivity a = launch();
        assertTrue(atRoot(a));
        openChannel(a);
        assertFalse(atRoot(a));
        // With a channel stacked, only the search item stays visible.
        assertEquals("s", items(a));
        // popFragment pops inclusively from the bottom: with one child stacked, that child.
        drawer(a, R.id.nav_home);
        // Reselecting Home leaves its child back stack empty, back at the root title and
        // indicator.
        assertEquals(0, shown(a).getChildFragmentManager().getBackStackEntryCount());
        assertEquals("Home", title(a));
        assertTrue(atRoot(a));
    }

    @Test
    public void backClosesDrawerThenPopsChild() throws Exception {
        HomeActivity a = openChannel(launch());
        DrawerLayout d = a.findViewById(R.id.drawer_layout);
        d.openDrawer(GravityCompat.START, false);
        assertTrue(d.isDrawerOpen(GravityCompat.START));
        a.onBackPressed();
        for (int i = 0; i < 50; i++) { // frames of the closing slide
            // Each pass moves the main looper 20 ms ahead and steps the drawer's scroller; 50
            // passes cover one second of animation.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            d.computeScroll();
        }
        assertFalse(d.isDrawerOpen(GravityCompat.START));
        // The first back only closed the drawer; the channel list is still shown.
        assertEquals("Sample Feed", title(a));
        // The second back pops the stacked channel list.
        a.onBackPressed();
        AppRunner.idle();
        assertEquals("Home", title(a));
        assertEquals(0, shown(a).getChildFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void backOnHomeRootAsksToExitCancelStaysOkFinishes() throws Exception {
        HomeActivity a = launch();
        a.onBackPressed();
        // The negative button dismisses the exit dialog and keeps the activity; the positive
        // button below finishes it.
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppRunner.idle();
        assertFalse(a.isFinishing());
        a.onBackPressed();
        AlertDialog exit = dialog();
        assertEquals(a.getString(R.string.exit_app_msg), shadowOf(exit).getMessage().toString());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.idle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void backOnOtherScreensReturnsHome() throws Exception {
        HomeActivity a = launch();
        Fragment home = shown(a);
        // From each other screen, one back returns to the same Home instance and title.
        for (int id : new int[]{R.id.nav_favorites, R.id.nav_settings, R.id.nav_download, R.id.nav_channels}) {
            drawer(a, id);
            a.onBackPressed();
            AppRunner.idle();
            assertSame(home, shown(a));
            assertEquals("Home", title(a));
        }
    }

    @Test
    public void editStartsActionModeLockingDrawerUntilItEnds() throws Exception {
        HomeActivity a = launch();
        ChannelAdapter adapter = (ChannelAdapter) list(a, HomeFragment.class).getAdapter();
        DrawerLayout d = a.findViewById(R.id.drawer_layout);
        click(a, R.id.menu_item_edit);
        // While edit's action mode runs, the drawer is locked closed.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, d.getDrawerLockMode(GravityCompat.START));
        assertTrue(adapter.isEditMode());
        a.findViewById(R.id.action_mode_close_button).performClick();
        AppRunner.idle();
        // Closing the action mode unlocks the drawer and leaves edit mode.
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, d.getDrawerLockMode(GravityCompat.START));
        assertFalse(adapter.isEditMode());
    }

    @Test
    public void settingsShowsAboutPageUnderSettingsTitle() throws Exception {
        HomeActivity a = launch();
        drawer(a, R.id.nav_settings);
        assertEquals("Settings", title(a));
        List<Fragment> children = shown(a).getChildFragmentManager().getFragments();
        // Settings holds AboutFragment as its first child, which loads the site's root page.
        assertTrue(children.get(0) instanceof AboutFragment);
        WebView web = children.get(0).getView().findViewById(R.id.browser_about);
        assertEquals("http://appsite.example/", shadowOf(web).getLastLoadedUrl());

        // A video on the first page goes fullscreen and comes back.
        View video = new View(a);
        boolean[] hidden = {false};
        // The callback only sets hidden[0]; showing the custom view must hide the page layout and
        // show the video view.
        shadowOf(web).getWebChromeClient().onShowCustomView(video, () -> hidden[0] = true);
        View content = children.get(0).getView().findViewById(R.id.linearlayout);
        assertFalse(content.isShown());
        assertTrue(video.isShown());
        shadowOf(web).getWebChromeClient().onHideCustomView();
        // Hiding the custom view restores the layout, calls the callback and detaches the video
        // view.
        assertTrue(content.isShown() && hidden[0]);
        assertNull(video.getParent());
    }
}
