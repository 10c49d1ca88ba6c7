/*
 * Opens channels from the Home list and checks the entries each feed yields, the request headers
 * the feed host receives, and what a tap on each kind of entry opens. LoopbackServer.requests maps
 * a host and path to the Headers of a request sent there, and the header tests read it. The
 * helpers share the activity field: openChannel launches it when the test has not, then taps the
 * channel row, and topList waits until Home's top child shows a filled list, with the expected
 * action bar title if one is given. A tap on an entry either stacks another list inside Home or
 * starts an activity, which the test then builds itself.
 */
package com.wellalin.app.android.function.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.Headers;
import com.wellalin.app.android.AppRunner;
import com.wellalin.app.android.R;
import com.wellalin.app.android.entry.Channel;
import com.wellalin.app.android.entry.Entry;
import com.wellalin.app.android.ui.NoEncloserActivity;
import com.wellalin.app.android.ui.ReadLinkActivity;
import com.wellalin.app.android.ui.videoView.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import javax.net.ssl.SSLContext;

import loopback.LoopbackServer;
import unnamed.PreferenceStore;
import unnamed.RssHelper;

@RunWith(RobolectricTestRunner.class)
public class EntryListFragmentTest {
    /**
     * Stays null until a test or openChannel launches the activity; the helpers reuse it after
     * that.
     */
    private HomeActivity activity;

    /** Taps the Home row of the channel with that name; returns its entry list once loaded. */
    private ListView openChannel(String name) throws Exception {
        if (activity == null) {
            activity = (HomeActivity) AppRunner.launch();
        }
        ListView home = AppRunner.findList(activity.findViewById(R.id.listview));
        // The Home rows must load before the channel can be found by name.
        AppRunner.waitUntil(() -> home.getAdapter() != null && home.getAdapter().getCount() > 0);
        for (int i = 0; i < home.getAdapter().getCount(); i++) {
            if (((Channel) home.getAdapter().getItem(i)).getNameRss().equals(name)) {
                // Each row whose name matches is clicked with a null view, position i and id i.
                home.performItemClick(null, i, i);
            }
        }
        // A null title lets any title through, so this waits only for the entries to load.
        return topList(null);
    }

    /** The list of the top Home child once it shows entries (and has that title, if given). */
    private ListView topList(String title) throws Exception {
        // Assumes the first fragment is HomeFragment, as it is right after launch.
        HomeFragment home = (HomeFragment) activity.getSupportFragmentManager().getFragments().get(0);
        AppRunner.waitUntil(() -> {
            Fragment top = home.getTopFragment();
            // The top child or its view can be null while a fragment change is pending; that
            // counts as not ready.
            ListView list = top == null || top.getView() == null ? null : AppRunner.findList(top.getView());
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0
                    && (title == null || title.equals(activity.getSupportActionBar().getTitle().toString()));
        });
        // The list is looked up again after the wait because the top child may have changed
        // meanwhile.
        return AppRunner.findList(home.getTopFragment().getView());
    }

    private static String titles(ListView list) {
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Every title, the last one included, is followed by ';', e.g. "Sample Clip;Web
            // Clip;".
            titles.append(((Entry) list.getAdapter().getItem(i)).getTitle()).append(';');
        }
        return titles.toString();
    }

    /** Taps the row of the entry with that title, as a user does. */
    private static void tap(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((Entry) list.getAdapter().getItem(i)).getTitle().equals(title)) {
                // The click goes to the row's entry_layout listener, not the list's item click
                // listener.
                list.getAdapter().getView(i, null, list).findViewById(R.id.entry_layout).performClick();
            }
        }
        AppRunner.idle();
    }

    @Test
    public void tapOnChannelListsItsItemsUnderItsNameAndSearchFiltersThem() throws Exception {
        ListView list = openChannel("Sample Feed");
        assertEquals("Sample Feed", activity.getSupportActionBar().getTitle().toString());
        assertEquals("Sample Clip;Live Stream;Sample Article;More Videos;Video Page;Web Clip;", titles(list));
        // The query listener is called directly; "CLIP" matching "Sample Clip" and "Web Clip"
        // shows the filter ignores case.
        activity.onQueryTextChange("CLIP");
        AppRunner.waitUntil(() -> titles(list).equals("Sample Clip;Web Clip;"));
        Headers sent = LoopbackServer.requests.get("feeds.example/sample");
        assertEquals("2.0", sent.getFirst("VERSION"));
        assertEquals("RSSVideoPlayer1.0.3-Android", sent.getFirst("User-Agent"));
    }

    @Test
    public void ipLookupIsSavedAndSentWithLaterFeedRequests() throws Exception {
        activity = (HomeActivity) AppRunner.launch();
        PreferenceStore prefs = PreferenceStore.getInstance(activity);
        // Launching starts the IP lookup, which saves its answer to preferences; waiting for it
        // ensures the feed request below carries it.
        AppRunner.waitUntil(() -> !prefs.getIp().isEmpty());
        openChannel("Sample Feed");
        Headers sent = LoopbackServer.requests.get("feeds.example/sample");
        assertEquals(prefs.getIp(), sent.getFirst("IPADDRESS"));
        // UID is the MD5 hex of "RSSPLAYER2016-", the feed URL, "-" and the saved IP joined in
        // that order.
        assertEquals(RssHelper.md5Hex("RSSPLAYER2016-http://feeds.example/sample-" + prefs.getIp()), sent.getFirst("UID"));
    }

    @Test
    public void withoutAnIpAnswerTheAppLogsItAndFeedsStillLoad() throws Exception {
        LoopbackServer.start(new File(System.getProperty("user.dir")));
        SSLContext.getDefault(); // made now, so it keeps trusting the stand-in for later tests
        String store = System.getProperty("javax.net.ssl.trustStore");
        // The IP service's certificate is no longer trusted, so it gives no answer.
        System.setProperty("javax.net.ssl.trustStore", System.getProperty("java.home") + "/lib/security/cacerts");
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        try {
            openChannel("Sample Feed");
            // A log under tag GetIP is the sign that the failed lookup has been handled.
            AppRunner.waitUntil(() -> !ShadowLog.getLogsForTag("GetIP").isEmpty());
        } finally {
            // Both properties are restored in finally, so later tests in the same JVM get the
            // loopback trust settings back even if the wait times out.
            System.setProperty("javax.net.ssl.trustStore", store);
            System.setProperty("javax.net.ssl.trustStorePassword", "loopback");
        }
        // Without an IP, the header is still sent, with an empty value.
        assertEquals("", LoopbackServer.requests.get("feeds.example/sample").getFirst("IPADDRESS"));
    }

    @Test
    public void feedThatCannotBeReadShowsTheLoadError() throws Exception {
        RssHelper.insertChannel(RuntimeEnvironment.getApplication(), new Channel("Broken", "http://feeds.example/none"));
        activity = (HomeActivity) AppRunner.launch();
        ListView home = AppRunner.findList(activity.findViewById(R.id.listview));
        // Two rows: "Broken" sorts before "Sample Feed", so position 0 is the broken channel.
        AppRunner.waitUntil(() -> home.getAdapter() != null && home.getAdapter().getCount() == 2);
        home.performItemClick(null, 0, 0);
        AppRunner.waitUntil(() -> activity.getString(R.string.cannot_load_rss).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void itemWithoutEnclosureOpensItsTextAndReadMoreOpensItsLink() throws Exception {
        tap(openChannel("Sample Feed"), "Sample Article");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(NoEncloserActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric records the started activity instead of running it, so the test builds it
        // from the captured intent.
        Activity text = Robolectric.buildActivity(NoEncloserActivity.class, intent).setup().get();
        assertEquals("Sample Article", ((TextView) text.findViewById(R.id.ab_title)).getText().toString());
        assertEquals("An article without a video.", ((TextView) text.findViewById(R.id.tvDecs)).getText().toString().trim());
        text.findViewById(R.id.tvReadMore).performClick();
        intent = shadowOf(text).getNextStartedActivity();
        Activity page = Robolectric.buildActivity(ReadLinkActivity.class, intent).setup().get();
        assertEquals("http://appsite.example/article.html", shadowOf((android.webkit.WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        // The action bar's left control finishes the text screen.
        text.findViewById(R.id.action_left).performClick();
        assertTrue(text.isFinishing());
    }

    @Test
    public void rssAndWebContentItemsOpenNestedListsAndOtherTypesTheSplash() throws Exception {
        ListView list = openChannel("Sample Feed");
        tap(list, "Web Clip");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashScreenActivity.class.getName(), intent.getComponent().getClassName());
        // Web Clip is a type that goes to the splash screen, and it carries its entry under
        // entry_tag.
        assertEquals("Web Clip", ((Entry) intent.getSerializableExtra("entry_tag")).getTitle());
        tap(list, "More Videos");
        // An RSS item stacks a nested list titled with that item's name.
        assertEquals("Second Clip;", titles(topList("More Videos")));
        // Back pops the nested list, so the Sample Feed list is on top again for the next tap.
        activity.onBackPressed();
        tap(topList("Sample Feed"), "Video Page");
        ListView videos = topList("Video Page");
        assertEquals("clip.mp4;live.m3u8;", titles(videos));
        // The web content page yields one entry per video link, and the second entry's film URL is
        // the m3u8 link.
        assertEquals("http://appsite.example/videos/live.m3u8", ((Entry) videos.getAdapter().getItem(1)).getFilmUrl());
    }
}
