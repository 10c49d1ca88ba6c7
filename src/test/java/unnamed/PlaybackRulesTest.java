/*
 * Checks the playback helpers. SubtitleParser reads SRT and WebVTT files into a TimedText whose
 * captions are keyed by start time in milliseconds, and findCue picks the cue around a given time.
 * TimeFormatter turns milliseconds into clock labels, and RssHelper.playEntry chooses a player
 * activity from an entry's type. The parser takes a file path, so the helper writes subtitle text
 * to a temporary file first.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.wellalin.app.android.entry.Entry;
import com.wellalin.app.android.ui.videoView.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PlaybackRulesTest {

    static TimedText parse(String text) throws Exception {
        File file = File.createTempFile("sub", ".txt");
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        return SubtitleParser.parse(file.getPath());
    }

    @Test
    public void parsesSrtAndWebVttCuesWithMultiLineText() throws Exception {
        // This SRT starts with a byte-order mark and uses CRLF line ends. Times become
        // milliseconds, for example 01:02:03,040 is 3600000 + 120000 + 3000 + 40 = 3723040. The
        // two text lines of a cue are joined with <br />.
        TimedText srt = parse("\uFEFF1\r\n00:00:01,000 --> 00:00:02,500\r\nOne\r\n\r\n2\r\n01:02:03,040 --> 01:02:04,000\r\nTwo\r\nlines\r\n");
        assertEquals(2, srt.captions.size());
        assertEquals(2500, srt.captions.get(1000).end);
        assertEquals("One", srt.captions.get(1000).content);
        assertEquals("Two<br />lines", srt.captions.get(3723040).content);
        // This WebVTT has a header, a NOTE block, a cue identifier, settings after the end time
        // and a time without hours. 00:01.500 must read as 1500 ms, the same as a full
        // hh:mm:ss.mmm time.
        TimedText vtt = parse("WEBVTT\n\nNOTE a note\n\nid-1\n00:01.500 --> 00:03.000 align:start\nUn\n\n00:00:04.000 --> 00:00:05.000\nDeux\n");
        assertEquals(3000, vtt.captions.get(1500).end);
        assertEquals("Deux", vtt.captions.get(4000).content);
    }

    @Test
    public void aFileWithoutCuesOrUnreadableGivesNull() throws Exception {
        // Text with no timing line gives null rather than an empty TimedText, and so does a path
        // that cannot be read.
        assertNull(parse("WEBVTT\n\njust text\n"));
        assertNull(SubtitleParser.parse("/no/such/file.srt"));
    }

    @Test
    public void findCueGivesTheCueAroundTheTimeOnly() throws Exception {
        // A cue counts at both its start and its end: 1000 is A's start and 5000 is B's end. 3000
        // falls in the gap between the cues and 6000 comes after the last one, so both give null.
        TimedText t = parse("00:00:01,000 --> 00:00:02,000\nA\n\n00:00:04,000 --> 00:00:05,000\nB\n");
        assertEquals("A", SubtitleParser.findCue(t.captions, 1000).content);
        assertEquals("B", SubtitleParser.findCue(t.captions, 5000).content);
        assertNull(SubtitleParser.findCue(t.captions, 3000));
        assertNull(SubtitleParser.findCue(t.captions, 6000));
    }

    @Test
    public void timeLabels() {
        // Labels are m:ss under an hour and h:mm:ss from an hour up, with seconds truncated. 65999
        // ms is 65 s, so 1:05, and 3609000 ms is 1 h 0 min 9 s. A negative time shows as 0:00.
        assertEquals("0:00", TimeFormatter.formatMillis(-1));
        assertEquals("1:05", TimeFormatter.formatMillis(65999));
        assertEquals("1:00:09", TimeFormatter.formatMillis(3609000));
    }

    static Class<?> played(Activity activity, String type) throws Exception {
        RssHelper.playEntry(activity, new Entry("t", "http://x/v", type, ""));
        // Intents with no explicit component are passed over. Null means no player activity was
        // started.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null) {
                return Class.forName(i.getComponent().getClassName());
            }
        }
        return null;
    }

    @Test
    public void playEntryPicksThePlayerByTypeAndNeedsStorageForTheVideoPlayer() throws Exception {
        // Without WRITE_EXTERNAL_STORAGE, MP4 and HLS entries start no player, while text/html
        // still goes to the web view. Once the permission is granted, both video types open the
        // video view, and other types, such as an RSS type, go to the web view.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(WebViewPlayerActivity.class, played(activity, "text/html"));
        assertNull(played(activity, "video/mp4"));
        assertNull(played(activity, "application/x-mpegurl"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals(Mp4VideoViewActivity.class, played(activity, "video/mp4"));
        assertEquals(Mp4VideoViewActivity.class, played(activity, "application/x-mpegurl"));
        assertEquals(WebViewPlayerActivity.class, played(activity, "application/rss+xml"));
    }
}
