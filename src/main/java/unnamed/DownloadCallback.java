package unnamed;

import java.io.File;

/**
 * Hears of one download from FileDownloader, always on the main thread. Every method is empty, so
 * callers override only what they need.
 */
public class DownloadCallback {

    /**
     * The connection is open and the file is created; total is the length in bytes, or -1 when the
     * server does not report it.
     */
    public void onStart(String url, String filePath, int total) {
    }

    public void onProgress(int percent) {
    }

    /**
     * Stopped through FileDownloader.stop; the partial file is already removed.
     */
    public void onStop(int percent) {
    }

    public void onFinish(File file) {
    }

    public void onError(int code, String message) {
    }
}
