/*
 * Downloads one URL, given as the first execute() argument, to a fixed file in the subtitle
 * directory on an AsyncTask background thread. doInBackground returns null on success or a message
 * describing the HTTP status or exception, and onPostExecute passes that through deliverResult,
 * which calls the listener's onSuccess with the target path or onError with the message.
 * Cancelling mid-transfer deletes the partial file.
 */
package com.wellalin.app.android.download;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask extends AsyncTask<String, Integer, String> {

    public interface DownloadListener {
        void onSuccess(String filePath);

        void onError(String message);
    }

    private String fileName;
    private DownloadListener listener;
    private String filePath;

    public DownloadTask(String fileName, DownloadListener listener) {
        this.fileName = fileName;
        this.listener = listener;
        // The target path is fixed at construction, so the same name always writes to the same
        // file.
        this.filePath = DownloadUtils.getSubtitleDir() + File.separator + fileName;
    }

    @Override
    protected String doInBackground(String... sUrl) {
        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(sUrl[0]);
            connection = (HttpURLConnection) url.openConnection();
            connection.connect();

            // expect HTTP 200 OK, so we don't mistakenly save error report
            // instead of the file
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                // A non-200 status ends the task with this text as the error result, before any
                // file is created.
                return "Server returned HTTP " + connection.getResponseCode()
                        + " " + connection.getResponseMessage();
            }

            // this will be useful to display download percentage
            // might be -1: server did not report the length
            int fileLength = connection.getContentLength();

            // download the file
            input = connection.getInputStream();
            File file = new File(filePath);
            if (!file.exists()) {
                file.createNewFile();
            }

            // Opening the stream truncates any earlier file of the same name.
            output = new FileOutputStream(filePath);

            byte data[] = new byte[4096];
            // total is a long so total * 100 cannot overflow for large files; e.g. 2048 of 8192
            // bytes gives 25 percent.
            long total = 0;
            int count;
            while ((count = input.read(data)) != -1) {
                // stop and remove the partial file when the task is cancelled
                if (isCancelled()) {
                    input.close();
                    if (file.exists()) {
                        file.delete();
                    }
                    return null;
                }
                total += count;
                // publishing the progress....
                if (fileLength > 0) // only if total length is known
                    publishProgress((int) (total * 100 / fileLength));
                output.write(data, 0, count);
            }
        } catch (Exception e) {
            // Any exception, such as a malformed URL or an I/O failure, becomes the error string
            // passed to onError.
            return e.toString();
        } finally {
            // Streams are closed and the connection released on every exit path, including the
            // early returns above.
            try {
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (connection != null)
                connection.disconnect();
        }
        return null;
    }

    protected void deliverResult(String result) {
        super.onPostExecute(result);
        if (listener != null) {
            // A null result means success; the path handed to onSuccess is the one built in the
            // constructor.
            if (result == null) {
                listener.onSuccess(filePath);
            } else {
                listener.onError(result);
            }
        }
    }

    @Override
    protected void onPostExecute(String result) {
        deliverResult(result);
    }
}
