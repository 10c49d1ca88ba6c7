/*
 * Checks that readChannelTitle returns the channel's own title and passes over titles nested in
 * image and item elements, and that it gives null when the channel has no title of its own.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;

@RunWith(RobolectricTestRunner.class)
public class RssFeedParserTest {
    private static String title(String channel) throws Exception {
        String xml = "<?xml version=\"1.0\"?><rss version=\"2.0\"><channel>" + channel + "</channel></rss>";
        return new RssFeedParser().readChannelTitle(new ByteArrayInputStream(xml.getBytes("UTF-8")));
    }

    @Test
    public void channelTitleSkipsOtherTagsAndIsNullWithoutOne() throws Exception {
        assertEquals("Feed", title("<link>x</link><image><title>Logo</title></image><title>Feed</title>"));
        // An item's title is not the channel's, so this channel counts as having no title.
        assertNull(title("<item><title>Item</title></item>"));
    }
}
