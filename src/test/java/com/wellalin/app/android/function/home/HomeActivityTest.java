/*
 * Checks the first launch of HomeActivity: the Home title, the drawer's five items with Home
 * first, and a Home list holding only the seeded "Sample Feed" channel. It then runs the
 * application's onCreate again and relaunches, to show the seed is not inserted a second time.
 */
package com.wellalin.app.android.function.home;

import static org.junit.Assert.assertEquals;

import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.widget.ListView;

import com.wellalin.app.android.AppRunner;
import com.wellalin.app.android.R;
import com.wellalin.app.android.entry.Channel;
import com.wellalin.app.android.ui.RssVideoPlayerApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private static ListView homeList(HomeActivity activity) throws Exception {
        final ListView list = AppRunner.findList(activity.findViewById(R.id.listview));
        // The wait needs at least one row, so this helper cannot wait for an empty list.
        AppRunner.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    @Test
    public void launcherOpensHomeWithDrawerAndTheSampleFeedSeededOnce() throws Exception {
        HomeActivity activity = (HomeActivity) AppRunner.launch();
        assertEquals(activity.getString(R.string.home_titile), activity.getSupportActionBar().getTitle().toString());
        Menu drawer = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        assertEquals(5, drawer.size());
        assertEquals(R.id.nav_home, drawer.getItem(0).getItemId());
        ListView list = homeList(activity);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Sample Feed", ((Channel) list.getAdapter().getItem(0)).getNameRss());

        // A second start seeds nothing more.
        ((RssVideoPlayerApplication) RuntimeEnvironment.getApplication()).onCreate();
        activity.finish();
        list = homeList((HomeActivity) AppRunner.launch());
        // Still one row, so the second onCreate added no duplicate of the seeded channel.
        assertEquals(1, list.getAdapter().getCount());
    }
}
