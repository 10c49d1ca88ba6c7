/*
 * Runs video downloads in the background: onStartCommand takes an entry and a file name from the
 * starting intent, records the entry in activeDownloads keyed by its film URL, and hands it to
 * DownloadUtils.downloadEntry with a callback. That callback turns each downloader event into a
 * DownloadUpdate and sends it as a local broadcast, so UI code in the same process can follow
 * progress. The entry is saved to EntryStore once its transfer starts and deleted again if the
 * download stops or fails. Destroying the service stops every download still listed.
 */
package com.wellalin.app.android.download;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.wellalin.app.android.entry.Entry;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import unnamed.DownloadCallback;
import unnamed.EntryStore;
import unnamed.FileDownloader;
import unnamed.Logger;

public class DownloadService extends Service {
    public enum DownloadState {
        DOWNLOADING,
        STOPPED,
        ERROR,
        FINISHED
    }

    /**
     * Payload of each broadcast; url falls back to the entry's link when it has no film URL,
     * progress is set only for DOWNLOADING and STOPPED, and filePath only for FINISHED.
     */
    public class DownloadUpdate implements Serializable {
        public int progress;
        public String url;
        public String filePath;
        public DownloadState state;
    }

    /**
     * Entries whose downloads have not yet stopped, failed or finished, keyed by film URL; a
     * second request for the same URL replaces the earlier entry.
     */
    private Map<String, Entry> activeDownloads = new HashMap<>();

    /**
     * The service is started, not bound: returning null refuses binding, so clients reach it only
     * through startService intents.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Stops each download still listed, through the same shared downloader instance that
        // DownloadUtils starts them with.
        for (String url : activeDownloads.keySet()) {
            FileDownloader.getInstance(getApplicationContext()).stop(url);
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY lets the system restart the service with a null intent, so the intent and
        // both extras are checked first; a request missing either extra is ignored.
        if (intent != null && intent.hasExtra("entry_extra") && intent.hasExtra("file_name")) {
            Entry entry = (Entry) intent.getSerializableExtra("entry_extra");
            String fileName = intent.getStringExtra("file_name");
            if (fileName != null) {
                // Slashes and the platform separator become underscores so the name stays a single
                // file inside the video directory, e.g. "a/b.mp4" becomes "a_b.mp4".
                fileName = fileName.replace('/', '_').replace(File.separatorChar, '_');
            }
            entry.setFileName(fileName);
            registerDownload(entry);
        }
        return START_STICKY;
    }

    /**
     * Sent through LocalBroadcastManager under the "progress" extra, so only receivers registered
     * in this app's process get it.
     */
    private void broadcastUpdate(DownloadUpdate update) {
        Intent intent = new Intent("pis.android.rss.rssplayer.RECEIVE_DOWNLOAD");
        intent.putExtra("progress", update);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void registerDownload(Entry entry) {
        activeDownloads.put(entry.getFilmUrl(), entry);
        startDownload(entry);
    }

    private void forgetDownload(Entry entry) {
        activeDownloads.remove(entry.getFilmUrl());
    }

    /**
     * Each callback below maps one downloader event to a broadcast; the stop, finish and error
     * paths also drop the entry from activeDownloads.
     */
    public void startDownload(final Entry entry) {
        Toast.makeText(this, "Download started", Toast.LENGTH_SHORT).show();
        DownloadUtils.downloadEntry(getApplicationContext(), entry, new DownloadCallback() {
            @Override
            public void onProgress(int percent) {
                super.onProgress(percent);
                Logger.log("DownloadService", "@@@@@@Progress Download " + percent);
                DownloadUpdate update = new DownloadUpdate();
                update.progress = percent;
                update.state = DownloadState.DOWNLOADING;
                update.url = entry.getFilmUrl() == null ? entry.getLink() : entry.getFilmUrl();
                broadcastUpdate(update);
            }

            @Override
            public void onStop(int percent) {
                super.onStop(percent);
                Logger.log("DownloadService", "@@@@@@Download Stopped! " + percent);
                forgetDownload(entry);
                DownloadUpdate update = new DownloadUpdate();
                update.url = entry.getFilmUrl() == null ? entry.getLink() : entry.getFilmUrl();
                update.progress = percent;
                update.state = DownloadState.STOPPED;
                broadcastUpdate(update);
                // A stopped download also loses its stored record, as an errored one does below.
                EntryStore.deleteEntry(getApplicationContext(), entry);
            }

            @Override
            public void onFinish(File file) {
                super.onFinish(file);
                Logger.log("DownloadService", "@@@@@@Download onFinish! " + file.getAbsolutePath());
                forgetDownload(entry);
                DownloadUpdate update = new DownloadUpdate();
                update.url = entry.getFilmUrl() == null ? entry.getLink() : entry.getFilmUrl();
                update.filePath = file.getAbsolutePath();
                update.state = DownloadState.FINISHED;
                broadcastUpdate(update);
            }

            @Override
            public void onStart(String url, String filePath, int total) {
                super.onStart(url, filePath, total);
                // The entry is persisted only once the transfer has actually begun, not when it is
                // requested.
                EntryStore.saveEntry(getApplicationContext(), entry);
            }

            @Override
            public void onError(int code, String message) {
                super.onError(code, message);
                Logger.log("DownloadService", "@@@@@@Download onError!\n " + message);
                forgetDownload(entry);
                DownloadUpdate update = new DownloadUpdate();
                update.url = entry.getFilmUrl() == null ? entry.getLink() : entry.getFilmUrl();
                update.state = DownloadState.ERROR;
                broadcastUpdate(update);
                EntryStore.deleteEntry(getApplicationContext(), entry);
            }
        });
    }
}
