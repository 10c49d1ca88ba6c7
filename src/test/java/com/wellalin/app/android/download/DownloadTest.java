/*
 * Drives the video download flow under Robolectric: the player's download button, the naming popup
 * and dialog, the started download service, and the local broadcasts it sends back. Each test
 * first queues a service start, through the UI or DownloadUtils, and only then does runService
 * build the service from that recorded intent. record turns each progress broadcast into a text
 * line in the shared seen list. The tests wait on those lines and then check the stored entry and
 * the file on disk.
 */
package com.wellalin.app.android.download;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.*;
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
import java.util.*;

import unnamed.DownloadFilesTest;
import unnamed.EntryStore;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * One line per received progress broadcast, in arrival order; record must be called before
     * runService or the early broadcasts are not captured.
     */
    final List<String> seen = new ArrayList<>();

    /** Records each broadcast's state and the views' visibility. */
    void record(View... views) {
        // The receiver is registered on the app's LocalBroadcastManager and is not unregistered
        // here, so it keeps adding lines for the rest of the test.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                // A line is the state name followed by each given view's visibility as an int,
                // e.g. progress shown and button gone gives "DOWNLOADING 0 8" (VISIBLE is 0, GONE
                // is 8).
                String line = ((DownloadService.DownloadUpdate) intent.getSerializableExtra("progress")).state.name();
                for (View view : views) {
                    line += " " + view.getVisibility();
                }
                seen.add(line);
            }
        }, new IntentFilter("pis.android.rss.rssplayer.RECEIVE_DOWNLOAD"));
    }

    ServiceController<DownloadService> runService() {
        // create() then startCommand with flags 0 and start id 1 runs onStartCommand with the
        // intent queued by the earlier UI or DownloadUtils call.
        return Robolectric.buildService(DownloadService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
    }

    @Test
    public void theDownloadButtonSavesTheVideoWhileThePlayerShowsTheSpinner() throws Exception {
        assertEquals(View.GONE, PlayerTest.mp4(PlayerTest.sample(1)).findViewById(R.id.ab_download).getVisibility());
        Activity player = PlayerTest.mp4(PlayerTest.sample(0));
        View button = player.findViewById(R.id.ab_download);
        button.performClick();
        // Without the storage permission the first tap only asks for it, and no naming popup
        // opens.
        assertNotNull(shadowOf(player).getLastRequestedPermission());
        assertNull(PlayerTest.popup());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        button.performClick();
        PlayerTest.pick(PlayerTest.popup(), "Use default name");
        record(player.findViewById(R.id.progress), button);
        runService();
        // FINISHED with both views at 8 means the spinner and the button are both GONE at the end,
        // while the DOWNLOADING line shows the spinner visible and the button hidden.
        AppRunner.waitUntil(() -> seen.contains("FINISHED 8 8"));
        assertTrue(seen.contains("DOWNLOADING 0 8"));
        assertEquals("Clip.mp4", EntryStore.findEntryByUrl(app, "http://appsite.example/videos/clip.mp4").getFileName());
        // The delete must succeed, which proves the file was written under the title-derived name,
        // and it also removes the file.
        assertTrue(new File(DownloadUtils.getVideoDir(), "Clip.mp4").delete());
    }

    /** File name and title from the menu item (and the name typed). */
    String named(Entry entry, String item, String typed) {
        // Opens the player, taps download and picks the item; for "New name", the typed text goes
        // into the dialog before its download button is pressed, e.g. the title "a/b" with the
        // default name gives "a_b.mp4 a/b".
        PlayerTest.mp4(entry).findViewById(R.id.ab_download).performClick();
        PlayerTest.pick(PlayerTest.popup(), item);
        if (typed != null) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.name_video_et)).setText(typed);
            dialog.findViewById(R.id.download_bt).performClick();
        }
        // Reads the intent the tap queued for the service and joins its file_name extra with the
        // title of its entry_extra.
        Intent intent = shadowOf(app).getNextStartedService();
        return intent.getStringExtra("file_name") + " " + ((Entry) intent.getSerializableExtra("entry_extra")).getTitle();
    }

    @Test
    public void fileNamesComeFromTheTitlesOrTheUserOrAreGenerated() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Entry entry = new Entry("Item", "http://x/v.mp4", "video/mp4", "");
        entry.setVideoTitle("a/b");
        entry.setMediaTitle("Media");
        // The slash is replaced in the file name but kept in the entry title.
        assertEquals("a_b.mp4 a/b", named(entry, "Use default name", null));
        entry.setVideoTitle("");
        assertEquals("Media.mp4 Media", named(entry, "Use default name", null));
        entry.setMediaTitle(null);
        // With no video or media title, both the file name and the title fall back to "video-"
        // plus digits.
        assertTrue(named(entry, "Use default name", null).matches("video-\\d+\\.mp4 video-\\d+"));
        assertEquals("Mine.mp4 Mine", named(entry, "New name", "Mine"));
        // An empty typed name falls back to the same generated form as a titleless default.
        assertTrue(named(entry, "New name", "").matches("video-\\d+\\.mp4 video-\\d+"));
    }

    /** Stopped or broken off once the entry is stored. */
    void forgotten(boolean stop, String state) throws Exception {
        String url = DownloadFilesTest.slowVideo(!stop, !stop);
        record();
        DownloadUtils.startDownloadService(app, new Entry("Slow", url, "video/mp4", ""), "Slow.mp4");
        ServiceController<DownloadService> service = runService();
        // Stopping or releasing gate only after the entry is stored makes the stop or failure
        // happen after it was saved, which is the case checked here.
        AppRunner.waitUntil(() -> EntryStore.findEntryByUrl(app, url) != null);
        if (stop) {
            // Destroying the service is the stop path and should yield a STOPPED broadcast;
            // without it, the run ends in ERROR.
            service.destroy();
        }
        DownloadFilesTest.gate.countDown();
        AppRunner.waitUntil(() -> seen.contains(state));
        // In both cases the stored entry is removed and no partial file is left behind.
        assertNull(EntryStore.findEntryByUrl(app, url));
        assertFalse(new File(DownloadUtils.getVideoDir(), "Slow.mp4").exists());
    }

    @Test
    public void aStoppedOrFailedDownloadIsForgotten() throws Exception {
        forgotten(true, "STOPPED");
        forgotten(false, "ERROR");
    }
}
