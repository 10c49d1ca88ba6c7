/*
 * Turns a web-page entry into a list of playable entries. doInBackground downloads the text at the
 * entry's film URL and posts that URL and text as a map to the playlist API, through a Retrofit
 * client with a Gson converter. It returns the files from the answer. onPostExecute wraps them in
 * a Channel named by the entry's title and URL and hands both to the callback. A null at any step
 * shows the load error instead.
 */
package unnamed;

import android.app.Activity;
import android.os.AsyncTask;

import com.google.gson.JsonParseException;
import com.wellalin.app.android.entry.Channel;
import com.wellalin.app.android.entry.Entry;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Reads the page behind a "web/content" entry and posts it, with its URL, to the playlist
 * service, which answers with the videos found in it. Any failure shows the load error.
 */
public class GetWebContentTask extends AsyncTask<Void, Void, List<Entry>> {
    private Activity activity;
    private Entry entry;
    private TaskCallback callback;

    public GetWebContentTask(Activity activity, Entry entry, TaskCallback callback) {
        this.activity = activity;
        this.entry = entry;
        this.callback = callback;
    }

    @Override
    protected List<Entry> doInBackground(Void... params) {
        // When the page text can't be fetched, nothing is sent to the playlist service.
        String content = RssHelper.fetchText(entry.getFilmUrl());
        if (content == null) {
            return null;
        }
        Map<String, String> data = new HashMap<String, String>();
        data.put("url", entry.getFilmUrl());
        data.put("content", content);
        // A new client is built on every run, and execute sends the request synchronously, which
        // works here only because doInBackground is off the main thread.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://appsite.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        try {
            Response<PlaylistResponse> response = retrofit.create(PlaylistApi.class).submitData(data).execute();
            PlaylistResponse body = response.body();
            // Retrofit gives a null body for a non-2xx response, so a rejected request also ends
            // as a failure.
            return body == null ? null : body.getFiles();
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (JsonParseException ex) {
            // A malformed answer fails in the converter.
            ex.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(List<Entry> files) {
        super.onPostExecute(files);
        if (files == null) {
            RssHelper.showLoadError(activity);
            return;
        }
        callback.onLoaded(new Channel(entry.getTitle(), entry.getFilmUrl()), files);
    }

    public interface TaskCallback {
        void onLoaded(Channel channel, List<Entry> entries);
    }
}
