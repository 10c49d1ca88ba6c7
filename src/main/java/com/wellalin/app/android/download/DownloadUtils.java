/*
 * Helpers shared by the download screens and DownloadService: they pick video file names, show
 * popup and dialog UIs that start the service or rename an entry, start the FileDownloader for an
 * entry, and build paths under the RssVideo folders on external storage. A typical path runs
 * showDownloadMenu or showSaveDialog to choose a name, then startDownloadService to send the entry
 * and name to DownloadService, which calls back into downloadEntry. The save and edit dialogs
 * share one static activeDialog field, so only the most recently shown dialog is tracked.
 * Directory getters create their folders when missing before returning the path.
 */
package com.wellalin.app.android.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.wellalin.app.android.R;
import com.wellalin.app.android.entry.Entry;

import java.io.File;

import unnamed.DownloadCallback;
import unnamed.EntryStore;
import unnamed.FileDownloader;
import unnamed.PlayerPolicy;

public class DownloadUtils {

    public interface EditCallback {
        void onComplete();
    }

    /**
     * Both directory paths are resolved once, when the class loads.
     */
    public static final String VIDEO_DIR = Environment.getExternalStorageDirectory() +
            File.separator + "RssVideo" + File.separator + "Video";
    private static final String SUBTITLE_DIR = Environment.getExternalStorageDirectory() +
            File.separator + "RssVideo" + File.separator + "SubTitle";
    /**
     * Set by showSaveDialog and showEditDialog, each new dialog overwriting it; the button
     * handlers dismiss through it.
     */
    private static Dialog activeDialog;

    public static String generateVideoFileName() {
        // Whole seconds since the epoch, e.g. 5000 ms gives "video-5.mp4"; two calls within the
        // same second return the same name.
        return "video-" + System.currentTimeMillis() / 1000 + ".mp4";
    }

    public static String getFileName(String url) {
        int index = url.lastIndexOf('/');
        return url.substring(index + 1, url.length());
    }

    public static void showDownloadMenu(final Activity context, final Entry entry, View source) {
        // Shows nothing when PlayerPolicy.canDownload is false.
        if (!PlayerPolicy.canDownload(context)) {
            return;
        }

        PopupMenu popup = new PopupMenu(context, source);
        popup.inflate(R.menu.download);
        popup.setOnMenuItemClickListener(
                new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.menu_item_new_name:
                                showSaveDialog(context, entry);
                                return true;
                            case R.id.menu_item_use_default:
                                // The default name prefers the video title, then the media title,
                                // then a generated name; each ends in ".mp4" as
                                // startDownloadService requires.
                                String fileName;
                                String title = entry.getVideoTitle();
                                if (title != null && !title.isEmpty()) {
                                    fileName = title + ".mp4";
                                } else if ((title = entry.getMediaTitle()) != null && !title.isEmpty()) {
                                    fileName = title + ".mp4";
                                } else {
                                    fileName = generateVideoFileName();
                                }
                                startDownloadService(context, entry, fileName);
                                return true;
                            default:
                                return false;
                        }
                    }
                });
        popup.show();
    }

    public static void showSaveDialog(final Context context, final Entry entry) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        LayoutInflater inflater = LayoutInflater
                .from(context);
        View view = inflater.inflate(R.layout.dialog_save_video, null);
        final EditText nameEdit = (EditText) view.findViewById(R.id.name_video_et);

        view.findViewById(R.id.cancel_bt).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (activeDialog != null) {
                            activeDialog.dismiss();
                        }
                    }
                }
        );
        view.findViewById(R.id.download_bt).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String name = nameEdit.getText().toString();
                        // An empty field falls back to a generated name, which already ends in
                        // ".mp4"; otherwise the suffix is appended.
                        if (name.length() == 0) {
                            // the generated name already carries the extension
                            name = generateVideoFileName();
                        } else {
                            name += ".mp4";
                        }
                        startDownloadService(context, entry, name);
                        activeDialog.dismiss();
                    }
                }
        );
        builder.setView(view);
        // Not cancelable, so the dialog closes only through its two buttons.
        builder.setCancelable(false);
        activeDialog = builder.create();
        activeDialog.show();
        // Keeps the soft keyboard shown as soon as the window appears so the name can be typed at
        // once.
        activeDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    public static void showEditDialog(final Context context, final Entry entry, final EditCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        LayoutInflater inflater = LayoutInflater
                .from(context);
        View view = inflater.inflate(R.layout.dialog_edit_video, null);
        final EditText nameEdit = (EditText) view.findViewById(R.id.name_video_et);
        // Prefilled with the entry's current title.
        nameEdit.setText(entry.getTitle());

        view.findViewById(R.id.cancel_bt).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (activeDialog != null) {
                            activeDialog.dismiss();
                        }
                    }
                }
        );
        view.findViewById(R.id.download_bt).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String name = nameEdit.getText().toString();
                        // An empty name is ignored and the dialog stays open.
                        if (name.isEmpty()) {
                            return;
                        }
                        entry.setTitle(name);
                        // The new title is written to the store before the callback runs, so the
                        // callback sees the stored change.
                        EntryStore.updateEntry(context, entry);
                        if (callback != null) {
                            callback.onComplete();
                        }
                        activeDialog.dismiss();
                    }
                }
        );
        builder.setView(view);
        builder.setCancelable(false);
        activeDialog = builder.create();
        activeDialog.show();
        activeDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    public static void downloadEntry(Context context, Entry entry, DownloadCallback downloadListener) {
        // Uses the name DownloadService set on the entry, or a generated one when none was set;
        // the target is always the video directory.
        String fileName = entry.getFileName() == null ? generateVideoFileName() : entry.getFileName();
        enqueueDownload(context, entry.getFilmUrl(), getVideoDir(), fileName, downloadListener);
    }

    public static void startDownloadService(Context context, Entry entry, String fileName) {
        Intent intent = new Intent(context, DownloadService.class);
        // Drops the last four characters as the ".mp4" suffix, e.g. "Clip.mp4" gives the title
        // "Clip"; fileName must be at least four characters long.
        int pos = fileName.length() - ".mp4".length();
        entry.setTitle(fileName.substring(0, pos));
        // These extra keys must match the ones DownloadService.onStartCommand checks for.
        intent.putExtra("entry_extra", entry);
        // The title keeps any slashes, while the file name has them replaced by underscores.
        intent.putExtra("file_name", toFileName(fileName));
        context.startService(intent);
    }

    private static String toFileName(String name) {
        return name.replace('/', '_').replace(File.separatorChar, '_');
    }

    private static void enqueueDownload(final Context context, final String url, String fileDir, String fileName,
                                        final DownloadCallback downloadListener) {

        // Delegates to the shared FileDownloader instance, the same one DownloadService.onDestroy
        // uses to stop downloads by URL.
        FileDownloader.getInstance(context).download(url, fileDir, fileName, null, downloadListener);
    }

    public static boolean isEntryDownloaded(Entry entry) {
        if (entry == null) {
            return false;
        }
        // Counts as downloaded when a file with the entry's stored name exists in the video
        // directory; a null name builds a path ending in "null".
        File file = new File(getVideoDir() + File.separator + entry.getFileName());
        return file.exists();
    }

    public static String getVideoDir() {
        // Creates the folders when missing on each call and returns the constant path whether or
        // not creation succeeded.
        File rssVideoDir = new File("RssVideo");
        if (!rssVideoDir.exists()) {
            rssVideoDir.mkdirs();
        }
        File videoDir = new File(VIDEO_DIR);
        if (!videoDir.exists()) {
            videoDir.mkdirs();
        }
        return VIDEO_DIR;
    }

    public static String getSubtitlePath(String url) {
        // Uses the same last-segment name as isSubtitleDownloaded, so a subtitle saved at this
        // path is found by that check.
        return getSubtitleDir() + File.separator + getFileName(url);
    }

    public static void deleteVideo(Context context, Entry entry) {
        // The store record is removed first, then the video file if it exists.
        EntryStore.deleteEntry(context, entry);
        File file = new File(getVideoDir() + File.separator + entry.getFileName());
        if (file.exists()) {
            file.delete();
        }
    }

    public static String getSubtitleDir() {
        File rssVideoDir = new File("RssVideo");
        if (!rssVideoDir.exists()) {
            rssVideoDir.mkdirs();
        }
        File subtitleDir = new File(SUBTITLE_DIR);
        if (!subtitleDir.exists()) {
            subtitleDir.mkdirs();
        }
        return SUBTITLE_DIR;
    }

    public static boolean isSubtitleDownloaded(String path) {
        File file = new File(getSubtitleDir() + File.separator + getFileName(path));
        return file.exists();
    }
}
