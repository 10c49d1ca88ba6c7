/*
 * Checks how HomeActivity and its cast-aware fragments follow the shared Cast SessionManager, and
 * how a castable entry reaches a connected device through the splash screen. launch keeps the
 * session manager in a field so the @After hook can end any session a test leaves open. overlays
 * counts decor TextViews showing the home title, which is how the tests detect the overlay on the
 * home screen.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaTrack;
import com.google.android.gms.cast.framework.*;
import com.wellalin.app.android.AppRunner;
import com.wellalin.app.android.R;
import com.wellalin.app.android.entry.Channel;
import com.wellalin.app.android.function.home.*;
import com.wellalin.app.android.ui.videoView.SplashScreenActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CastFlowTest {
    SessionManager sessions;

    @After
    public void endSession() {
        if (sessions != null) sessions.endCurrentSession(true); // the stand-in's context is static
    }

    HomeActivity launch() throws Exception {
        HomeActivity a = (HomeActivity) AppRunner.launch();
        sessions = CastContext.getSharedInstance(a).getSessionManager();
        return a;
    }

    /**
     * A result of 1 means the overlay is up, and 0 means it is gone.
     */
    static int overlays(Activity a) {
        ViewGroup decor = (ViewGroup) a.getWindow().getDecorView();
        int n = 0;
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof TextView
                    && ((TextView) decor.getChildAt(i)).getText().toString().equals(a.getString(R.string.home_titile))) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void sessionListenersFollowResumeAndPauseMenuItemAndOverlayOnce() throws Exception {
        HomeActivity a = launch();
        BaseCastFragment root = (BaseCastFragment) FavoritesTest.top(a, HomeFragment.class);
        assertEquals(R.id.media_route_menu_item, a.mediaRouteMenuItem.getItemId());
        assertEquals(1, overlays(a));
        CastSession s = sessions.pickDevice("TV"); // a cast state change tries the overlay again
        AppRunner.idle();
        assertEquals(0, overlays(a));
        // A new session reaches both the activity and the root fragment of the Home container, and
        // ending it clears the activity's session.
        assertSame(s, a.castSession);
        assertSame(s, root.castSession);
        sessions.endCurrentSession(true);
        assertNull(a.castSession);

        // While the activity is paused, a newly picked session reaches neither the activity nor
        // the fragment. After resume, ending that session still leaves the activity with null.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
        s = sessions.pickDevice("TV");
        assertNull(a.castSession);
        assertNotSame(s, root.castSession);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
        sessions.endCurrentSession(true);
        assertNull(a.castSession);
    }

    static Intent tap(HomeActivity a, ListView l, String title) throws Exception {
        FavoritesTest.row(l, title).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void castableEntryGoesThroughSplashIntoTheSessionOthersPlayOnDevice() throws Exception {
        // The cast feed channel is inserted before launch and opened at position 0 on Home.
        RssHelper.insertChannel(RuntimeEnvironment.getApplication(), new Channel("Cast Feed", "http://feeds.example/cast"));
        HomeActivity a = launch();
        ListView l = FavoritesTest.openChannel(a, 0);
        // With no session, tapping the castable clip starts the splash without SHOULD_BACK. With a
        // session, an uncastable entry also goes without it.
        assertFalse(tap(a, l, "Cast Clip").hasExtra("SHOULD_BACK"));
        CastSession s = sessions.pickDevice("TV");
        assertFalse(tap(a, l, "Uncastable Stream").hasExtra("SHOULD_BACK"));

        // A castable entry tapped during a session gets SHOULD_BACK. Its splash finishes by itself
        // with nothing loaded on the device, so the load waits for the splash's result to return
        // to HomeActivity.
        Intent splash = tap(a, l, "Cast Clip");
        assertTrue(splash.getBooleanExtra("SHOULD_BACK", false));
        Activity done = Robolectric.buildActivity(SplashScreenActivity.class, splash).setup().get();
        AppRunner.waitUntil(done::isFinishing);
        assertNull(s.getRemoteMediaClient().getMediaInfo());
        shadowOf(a).receiveResult(splash, Activity.RESULT_CANCELED, null); // the user left the splash
        assertNull(s.getRemoteMediaClient().getMediaInfo());
        tap(a, l, "Cast Clip");
        sessions.endCurrentSession(true); // the device went away while the splash was up
        // A RESULT_OK that arrives after the session ended loads nothing.
        shadowOf(a).receiveResult(splash, Activity.RESULT_OK, null);
        assertNull(s.getRemoteMediaClient().getMediaInfo());
        s = sessions.pickDevice("TV");
        tap(a, l, "Cast Clip");
        // An OK result with a live session loads the clip into the remote media client.
        shadowOf(a).receiveResult(splash, Activity.RESULT_OK, null);

        // The media info must carry the clip URL as buffered video/mp4, the title, an empty
        // subtitle, the thumbnail image and two tracks.
        MediaInfo m = s.getRemoteMediaClient().getMediaInfo();
        assertEquals(FavoritesTest.CLIP, m.getContentId());
        assertEquals(MediaInfo.STREAM_TYPE_BUFFERED, m.getStreamType());
        assertEquals("video/mp4", m.getContentType());
        assertEquals("Cast Clip", m.getMetadata().getString(MediaMetadata.KEY_TITLE));
        assertEquals("", m.getMetadata().getString(MediaMetadata.KEY_SUBTITLE));
        assertEquals("http://appsite.example/videos/clip.png", m.getMetadata().getImages().get(0).getUrl().toString());
        assertEquals(2, m.getMediaTracks().size());
        // The assertions expect the second track to have id 2 and the name and language German,
        // with the fr.vtt file as its content, and the first track to have id 0.
        MediaTrack german = m.getMediaTracks().get(1);
        assertEquals("2 German German http://appsite.example/videos/clip.fr.vtt", german.getId() + " "
                + german.getName() + " " + german.getLanguage() + " " + german.getContentId());
        assertEquals(0, m.getMediaTracks().get(0).getId());
    }
}
