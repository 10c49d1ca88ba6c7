package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;
import com.wellalin.app.android.AppRunner;
import com.wellalin.app.android.download.DownloadUtils;
import com.wellalin.app.android.entry.Entry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import loopback.LoopbackServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadFilesTest {
    public static CountDownLatch gate;
    final List<String> events = new ArrayList<>();
    final File dir = new File(DownloadUtils.getVideoDir());

    /**
     * A 100000-byte video (length unknown when chunked): 1000 bytes at once, the rest once the gate
     * opens, or, when broken, the connection breaks off there.
     */
    public static String slowVideo(boolean chunked, boolean broken) throws IOException {
        CountDownLatch open = gate = new CountDownLatch(1);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("appsite.example"), 0), 0);
        server.createContext("/", ex -> {
            ex.sendResponseHeaders(200, chunked ? 0 : 100000);
            OutputStream out = ex.getResponseBody();
            out.write(new byte[1000]);
            out.flush();
            try {
                open.await();
            } catch (InterruptedException ignored) {
            }
            if (broken) {
                throw new IOException("broken off");
            }
            out.write(new byte[99000]);
            out.close();
        });
        server.start();
        return "http://appsite.example:" + server.getAddress().getPort() + "/slow.mp4";
    }

    void download(String url, String name) throws Exception {
        FileDownloader.getInstance(RuntimeEnvironment.getApplication()).download(url, dir.getPath(), name, null, new DownloadCallback() {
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
    }

    void await(String last) throws Exception {
        AppRunner.waitUntil(() -> !events.isEmpty() && events.get(events.size() - 1).equals(last));
    }

    @Test
    public void progressRisesToAHundredThenFinishes() throws Exception {
        LoopbackServer.start(new File(System.getProperty("user.dir")));
        download("http://appsite.example/videos/clip.mp4", "p.mp4");
        await("finish 16420");
        assertEquals("start 16420", events.get(0));
        assertEquals("100", events.get(events.size() - 2));
        for (int i = 2; i < events.size() - 1; i++) {
            assertTrue(Integer.parseInt(events.get(i)) > Integer.parseInt(events.get(i - 1)));
        }
        assertEquals(16420, new File(dir, "p.mp4").length());
    }

    @Test
    public void unknownLengthGivesNoProgressButTheWholeFile() throws Exception {
        download(slowVideo(true, false), "u.mp4");
        gate.countDown();
        await("finish 100000");
        assertEquals("[start -1, finish 100000]", events.toString());
    }

    @Test
    public void anHttpErrorIsReportedWithItsCodeAndWritesNothing() throws Exception {
        LoopbackServer.start(new File(System.getProperty("user.dir")));
        download("http://appsite.example/videos/none.mp4", "e.mp4");
        await("error 404");
        assertEquals(1, events.size());
        assertFalse(new File(dir, "e.mp4").exists());
    }

    @Test
    public void stopEndsTheDownloadAndRemovesThePartialFile() throws Exception {
        String url = slowVideo(false, false);
        download(url, "s.mp4");
        await("1");
        assertTrue(new File(dir, "s.mp4").exists());
        FileDownloader.getInstance(RuntimeEnvironment.getApplication()).stop(url);
        gate.countDown();
        await("stop");
        assertFalse(events.toString().contains("finish"));
        assertFalse(new File(dir, "s.mp4").exists());
    }

    static Entry stored(String url, String title, String file) {
        Entry entry = new Entry(title, url, "video/mp4", "").setFileName(file);
        EntryStore.saveEntry(RuntimeEnvironment.getApplication(), entry);
        return entry;
    }

    @Test
    public void entriesAreStoredOncePerUrlAndThoseWithoutTheirFileAreRemoved() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        stored("http://a/1.mp4", "One", "1.mp4");
        stored("http://a/1.mp4", "Uno", "1.mp4");
        stored("http://a/2.mp4", "Two", "gone.mp4");
        assertEquals(2, EntryStore.loadAllEntries(context, "").size());
        assertEquals("Uno", EntryStore.findEntryByUrl(context, "http://a/1.mp4").getTitle());
        new File(dir, "1.mp4").createNewFile();
        EntryStore.removeInvalidEntries(context);
        assertEquals(1, EntryStore.loadAllEntries(context, "").size());
        assertNull(EntryStore.findEntryByUrl(context, "http://a/2.mp4"));
        new File(dir, "1.mp4").delete();
    }
}
