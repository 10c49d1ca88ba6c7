package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.wellalin.app.android.AppRunner;
import com.wellalin.app.android.R;
import com.wellalin.app.android.download.DownloadUtils;
import com.wellalin.app.android.function.home.HomeActivity;
import com.wellalin.app.android.ui.videoView.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DownloadFragmentTest {

    static String row(ListView list, int i, int id) {
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void downloadsAreListedFollowedRenamedDeletedAndPlayedFromTheFile() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File kept = new File(DownloadUtils.getVideoDir(), "alpha.mp4");
        kept.createNewFile();
        DownloadFilesTest.stored("http://a/alpha.mp4", "Alpha", "alpha.mp4");
        HomeActivity home = (HomeActivity) AppRunner.launch();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_download, 0);
        AppRunner.idle();
        DownloadFragment screen = null;
        for (Object f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof DownloadFragment) {
                screen = (DownloadFragment) f;
            }
        }
        ListView list = AppRunner.findList(screen.getView());
        assertEquals(1, list.getCount());

        // A download started elsewhere shows on a new row with its percentage, then finishes.
        String url = DownloadFilesTest.slowVideo(false, false);
        DownloadUtils.startDownloadService(home, new com.wellalin.app.android.entry.Entry("Beta", url, "video/mp4", ""), "Beta.mp4");
        Robolectric.buildService(com.wellalin.app.android.download.DownloadService.class,
                shadowOf(home).getNextStartedService()).create().startCommand(0, 1);
        AppRunner.waitUntil(() -> list.getCount() == 2 && row(list, 1, R.id.download_progress_tv).equals("1%"));
        DownloadFilesTest.gate.countDown();
        AppRunner.waitUntil(() -> !list.getAdapter().getView(1, null, list).findViewById(R.id.progress).isShown());

        Toolbar toolbar = home.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.menu_item_search).getActionView()).setQuery("alp", false);
        AppRunner.waitUntil(() -> list.getCount() == 1);
        assertEquals("Alpha", row(list, 0, R.id.entry_name));

        toolbar.getMenu().performIdentifierAction(R.id.menu_item_edit, 0);
        AppRunner.idle();
        list.getAdapter().getView(0, null, list).findViewById(R.id.edit_iv).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        EditText name = rename.findViewById(R.id.name_video_et);
        name.setText("");
        rename.findViewById(R.id.download_bt).performClick();
        assertTrue(rename.isShowing());
        name.setText("Alpine");
        rename.findViewById(R.id.download_bt).performClick();
        AppRunner.idle();
        assertFalse(rename.isShowing());
        ((SearchView) toolbar.getMenu().findItem(R.id.menu_item_search).getActionView()).setQuery("", false);
        AppRunner.waitUntil(() -> list.getCount() == 2);
        assertEquals("Alpine", row(list, 0, R.id.entry_name));

        // A tap plays the local file.
        list.getAdapter().getView(0, null, list).performClick();
        Intent splash = shadowOf(home).getNextStartedActivity();
        Robolectric.buildActivity(SplashScreenActivity.class, splash).setup();
        AppRunner.idle();
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        VideoView video = Robolectric.buildActivity(com.wellalin.app.android.ui.videoView.Mp4VideoViewActivity.class, play)
                .setup().get().findViewById(R.id.video_view);
        assertEquals(kept.getPath(), shadowOf(video).getVideoURIString());

        list.getAdapter().getView(1, null, list).findViewById(R.id.delete_iv).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        AppRunner.idle();
        assertEquals(1, list.getCount());
        assertFalse(new File(DownloadUtils.getVideoDir(), "Beta.mp4").exists());
        kept.delete();
    }
}
