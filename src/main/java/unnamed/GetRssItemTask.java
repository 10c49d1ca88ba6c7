/*
 * Fetches the entries behind a channel's RSS link on a background thread, with a loading dialog
 * shown from onPreExecute until onPostExecute runs on the main thread. doInBackground hands the
 * channel's RSS link and the given ip to RssHelper.fetchEntries. A null result shows the load
 * error and skips the callback. Any other result reaches the callback as a fresh ArrayList copy.
 */
package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.wellalin.app.android.R;
import com.wellalin.app.android.entry.Channel;
import com.wellalin.app.android.entry.Entry;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads a channel's feed off the main thread behind a loading dialog. A failed load shows the
 * load error and does not call back.
 */
public class GetRssItemTask extends AsyncTask<Void, Void, List<Entry>> {
    private Activity activity;
    private Channel channel;
    private String ip;
    private TaskCallback callback;
    private ProgressDialog progressDialog;

    public GetRssItemTask(Activity activity, Channel channel, String ip, TaskCallback callback) {
        this.activity = activity;
        this.channel = channel;
        this.ip = ip;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(activity.getString(R.string.loading));
        progressDialog.show();
    }

    @Override
    protected List<Entry> doInBackground(Void... params) {
        return RssHelper.fetchEntries(channel.getLinkRss(), ip);
    }

    @Override
    protected void onPostExecute(List<Entry> entries) {
        super.onPostExecute(entries);
        // The dialog can already be gone, for example cancelled with the back key, so dismiss is
        // called only while it still shows.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (entries == null) {
            RssHelper.showLoadError(activity);
            return;
        }
        // Callers cast the list to ArrayList.
        callback.onLoaded(new ArrayList<Entry>(entries));
    }

    public interface TaskCallback {
        void onLoaded(List<Entry> entries);
    }
}
