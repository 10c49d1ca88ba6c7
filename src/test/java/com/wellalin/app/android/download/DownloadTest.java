package com.wellalin.app.android.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;

import com.wellalin.app.android.AppRunner;
import com.wellalin.app.android.R;
import com.wellalin.app.android.entry.Entry;
import com.wellalin.app.android.ui.videoView.PlayerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.DownloadFilesTest;
import unnamed.EntryStore;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    final Application app = RuntimeEnvironment.getApplication();
    final List<String> seen = new ArrayList<>();

    /** Records each download broadcast's state, with the visibility of the views at that time. */
    void record(View... views) {
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                String line = ((DownloadService.DownloadUpdate) intent.getSerializableExtra("progress")).state.name();
                for (View view : views) {
                    line += " " + view.getVisibility();
                }
                seen.add(line);
            }
        }, new IntentFilter("pis.android.rss.rssplayer.RECEIVE_DOWNLOAD"));
    }

    /** The service Android starts for the last startService, created and handed the command. */
    ServiceController<DownloadService> runService() {
        return Robolectric.buildService(DownloadService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
    }

    @Test
    public void theDownloadButtonSavesTheVideoWhileThePlayerShowsTheSpinner() throws Exception {
        assertEquals(View.GONE, PlayerTest.mp4(PlayerTest.sample(1)).findViewById(R.id.ab_download).getVisibility());
        Activity player = PlayerTest.mp4(PlayerTest.sample(0));
        View button = player.findViewById(R.id.ab_download);
        View spinner = player.findViewById(R.id.progress);
        assertEquals(View.VISIBLE, button.getVisibility());
        int windows = android.view.WindowManagerGlobal.getInstance().getWindowViews().size();
        button.performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(player).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(windows, android.view.WindowManagerGlobal.getInstance().getWindowViews().size());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        button.performClick();
        PlayerTest.pick(PlayerTest.popup(), "Use default name");
        record(spinner, button);
        runService();
        AppRunner.waitUntil(() -> seen.contains("FINISHED 8 8"));
        assertTrue(seen.contains("DOWNLOADING 0 8"));
        File file = new File(DownloadUtils.getVideoDir(), "Clip.mp4");
        assertEquals(16420, file.length());
        assertEquals("Clip.mp4", EntryStore.findEntryByUrl(app, "http://appsite.example/videos/clip.mp4").getFileName());
        file.delete();
    }

    /** The file name and title the download menu item (and the name typed, if any) give. */
    String named(Entry entry, String item, String typed) {
        PlayerTest.mp4(entry).findViewById(R.id.ab_download).performClick();
        PlayerTest.pick(PlayerTest.popup(), item);
        if (typed != null) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.name_video_et)).setText(typed);
            dialog.findViewById(R.id.download_bt).performClick();
            assertFalse(dialog.isShowing());
        }
        Intent intent = shadowOf(app).getNextStartedService();
        return intent.getStringExtra("file_name") + " " + ((Entry) intent.getSerializableExtra("entry_extra")).getTitle();
    }

    @Test
    public void fileNamesComeFromTheTitlesOrTheUserOrAreGenerated() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Entry entry = new Entry("Item", "http://x/v.mp4", "video/mp4", "");
        entry.setVideoTitle("a/b");
        entry.setMediaTitle("Media");
        assertEquals("a_b.mp4 a/b", named(entry, "Use default name", null));
        entry.setVideoTitle("");
        assertEquals("Media.mp4 Media", named(entry, "Use default name", null));
        entry.setMediaTitle(null);
        assertTrue(named(entry, "Use default name", null).matches("video-\\d+\\.mp4 video-\\d+"));
        assertEquals("Mine.mp4 Mine", named(entry, "New name", "Mine"));
        assertTrue(named(entry, "New name", "").matches("video-\\d+\\.mp4 video-\\d+"));
        assertEquals("sub.srt", DownloadUtils.getFileName("http://a/b/sub.srt"));
    }

    /** Starts a download of url, waits until the entry is stored, then lets the server go on. */
    ServiceController<DownloadService> started(String url) throws Exception {
        record();
        DownloadUtils.startDownloadService(app, new Entry("Slow", url, "video/mp4", ""), "Slow.mp4");
        ServiceController<DownloadService> service = runService();
        AppRunner.waitUntil(() -> EntryStore.findEntryByUrl(app, url) != null);
        return service;
    }

    @Test
    public void aStoppedDownloadIsForgotten() throws Exception {
        String url = DownloadFilesTest.slowVideo(false, false);
        started(url).destroy();
        DownloadFilesTest.gate.countDown();
        AppRunner.waitUntil(() -> seen.contains("STOPPED"));
        assertNull(EntryStore.findEntryByUrl(app, url));
        assertFalse(new File(DownloadUtils.getVideoDir(), "Slow.mp4").exists());
    }

    @Test
    public void aFailedDownloadIsForgotten() throws Exception {
        String url = DownloadFilesTest.slowVideo(true, true);
        started(url);
        DownloadFilesTest.gate.countDown();
        AppRunner.waitUntil(() -> seen.contains("ERROR"));
        assertNull(EntryStore.findEntryByUrl(app, url));
    }
}
