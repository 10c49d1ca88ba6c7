package com.wellalin.app.android.ui.videoView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.view.WindowManagerGlobal;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.wellalin.app.android.AppRunner;
import com.wellalin.app.android.R;
import com.wellalin.app.android.download.DownloadUtils;
import com.wellalin.app.android.entry.Entry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import loopback.LoopbackServer;
import unnamed.EntryStore;
import unnamed.RssFeedParser;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /** Item i of the sample feed, read from its file. */
    public static Entry sample(int i) throws Exception {
        LoopbackServer.start(new File(System.getProperty("user.dir")));
        return new RssFeedParser().parse(new FileInputStream("stubs/site/feeds.example/sample")).get(i);
    }

    /** The mp4 player as RssHelper.playEntry starts it. */
    public static Mp4VideoViewActivity mp4(Entry entry) {
        Intent intent = new Intent().putExtra("entry_extra", entry)
                .putExtra("video_link", entry.getFilmUrl()).putExtra("video_name", entry.getTitle());
        return Robolectric.buildActivity(Mp4VideoViewActivity.class, intent).setup().get();
    }

    /** The list of the popup menu shown last. */
    public static ListView popup() {
        ArrayList<View> views = WindowManagerGlobal.getInstance().getWindowViews();
        return AppRunner.findList(views.get(views.size() - 1));
    }

    public static void pick(ListView menu, String title) {
        for (int i = 0; i < menu.getCount(); i++) {
            if (menu.getAdapter().getItem(i).toString().equals(title)) {
                menu.performItemClick(null, i, i);
            }
        }
        AppRunner.idle();
    }

    /** Once the player knows the 10 s duration, the user drags the seek bar to progress. */
    static void seek(Activity player, int progress) throws Exception {
        shadowOf((VideoView) player.findViewById(R.id.video_view)).setDuration(10000);
        TextView total = player.findViewById(R.id.mediacontroller_time_total);
        AppRunner.waitUntil(() -> total.getText().toString().equals("0:10"));
        SeekBar bar = player.findViewById(R.id.mediacontroller_seekbar);
        bar.setProgress(progress);
        ((Mp4VideoViewActivity) player).onStopTrackingTouch(bar);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void aChosenEntryGoesThroughTheSplashToThePlayerOnlyWithStorage() throws Exception {
        Activity home = AppRunner.launch();
        ListView list = AppRunner.findList(home.findViewById(R.id.listview));
        AppRunner.waitUntil(() -> list.getCount() > 0);
        list.performItemClick(null, 0, 0);
        AppRunner.waitUntil(() -> AppRunner.findList(home.findViewById(R.id.listview)).getCount() == 6);
        ListView entries = AppRunner.findList(home.findViewById(R.id.listview));
        entries.getAdapter().getView(0, null, entries).performClick();
        Intent splash = shadowOf(home).getNextStartedActivity();
        assertEquals(SplashScreenActivity.class.getName(), splash.getComponent().getClassName());

        Activity denied = Robolectric.buildActivity(SplashScreenActivity.class, splash).setup().get();
        AppRunner.idle();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(denied).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(denied).getNextStartedActivity().getAction());
        assertNull(shadowOf(denied).getNextStartedActivity());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity allowed = Robolectric.buildActivity(SplashScreenActivity.class, splash).setup().get();
        AppRunner.idle();
        Intent player = shadowOf(allowed).getNextStartedActivity();
        assertEquals(Mp4VideoViewActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("http://appsite.example/videos/clip.mp4", player.getStringExtra("video_link"));
        assertTrue(allowed.isFinishing());
        assertNull(shadowOf(allowed).getNextStartedActivity());
    }

    @Test
    public void mp4PlayerPlaysTheLinkWithControlsAndSubtitles() throws Exception {
        Activity player = mp4(sample(0));
        VideoView video = player.findViewById(R.id.video_view);
        AppRunner.waitUntil(() -> shadowOf(video).getVideoURIString() != null);
        assertEquals("http://appsite.example/videos/clip.mp4", shadowOf(video).getVideoURIString());
        assertTrue(new File(DownloadUtils.getSubtitleDir(), "clip.fr.vtt").exists());
        assertTrue(video.isPlaying());
        ImageButton play = player.findViewById(R.id.mediacontroller_play_pause);
        play.performClick();
        assertTrue(!video.isPlaying() && shadowOf(play.getDrawable()).getCreatedFromResId() == R.drawable.mediacontroller_play);
        play.performClick();
        assertTrue(video.isPlaying() && shadowOf(play.getDrawable()).getCreatedFromResId() == R.drawable.mediacontroller_pause);

        // A tap shows the bar and the controls.
        player.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        View bar = player.findViewById(R.id.actionbar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(View.VISIBLE, player.findViewById(R.id.mediacontroller_layout).getVisibility());

        seek(player, 400);
        AppRunner.waitUntil(() -> text(player, R.id.mediacontroller_time_current).equals("0:04"));
        assertEquals(4000, video.getCurrentPosition());
        assertEquals("Second line\nof the clip", text(player, R.id.subtitle_tv));
        player.findViewById(R.id.ab_caption).performClick();
        ListView menu = popup();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.getCount(); i++) {
            titles.add(menu.getAdapter().getItem(i).toString());
        }
        assertEquals("None", titles.get(0));
        assertTrue(titles.containsAll(Arrays.asList("English", "French")) && titles.size() == 3);
        pick(menu, "French");
        assertEquals("Deuxième ligne", text(player, R.id.subtitle_tv));
        player.findViewById(R.id.ab_caption).performClick();
        pick(popup(), "None");
        assertEquals("", text(player, R.id.subtitle_tv));

        AppRunner.waitUntil(() -> bar.getVisibility() == View.GONE);
        assertEquals(View.INVISIBLE, player.findViewById(R.id.mediacontroller_layout).getVisibility());
    }

    @Test
    public void mp4PlayerPrefersTheStoredCopyAndSubtitlesOnDisk() throws Exception {
        Entry entry = sample(0);
        File copy = new File(DownloadUtils.getVideoDir(), "mine.mp4");
        Files.write(copy.toPath(), new byte[1]);
        EntryStore.saveEntry(RuntimeEnvironment.getApplication(), sample(0).setFileName("mine.mp4"));
        for (String name : new String[]{"clip.en.srt", "clip.fr.vtt"}) {
            Files.write(new File(DownloadUtils.getSubtitleDir(), name).toPath(),
                    "1\n00:00:00,000 --> 00:00:09,000\nOn disk\n".getBytes());
        }
        Activity player = mp4(entry);
        assertEquals(copy.getPath(), shadowOf((VideoView) player.findViewById(R.id.video_view)).getVideoURIString());
        assertEquals(View.GONE, player.findViewById(R.id.ab_download).getVisibility());
        seek(player, 100);
        AppRunner.waitUntil(() -> text(player, R.id.subtitle_tv).equals("On disk"));
        copy.delete();
        new File(DownloadUtils.getSubtitleDir(), "clip.en.srt").delete();
        new File(DownloadUtils.getSubtitleDir(), "clip.fr.vtt").delete();
    }

    @Test
    public void webAndM3u8PlayersLoadTheLinkOrShowTheLinkError() throws Exception {
        Entry web = sample(5);
        Intent intent = new Intent().putExtra("entry_extra", web)
                .putExtra("video_link", web.getFilmUrl()).putExtra("video_name", web.getTitle());
        Activity player = Robolectric.buildActivity(WebViewPlayerActivity.class, intent).setup().get();
        assertEquals("http://appsite.example/videos/clip.html",
                shadowOf((WebView) ((ViewGroup) player.findViewById(R.id.main_content)).getChildAt(0)).getLastLoadedUrl());
        assertEquals("Web Clip", text(player, R.id.ab_title));
        player.findViewById(R.id.action_left).performClick();
        assertTrue(player.isFinishing());
        intent.putExtra("video_link", "");
        Robolectric.buildActivity(WebViewPlayerActivity.class, intent).setup();
        assertEquals(player.getString(R.string.not_load_link), ShadowToast.getTextOfLatestToast());

        Entry live = sample(1);
        intent = new Intent().putExtra("entry_extra", live)
                .putExtra("video_link", live.getFilmUrl()).putExtra("video_name", live.getTitle());
        player = Robolectric.buildActivity(M3U8ViewPlayerActivity.class, intent).setup().get();
        Object uri = ReflectionHelpers.getField(player.findViewById(R.id.buffer), "uri");
        assertEquals("http://appsite.example/videos/live.m3u8", String.valueOf(uri));
        assertEquals("Live Stream", text(player, R.id.ab_title));
        ShadowToast.reset();
        Robolectric.buildActivity(M3U8ViewPlayerActivity.class, intent.putExtra("video_link", "")).setup();
        assertEquals(player.getString(R.string.not_load_link), ShadowToast.getTextOfLatestToast());
    }
}
