/*
 * Downloads each URL to a file on a cached thread pool and reports on the main thread. download
 * registers a Task in the running map and hands it to the executor. stop only sets the task's
 * volatile flag, which the copy loop reads between chunks. Each callback goes through the task's
 * post to a main-looper Handler, so a task's callbacks arrive in the order it posted them.
 * finished removes the task from the map when its run ends, whatever the outcome.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Streams URLs to files on background threads and reports to a DownloadCallback on the main
 * thread. Running downloads are keyed by URL so stop(url) can end them.
 */
public class FileDownloader {
    /**
     * Passed to onError for exceptions; HTTP failures pass the status code instead.
     */
    public static final int ERROR_IO = -1;

    private static FileDownloader instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A new thread is made when none is idle, so downloads running at the same time do not wait on
     * each other.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Guarded by its own monitor, because download, stop and finished run on different threads.
     */
    private final Map<String, Task> running = new HashMap<String, Task>();

    private FileDownloader() {
    }

    public static synchronized FileDownloader getInstance(Context context) {
        if (instance == null) {
            instance = new FileDownloader();
        }
        return instance;
    }

    /**
     * Writes url to dir/fileName. headers may be null; otherwise each is sent with the request.
     */
    public void download(String url, String dir, String fileName, Map<String, String> headers,
                         DownloadCallback callback) {
        Task task = new Task(url, new File(dir, fileName), headers, callback);
        synchronized (running) {
            // A second download of the same URL replaces the mapping, so stop(url) then reaches
            // only the newest task.
            running.put(url, task);
        }
        executor.execute(task);
    }

    /**
     * Ends the download of url, if one runs: the partial file is removed and onStop reports the
     * percent reached.
     */
    public void stop(String url) {
        synchronized (running) {
            Task task = running.get(url);
            if (task != null) {
                // A URL with no running task is ignored. A read that is already blocking must
                // return before the flag is seen.
                task.stopped = true;
            }
        }
    }

    private void finished(Task task) {
        synchronized (running) {
            // The identity check keeps a newer task for the same URL in the map when an older one
            // ends.
            if (running.get(task.url) == task) {
                running.remove(task.url);
            }
        }
    }

    private class Task implements Runnable {
        final String url;
        final File file;
        final Map<String, String> headers;
        final DownloadCallback callback;
        volatile boolean stopped;
        int percent;

        Task(String url, File file, Map<String, String> headers, DownloadCallback callback) {
            this.url = url;
            this.file = file;
            this.headers = headers;
            this.callback = callback;
        }

        @Override
        public void run() {
            HttpURLConnection connection = null;
            InputStream input = null;
            OutputStream output = null;
            boolean created = false;
            boolean done = false;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                if (headers != null) {
                    for (Map.Entry<String, String> header : headers.entrySet()) {
                        connection.setRequestProperty(header.getKey(), header.getValue());
                    }
                }
                connection.connect();
                final int code = connection.getResponseCode();
                // Any status but 200, including other 2xx codes, ends here before any file is
                // created.
                if (code != HttpURLConnection.HTTP_OK) {
                    final String message = "Server returned HTTP " + code + " " + connection.getResponseMessage();
                    post(new Runnable() {
                        public void run() {
                            callback.onError(code, message);
                        }
                    });
                    return;
                }
                // This is -1 when the length is unknown; progress is then never reported.
                final int total = connection.getContentLength();
                input = connection.getInputStream();
                output = new FileOutputStream(file);
                // From here on, a run that never sets done has its file removed in finally.
                created = true;
                post(new Runnable() {
                    public void run() {
                        callback.onStart(url, file.getAbsolutePath(), total);
                    }
                });
                byte[] data = new byte[8192];
                long written = 0;
                int count;
                while (!stopped && (count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                    written += count;
                    if (total > 0) {
                        // written is a long, so written * 100 cannot overflow an int. For example,
                        // 8192 of 20000 bytes gives 819200 / 20000 = 40. A post happens only when
                        // the integer percent changes, at most once per value.
                        final int now = (int) (written * 100 / total);
                        if (now != percent) {
                            percent = now;
                            post(new Runnable() {
                                public void run() {
                                    callback.onProgress(now);
                                }
                            });
                        }
                    }
                }
                output.close();
                output = null;
                // The stream is already closed. onStop gets the last percent computed, which is 0
                // when the length is unknown.
                if (stopped) {
                    file.delete();
                    final int reached = percent;
                    post(new Runnable() {
                        public void run() {
                            callback.onStop(reached);
                        }
                    });
                    return;
                }
                // Set before finally runs, so the completed file is kept.
                done = true;
                post(new Runnable() {
                    public void run() {
                        callback.onFinish(file);
                    }
                });
            } catch (final Exception e) {
                post(new Runnable() {
                    public void run() {
                        // Covers connect, read and write failures. If the file had been created,
                        // finally deletes it.
                        callback.onError(ERROR_IO, e.toString());
                    }
                });
            } finally {
                try {
                    if (output != null) {
                        output.close();
                    }
                    if (input != null) {
                        input.close();
                    }
                } catch (Exception ignored) {
                }
                if (connection != null) {
                    connection.disconnect();
                }
                // A download that did not finish leaves no partial file behind.
                if (created && !done && file.exists()) {
                    file.delete();
                }
                // Runs on every path, including the early return for a bad status.
                finished(this);
            }
        }

        private void post(Runnable runnable) {
            // With a null callback nothing is posted, but the download itself still runs.
            if (callback != null) {
                mainHandler.post(runnable);
            }
        }
    }
}
