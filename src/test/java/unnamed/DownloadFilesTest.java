/*
 * Tests FileDownloader's sequence of callbacks and EntryStore's bookkeeping of downloaded entries.
 * download starts the loopback server, records each callback as a short string in events, and
 * returns once the expected last event appears, so each test asserts on the whole ordered list.
 * slowVideo runs a local HttpServer that holds the body after its first 1000 bytes until the
 * static gate is counted down, so other tests can watch a download while it is still running.
 */
package unnamed;

import static org.junit.Assert.*;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;
import com.wellalin.app.android.AppRunner;
import com.wellalin.app.android.download.DownloadUtils;
import com.wellalin.app.android.entry.Entry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.*;
import java.net.*;
import java.util.*;
import java.util.concurrent.CountDownLatch;

import loopback.LoopbackServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadFilesTest {
    /**
     * The field is static so tests in other classes can open the latch of the newest slowVideo
     * server; each call replaces it.
     */
    public static CountDownLatch gate;
    final List<String> events = new ArrayList<>();
    final File dir = new File(DownloadUtils.getVideoDir());
    final Context context = RuntimeEnvironment.getApplication();

    /** 100000 bytes (chunked: length unknown), 1000 at once, the rest (or a break) once the gate opens. */
    public static String slowVideo(boolean chunked, boolean broken) throws IOException {
        // The handler keeps its own latch, so a later call that replaces gate does not release an
        // earlier server.
        CountDownLatch open = gate = new CountDownLatch(1);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("appsite.example"), 0), 0);
        server.createContext("/", ex -> {
            // A length of 0 makes HttpServer send the body chunked, so the client sees no content
            // length. Otherwise the full 100000 is announced.
            ex.sendResponseHeaders(200, chunked ? 0 : 100000);
            OutputStream out = ex.getResponseBody();
            out.write(new byte[1000]);
            out.flush();
            try {
                open.await();
            } catch (InterruptedException e) {
            }
            // A broken transfer throws in the handler after the first 1000 bytes, which cuts the
            // response short.
            if (broken) {
                throw new IOException("broken off");
            }
            out.write(new byte[99000]);
            out.close();
        });
        server.start();
        return "http://appsite.example:" + server.getAddress().getPort() + "/slow.mp4";
    }

    void download(String url, String name, String last) throws Exception {
        LoopbackServer.start(new File(System.getProperty("user.dir")));
        FileDownloader.getInstance(context).download(url, dir.getPath(), name, null, new DownloadCallback() {
            public void onStart(String url, String path, int total) {
                events.add("start " + total);
            }

            public void onProgress(int percent) {
                events.add("" + percent);
            }

            public void onStop(int percent) {
                events.add("stop");
            }

            public void onFinish(File file) {
                events.add("finish " + file.length());
            }

            public void onError(int code, String message) {
                events.add("error " + code);
            }
        });
        AppRunner.waitUntil(() -> events.contains(last));
    }

    @Test
    public void progressRisesToAHundredThenFinishes() throws Exception {
        // The start total and the finished file length are the same number, so onStart reports the
        // full size and the whole file is written.
        download("http://appsite.example/videos/clip.mp4", "p.mp4", "finish 16420");
        assertEquals("start 16420", events.get(0));
        // Events 0 and last are start and finish. Every percentage between them must be higher
        // than the one before, and the last one must be 100.
        assertEquals("100", events.get(events.size() - 2));
        for (int i = 2; i < events.size() - 1; i++) {
            assertTrue(Integer.parseInt(events.get(i)) > Integer.parseInt(events.get(i - 1)));
        }
    }

    @Test
    public void unknownLengthGivesNoProgressButTheWholeFile() throws Exception {
        String url = slowVideo(true, false);
        // The gate opens before the download starts, so the body is sent without a pause. Because
        // the length is unknown, onStart gets -1 and no progress events come between start and
        // finish.
        gate.countDown();
        download(url, "u.mp4", "finish 100000");
        assertEquals("[start -1, finish 100000]", events.toString());
    }

    @Test
    public void anHttpErrorIsReportedWithItsCodeAndWritesNothing() throws Exception {
        // A 404 yields a single error event carrying the code, and no file is left under the name.
        download("http://appsite.example/videos/none.mp4", "e.mp4", "error 404");
        assertEquals(1, events.size());
        assertFalse(new File(dir, "e.mp4").exists());
    }

    static void stored(String url, String title, String file) {
        EntryStore.saveEntry(RuntimeEnvironment.getApplication(), new Entry(title, url, "mp4", "").setFileName(file));
    }

    @Test
    public void entriesAreStoredOncePerUrlAndThoseWithoutTheirFileAreRemoved() throws Exception {
        stored("http://a/1.mp4", "One", "1.mp4");
        // A second save with the same URL replaces the first, so two URLs give two entries and the
        // stored title is the later one.
        stored("http://a/1.mp4", "Uno", "1.mp4");
        stored("http://a/2.mp4", "Two", "gone.mp4");
        assertEquals(2, EntryStore.loadAllEntries(context, "").size());
        assertEquals("Uno", EntryStore.findEntryByUrl(context, "http://a/1.mp4").getTitle());
        // Only 1.mp4 exists on disk, so removeInvalidEntries drops the entry whose file gone.mp4
        // is missing.
        new File(dir, "1.mp4").createNewFile();
        EntryStore.removeInvalidEntries(context);
        assertEquals(1, EntryStore.loadAllEntries(context, "").size());
        assertNull(EntryStore.findEntryByUrl(context, "http://a/2.mp4"));
        new File(dir, "1.mp4").delete();
    }
}
