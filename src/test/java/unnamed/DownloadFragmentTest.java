/*
 * Walks the downloads screen end to end. A stored entry whose file exists is listed, and a
 * download started through DownloadService appears and shows its progress. The rest checks
 * searching, renaming from edit mode through a dialog, playing on tap, and deleting a row along
 * with its file. list is found once from the DownloadFragment, while row and text build a fresh
 * view from the adapter on each call, so they always read current data.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.*;
import android.widget.*;

import com.wellalin.app.android.AppRunner;
import com.wellalin.app.android.R;
import com.wellalin.app.android.download.*;
import com.wellalin.app.android.entry.Entry;
import com.wellalin.app.android.function.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DownloadFragmentTest {
    ListView list;

    View row(int i, int id) {
        return list.getAdapter().getView(i, null, list).findViewById(id);
    }

    String text(int i, int id) {
        return ((TextView) row(i, id)).getText().toString();
    }

    @Test
    public void downloadsAreListedFollowedSearchedRenamedPlayedAndDeleted() throws Exception {
        File kept = new File(DownloadUtils.getVideoDir(), "alpha.mp4");
        kept.createNewFile();
        DownloadFilesTest.stored("http://a/alpha.mp4", "Alpha", "alpha.mp4");
        HomeActivity home = (HomeActivity) AppRunner.launch();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_download, 0);
        AppRunner.idle();
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            // For fragments other than DownloadFragment, list keeps its previous value.
            list = f instanceof DownloadFragment ? AppRunner.findList(f.getView()) : list;
        }
        assertEquals(1, list.getCount());

        String url = DownloadFilesTest.slowVideo(false, false);
        DownloadUtils.startDownloadService(home, new Entry("Beta", url, "mp4", ""), "Beta.mp4");
        // The started service intent is handed to a DownloadService built by Robolectric, because
        // Robolectric only records started services.
        Robolectric.buildService(DownloadService.class, shadowOf(home).getNextStartedService()).create().startCommand(0, 1);
        // slowVideo sends 1000 of its 100000 bytes and then waits, so the new row shows "1%".
        // Opening the gate lets the download finish, and the progress text is then hidden.
        AppRunner.waitUntil(() -> list.getCount() == 2 && text(1, R.id.download_progress_tv).equals("1%"));
        DownloadFilesTest.gate.countDown();
        AppRunner.waitUntil(() -> row(1, R.id.download_progress_tv).getVisibility() == View.GONE);

        Menu menu = ((Toolbar) home.findViewById(R.id.toolbar)).getMenu();
        SearchView search = (SearchView) menu.findItem(R.id.menu_item_search).getActionView();
        search.setQuery("alp", false);
        AppRunner.waitUntil(() -> list.getCount() == 1);
        menu.performIdentifierAction(R.id.menu_item_edit, 0);
        row(0, R.id.edit_iv).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        EditText name = rename.findViewById(R.id.name_video_et);
        // An empty name keeps the rename dialog open, and a non-empty one closes it.
        name.setText("");
        rename.findViewById(R.id.download_bt).performClick();
        assertTrue(rename.isShowing());
        name.setText("Alpine");
        rename.findViewById(R.id.download_bt).performClick();
        assertFalse(rename.isShowing());
        // Clearing the query brings both rows back, with the renamed entry first.
        search.setQuery("", false);
        AppRunner.waitUntil(() -> list.getCount() == 2 && text(0, R.id.entry_name).equals("Alpine"));

        list.getAdapter().getView(0, null, list).performClick();
        // The played entry still has the file name alpha.mp4, because the rename changed only its
        // shown name.
        Entry played = (Entry) shadowOf(home).getNextStartedActivity().getSerializableExtra("entry_tag");
        assertEquals("alpha.mp4", played.getFileName());

        // Confirming delete on the Beta row removes the row and the file from the video directory.
        row(1, R.id.delete_iv).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRunner.idle();
        assertEquals(1, list.getCount());
        assertFalse(new File(DownloadUtils.getVideoDir(), "Beta.mp4").exists());
        kept.delete();
    }
}
