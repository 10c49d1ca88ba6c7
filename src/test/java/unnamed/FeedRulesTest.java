/*
 * Checks the feed side of the app: RssFeedParser turns RSS XML into Entry objects,
 * EntryListAdapter's filter narrows the entries it shows, and RssHelper.md5Hex makes a hex digest.
 * The parse helper builds a whole feed around a snippet of items, and the filter helper turns the
 * adapter's asynchronous filtering into a plain list. Each test states the expected result of one
 * rule, so a failing test names the rule that changed.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.wellalin.app.android.AppRunner;
import com.wellalin.app.android.entry.Entry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class FeedRulesTest {

    /**
     * The items go after a channel title and image, and an unrelated nested x/y element sits
     * before the channel. Every case therefore also checks that the parser passes over tags it
     * does not use before it reaches the items.
     */
    private static List<Entry> parse(String items) throws Exception {
        return new RssFeedParser().parse(new ByteArrayInputStream(("<rss><x><y/></x><channel><title>T</title>"
                + "<image><url>u</url></image>" + items + "</channel></rss>").getBytes("UTF-8")));
    }

    @Test
    public void sampleFeedItemsWithAndWithoutEnclosure() throws Exception {
        // The path is relative, so it resolves against the working directory, and the sample feed
        // is found only when the test runs from the project root.
        List<Entry> entries = new RssFeedParser().parse(new FileInputStream("stubs/site/feeds.example/sample"));
        assertEquals(6, entries.size());
        Entry clip = entries.get(0);
        assertEquals("Sample Clip", clip.getTitle());
        assertEquals("http://appsite.example/videos/clip.html", clip.getLink());
        assertEquals("http://appsite.example/videos/clip.mp4", clip.getFilmUrl());
        assertEquals("video/mp4", clip.getType());
        assertEquals("true", clip.getCastable());
        assertEquals("Clip", clip.getVideoTitle());
        assertEquals("http://appsite.example/videos/clip.png", clip.getMediaThumnail());
        assertEquals("Sample Clip Media", clip.getMediaTitle());
        assertEquals(2, clip.getSubTitles().size());
        assertEquals("French", clip.getSubTitles().get(1).getLang());
        assertEquals("http://appsite.example/videos/clip.fr.vtt", clip.getSubTitles().get(1).getLinkSub());

        // The third item has no enclosure, so its video URL is the empty string rather than null,
        // and its description keeps its HTML markup as text.
        Entry article = entries.get(2);
        assertEquals("", article.getFilmUrl());
        assertEquals("<p>An article <b>without</b> a video.</p>", article.getDescrptionContent());
    }

    @Test
    public void enclosureWithoutTypeAndNestedUnknownTags() throws Exception {
        // The first item's enclosure has no type attribute, which is expected to leave its video
        // URL empty. Its nested foo/bar title must not replace the item title A. The second item's
        // description is CDATA, and the thumbnail must be the first img's src, first.png, which is
        // given in single quotes.
        List<Entry> entries = parse("<item><title>A</title><enclosure url=\"http://h/a.mp4\"/>"
                + "<foo><bar><title>nested</title></bar></foo><description>text</description></item>"
                + "<item><enclosure url=\"http://h/b.mp4\" type=\"video/mp4\"/><description><![CDATA[<p>x</p>"
                + "<img src='first.png'/><img src=\"2.png\">]]></description></item>");
        assertEquals(2, entries.size());
        assertEquals("A", entries.get(0).getTitle());
        assertEquals("", entries.get(0).getFilmUrl());
        assertEquals("text", entries.get(0).getDescrptionContent());
        assertEquals("first.png", entries.get(1).getThumbnailUrl());
    }

    /**
     * Filtering is asynchronous, and the completion callback sets the flag. Waiting on that flag
     * means the count and entries are read only after this query has been applied, not while an
     * earlier result is still showing.
     */
    private static List<Entry> filter(EntryListAdapter adapter, String query) throws Exception {
        AtomicBoolean done = new AtomicBoolean();
        adapter.getFilter().filter(query, count -> done.set(true));
        AppRunner.waitUntil(done::get);
        List<Entry> shown = new ArrayList<Entry>();
        for (int i = 0; i < adapter.getCount(); i++) {
            shown.add(adapter.getEntry(i));
        }
        return shown;
    }

    @Test
    public void filterIgnoresAccentsAndCaseAndEmptyQueryShowsAll() throws Exception {
        ArrayList<Entry> entries = new ArrayList<Entry>(Arrays.asList(
                new Entry("Été à Paris", "u", "t", ""), new Entry("Cafe", "u", "t", "")));
        EntryListAdapter adapter = new EntryListAdapter(Robolectric.buildActivity(Activity.class).get());
        adapter.setSourceEntries(entries);
        // Case and accents are folded on both sides: ETE A matches Été à Paris, café matches only
        // Cafe, and an empty query shows every source entry in its original order.
        assertEquals(entries.subList(0, 1), filter(adapter, "ETE A"));
        assertEquals(entries.subList(1, 2), filter(adapter, "café"));
        assertEquals(entries, filter(adapter, ""));
    }

    @Test
    public void md5HexKeepsLeadingZeros() {
        // The expected digest contains bytes below 0x10, such as 04 and 09. Each byte must be
        // written as two hex digits to give all 32 characters.
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", RssHelper.md5Hex(""));
    }
}
