/*
 * Exercises the video player screens under Robolectric: the splash screen's gate on the storage
 * permission, the MP4 player's play/pause, seeking, controls and subtitle menu, its use of a
 * stored copy, and how the web and M3U8 players handle a link. Entries come from parsing a feed
 * file while LoopbackServer serves the working directory, and extras packs an entry into the
 * extras the players read. The helpers share Robolectric's window and view state: popup takes the
 * newest window view as the menu just opened, and seek must give the shadow VideoView a duration
 * before the seek bar maps to a time.
 */
package com.wellalin.app.android.ui.videoView;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import com.wellalin.app.android.AppRunner;
import com.wellalin.app.android.R;
import com.wellalin.app.android.download.DownloadUtils;
import com.wellalin.app.android.entry.Entry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;

import loopback.LoopbackServer;
import unnamed.EntryStore;
import unnamed.RssFeedParser;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /**
     * Each call starts the loopback server and parses the sample feed again, then returns entry i.
     * The tests' assertions show that index 0 is the MP4 clip, 1 the live stream and 5 the web
     * clip.
     */
    public static Entry sample(int i) throws Exception {
        LoopbackServer.start(new File(System.getProperty("user.dir")));
        return new RssFeedParser().parse(new FileInputStream("stubs/site/feeds.example/sample")).get(i);
    }

    static Intent extras(Entry e) {
        // The entry is passed whole, and its film URL and title are also passed under their own
        // keys.
        return new Intent().putExtra("entry_extra", e).putExtra("video_link", e.getFilmUrl()).putExtra("video_name", e.getTitle());
    }

    public static Activity mp4(Entry entry) {
        return Robolectric.buildActivity(Mp4VideoViewActivity.class, extras(entry)).setup().get();
    }

    /** The popup menu shown last. */
    public static ListView popup() {
        // The last window view is taken as the newest window, which right after a caption click is
        // its popup menu.
        ArrayList<View> views = WindowManagerGlobal.getInstance().getWindowViews();
        return AppRunner.findList(views.get(views.size() - 1));
    }

    public static void pick(ListView menu, String title) {
        // Every item whose text equals the title is clicked, not only the first. AppRunner.idle
        // then runs so the choice takes effect before the caller asserts.
        for (int i = 0; i < menu.getCount(); i++) {
            if (menu.getAdapter().getItem(i).toString().equals(title)) {
                menu.performItemClick(null, i, i);
            }
        }
        AppRunner.idle();
    }

    /** The user drags the seek bar of a 10 s video. */
    static void seek(Activity player, int progress) throws Exception {
        // A duration of 10000 ms is set on the shadow, and the wait for "0:10" makes sure the
        // controller has read it before seeking. With that duration, progress 400 gives "0:04", so
        // the bar's scale is tenths of a percent of the length.
        shadowOf((VideoView) player.findViewById(R.id.video_view)).setDuration(10000);
        AppRunner.waitUntil(() -> text(player, R.id.mediacontroller_time_total).equals("0:10"));
        SeekBar bar = player.findViewById(R.id.mediacontroller_seekbar);
        // The end of a drag is simulated by calling the activity's onStopTrackingTouch with the
        // bar after its progress is set.
        bar.setProgress(progress);
        ((Mp4VideoViewActivity) player).onStopTrackingTouch(bar);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static ListView list(Activity a) {
        return AppRunner.findList(a.findViewById(R.id.listview));
    }

    @Test
    public void aChosenEntryGoesThroughTheSplashToThePlayerOnlyWithStorage() throws Exception {
        // Opens the first channel on Home, waits for its six entries, then clicks the first entry
        // row. The intent this starts must target the splash screen.
        Activity home = AppRunner.launch();
        AppRunner.waitUntil(() -> list(home).getCount() > 0);
        list(home).performItemClick(null, 0, 0);
        AppRunner.waitUntil(() -> list(home).getCount() == 6);
        list(home).getAdapter().getView(0, null, list(home)).performClick();
        Intent splash = shadowOf(home).getNextStartedActivity();
        assertEquals(SplashScreenActivity.class.getName(), splash.getComponent().getClassName());

        // Without WRITE_EXTERNAL_STORAGE, the splash only requests permissions, and the second
        // assertNull shows that no player start is queued behind the request.
        Activity denied = Robolectric.buildActivity(SplashScreenActivity.class, splash).setup().get();
        AppRunner.idle();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(denied).getNextStartedActivity().getAction());
        assertNull(shadowOf(denied).getNextStartedActivity());

        // Once the permission is granted, a new splash built from the same intent starts the MP4
        // player exactly once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity allowed = Robolectric.buildActivity(SplashScreenActivity.class, splash).setup().get();
        AppRunner.idle();
        assertEquals(Mp4VideoViewActivity.class.getName(), shadowOf(allowed).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(allowed).getNextStartedActivity());

        // The user leaves the splash before the ad answers: the entry opens once, on return.
        ReflectionHelpers.setStaticField(SplashScreenActivity.class, "lastShownTime", 0L);
        // The splash is paused straight after resume and idled while paused, so pending work
        // completes while it is not in front. The player must start once, after resume().
        ActivityController<SplashScreenActivity> left = Robolectric.buildActivity(SplashScreenActivity.class, splash).create().start().resume().pause();
        AppRunner.idle();
        left.resume();
        assertEquals(Mp4VideoViewActivity.class.getName(), shadowOf(left.get()).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(left.get()).getNextStartedActivity());
    }

    @Test
    public void mp4PlayerKeepsTheUsersPauseAndStopsItsTimersWhenClosed() throws Exception {
        ActivityController<Mp4VideoViewActivity> controller = Robolectric.buildActivity(Mp4VideoViewActivity.class, extras(sample(0))).setup();
        Activity player = controller.get();
        VideoView video = player.findViewById(R.id.video_view);
        // The user pauses, and a pause/resume cycle of the activity must not restart playback.
        player.findViewById(R.id.mediacontroller_play_pause).performClick();
        controller.pause().resume();
        assertFalse(video.isPlaying());

        seek(player, 100);
        // After destroy, the shadow duration changes to 20 s and real time passes. The total label
        // still reading "0:10" shows that no timer refreshed the controls after the activity was
        // closed.
        controller.pause().stop().destroy();
        shadowOf(video).setDuration(20000);
        Thread.sleep(1500);
        AppRunner.idle();
        assertEquals("0:10", text(player, R.id.mediacontroller_time_total));
    }

    @Test
    public void mp4PlayerPlaysTheLinkWithControlsAndSubtitles() throws Exception {
        Activity player = mp4(sample(0));
        VideoView video = player.findViewById(R.id.video_view);
        // The URI may be set asynchronously, hence the wait. By then the French VTT subtitle file
        // exists in the subtitle directory.
        AppRunner.waitUntil(() -> "http://appsite.example/videos/clip.mp4".equals(shadowOf(video).getVideoURIString()));
        assertTrue(new File(DownloadUtils.getSubtitleDir(), "clip.fr.vtt").exists());
        ImageButton play = player.findViewById(R.id.mediacontroller_play_pause);
        // Each click toggles playback, and the button's drawable switches between the play and
        // pause resources to match.
        play.performClick();
        assertTrue(!video.isPlaying() && shadowOf(play.getDrawable()).getCreatedFromResId() == R.drawable.mediacontroller_play);
        play.performClick();
        assertTrue(video.isPlaying() && shadowOf(play.getDrawable()).getCreatedFromResId() == R.drawable.mediacontroller_pause);

        // A touch down at (5,5) on the activity shows both the action bar and the media
        // controller.
        player.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        View bar = player.findViewById(R.id.actionbar);
        View controls = player.findViewById(R.id.mediacontroller_layout);
        assertTrue(bar.isShown() && controls.isShown());

        seek(player, 400);
        AppRunner.waitUntil(() -> text(player, R.id.mediacontroller_time_current).equals("0:04"));
        // At 4 s the default subtitle shows its second cue. The caption button then opens a popup
        // of three choices: French replaces the text at the same position, and None clears it.
        assertEquals("Second line\nof the clip", text(player, R.id.subtitle_tv));
        player.findViewById(R.id.ab_caption).performClick();
        ListView menu = popup();
        assertEquals(3, menu.getCount());
        pick(menu, "French");
        assertEquals("Deuxième ligne", text(player, R.id.subtitle_tv));
        player.findViewById(R.id.ab_caption).performClick();
        pick(popup(), "None");
        assertEquals("", text(player, R.id.subtitle_tv));

        // With no further touch, the bars hide on their own; once the action bar is GONE, the
        // controls must be hidden too.
        AppRunner.waitUntil(() -> bar.getVisibility() == View.GONE);
        assertFalse(controls.isShown());
    }

    @Test
    public void mp4PlayerPrefersTheStoredCopyAndSubtitlesOnDisk() throws Exception {
        // An empty file saved under the entry's file name makes the player use that local path
        // instead of the link and hide the download button.
        File copy = new File(DownloadUtils.getVideoDir(), "mine.mp4");
        copy.createNewFile();
        EntryStore.saveEntry(RuntimeEnvironment.getApplication(), sample(0).setFileName("mine.mp4"));
        String[] subtitles = {"clip.en.srt", "clip.fr.vtt"};
        // Both subtitle files hold one cue from 0 to 9 s. Seeking to progress 100 (1 s) therefore
        // shows "On disk" whichever track is chosen.
        for (String name : subtitles) {
            Files.write(new File(DownloadUtils.getSubtitleDir(), name).toPath(), "00:00:00,000 --> 00:00:09,000\nOn disk".getBytes());
        }
        Activity player = mp4(sample(0));
        assertEquals(copy.getPath(), shadowOf((VideoView) player.findViewById(R.id.video_view)).getVideoURIString());
        assertEquals(View.GONE, player.findViewById(R.id.ab_download).getVisibility());
        seek(player, 100);
        AppRunner.waitUntil(() -> text(player, R.id.subtitle_tv).equals("On disk"));
        // The files written here are deleted so that later tests do not find a stored copy or
        // subtitles.
        copy.delete();
        for (String name : subtitles) {
            new File(DownloadUtils.getSubtitleDir(), name).delete();
        }
    }

    @Test
    public void webAndM3u8PlayersLoadTheLinkOrShowTheLinkError() throws Exception {
        Intent intent = extras(sample(5));
        Activity player = Robolectric.buildActivity(WebViewPlayerActivity.class, intent).setup().get();
        // The WebView is reached as the first child of main_content, not by an id.
        WebView web = (WebView) ((ViewGroup) player.findViewById(R.id.main_content)).getChildAt(0);
        assertEquals("http://appsite.example/videos/clip.html", shadowOf(web).getLastLoadedUrl());
        assertEquals("Web Clip", text(player, R.id.ab_title));
        // action_left closes the web player.
        player.findViewById(R.id.action_left).performClick();
        assertTrue(player.isFinishing());
        // An empty link shows the link error toast. The WebView of the first player is then
        // expected to have password saving off.
        Robolectric.buildActivity(WebViewPlayerActivity.class, intent.putExtra("video_link", "")).setup();
        assertEquals("Cannot load the link", ShadowToast.getTextOfLatestToast());
        assertFalse(web.getSettings().getSavePassword());
        ShadowToast.reset();
        // With no extras at all, the same toast appears, and the test only passes if the later
        // touch event does not throw.
        player = Robolectric.buildActivity(WebViewPlayerActivity.class).setup().get();
        assertEquals("Cannot load the link", ShadowToast.getTextOfLatestToast());
        player.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));

        ShadowToast.reset();
        intent = extras(sample(1));
        player = Robolectric.buildActivity(M3U8ViewPlayerActivity.class, intent).setup().get();
        // The M3U8 player's buffer view keeps the stream URI in its field uri, which is read by
        // reflection.
        assertEquals("http://appsite.example/videos/live.m3u8", ReflectionHelpers.getField(player.findViewById(R.id.buffer), "uri").toString());
        assertEquals("Live Stream", text(player, R.id.ab_title));
        Robolectric.buildActivity(M3U8ViewPlayerActivity.class, intent.putExtra("video_link", "")).setup();
        assertEquals("Cannot load the link", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        Robolectric.buildActivity(M3U8ViewPlayerActivity.class).setup();
        assertEquals("Cannot load the link", ShadowToast.getTextOfLatestToast());
    }
}
