/*
 * Gson fills the entry list from the JSON key "files"; getFiles returns null when that key is
 * absent.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;
import com.wellalin.app.android.entry.Entry;

import java.util.List;

/**
 * Response holding the playlist entries
 */
public class PlaylistResponse {
    @SerializedName("files")
    private List<Entry> files;

    public List<Entry> getFiles() {
        return files;
    }
}
