/*
 * Turns an RSS document into Entry objects with an XmlPullParser that walks rss, then channel,
 * then each item, copying known child elements and skipping the rest with a depth-counting skip.
 * Namespace processing is off, so prefixed names such as media:thumbnail are matched as literal
 * strings. Each reader starts on its element's start tag and leaves the parser on that element's
 * end tag, which lets the surrounding loops keep calling next(). Both public methods close the
 * stream in a finally block, including when parsing throws.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Xml;

import com.wellalin.app.android.entry.Entry;
import com.wellalin.app.android.entry.SubTitle;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 *  Parses RSS feeds into entries
 */
public class RssFeedParser {
    /**
     * A null namespace makes require() match on the element name only.
     */
    private static final String namespace = null;

    /**
     * Reads an element that holds only text; the require calls throw XmlPullParserException if the
     * element has child elements, so it must only be used on text-only tags.
     */
    private String readTagText(XmlPullParser parser, String tag) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, namespace, tag);
        String title = readText(parser);
        parser.require(XmlPullParser.END_TAG, namespace, tag);
        return title;
    }

    private List<Entry> readEntries(XmlPullParser parser) throws IOException, XmlPullParserException {
        List<Entry> entries = new ArrayList<>();

        parser.require(XmlPullParser.START_TAG, namespace, "rss");
        // Reads until the end tag of rss; every channel found is read, so entries from several
        // channels end up in one list.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            // Starts by looking for the channel tag
            if (name.equals("channel")) {
                // Each item becomes an entry; other channel children, such as the channel title,
                // are skipped whole.
                while (parser.next() != XmlPullParser.END_TAG) {
                    if (parser.getEventType() != XmlPullParser.START_TAG) {
                        continue;
                    }
                    name = parser.getName();
                    // Starts by looking for the item tag
                    if (name.equals("item")) {
                        Entry entry = readEntry(parser);
                        if (entry != null) {
                            entries.add(entry);
                        }
                    } else {
                        skip(parser);
                    }
                }
            } else {
                skip(parser);
            }
        }
        return entries;
    }

    private Entry readEntry(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, namespace, "item");
        String title = null;
        String description = null;
        String source = null;
        String bookmark = null;
        String link = null;
        String mediaThumnail = null;
        String enclosureUrl = null;
        String enclosureType = null;
        String video_title = null;
        // castable defaults to an empty string, and readEnclosure replaces a missing attribute
        // with one too, so Entry always receives a non-null value.
        String castable = "";
        String fileImage = null;
        ArrayList<SubTitle> subTitles = new ArrayList<>();
        String media_title = null;

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            // Starts by looking for the entry tag
            if (name.equals("title")) {
                title = readTagText(parser, "title");
            } else if (name.equals("source")) {
                source = readTagText(parser, "source");
            } else if (name.equals("bookmark")) {
                bookmark = readTagText(parser, "bookmark");
            } else if (name.equals("enclosure")) {
                String[] enclosures = readEnclosure(parser);
                // The enclosure's values are only taken when readEnclosure filled them, which
                // needs both url and type; a later valid enclosure overwrites an earlier one.
                if (!TextUtils.isEmpty(enclosures[0])) {
                    enclosureUrl = enclosures[0];
                    enclosureType = enclosures[1];
                    castable = enclosures[2];
                    video_title = enclosures[3];
                }
            } else if (name.equals("description")) {
                // Order matters: once a usable enclosure has been read, the description is mined
                // for an image URL instead of being kept as text, so a description placed before
                // the enclosure is stored as text.
                if(enclosureUrl!=null) {
                    fileImage = readDescriptionImage(parser);
                }else{
                    description = readTagText(parser, "description");
                }
            } else if (name.equals("ua")) {
                // Ignored, but its end tag must not end the item
                skip(parser);
            }else if (name.equals("link")) {
                link = readTagText(parser, "link");
            }else if (name.equals("media:thumbnail")) {
                mediaThumnail = readThumbnail(parser);
            } else if (name.equals("media:subTitle")) {
                SubTitle subTitle = readSubTitle(parser);
                if (subTitle != null) {
                    subTitles.add(subTitle);
                }
            } else if (name.equals("media:title")) {
                media_title = readTagText(parser, "media:title");
            } else {
                skip(parser);
            }
        }

        // Missing elements leave their fields null, and the subtitles default to an empty list.
        Entry entry = new Entry(title, source, bookmark, enclosureUrl, enclosureType,fileImage);
        entry.setLink(link);
        entry.setMediaThumnail(mediaThumnail);
        entry.setDescrptionContent(description);
        entry.setSubTitles(subTitles);
        entry.setCastable(castable);
        entry.setVideoTitle(video_title);
        entry.setMediaTitle(media_title);
        return entry;
    }

    private String[] readEnclosure(XmlPullParser parser) throws IOException, XmlPullParserException {
        String url = null;
        String type = null;
        String castable = "";
        String videoTitle = null;
        // All four slots stay null unless both type and url are non-empty; an enclosure with a url
        // but no type yields nulls and is ignored by readEntry.
        String[] values = new String[4];

        parser.require(XmlPullParser.START_TAG, namespace, "enclosure");
        String tag = parser.getName();
        url = parser.getAttributeValue(null, "url");
        type = parser.getAttributeValue(null, "type");
        castable = parser.getAttributeValue(null, "castable");
        videoTitle = parser.getAttributeValue(null, "title");
        if (castable == null)
            castable = "";
        if (tag.equals("enclosure") && !TextUtils.isEmpty(type) && !TextUtils.isEmpty(url)) {

            values[0] = url;
            values[1] = type;
            values[2] = castable;
            values[3] = videoTitle;
        }
        // nextTag must land on the enclosure's end tag, so the element may hold only whitespace;
        // any other content makes parsing fail.
        parser.nextTag();
        parser.require(XmlPullParser.END_TAG, namespace, "enclosure");
        return values;
    }

    private String readDescriptionImage(XmlPullParser parser) throws IOException, XmlPullParserException {
        String image="";
        parser.require(XmlPullParser.START_TAG, namespace, "description");
        // Takes the first text chunk of the description and captures the src of the first img tag
        // in it; for the text <img alt='x' src="a.jpg"> the result is a.jpg, and with no match it
        // returns an empty string.
        if (parser.next() == XmlPullParser.TEXT) {
            String img = parser.getText();
            if (!TextUtils.isEmpty(img)) {
                final Pattern p = Pattern.compile("<img[^>]+src\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>");
                final Matcher m = p.matcher(img);
                if (m.find()) {
                    image = m.group(1);
                }

                // Moves to the closing description tag so the require below passes.
                parser.nextTag();
            }
        }
        parser.require(XmlPullParser.END_TAG, namespace, "description");
        return image;
    }

    private String readThumbnail(XmlPullParser parser) throws IOException, XmlPullParserException {
        String url = null;
        parser.require(XmlPullParser.START_TAG, namespace, "media:thumbnail");
        // Returns null when the element has no url attribute; the end tag is not checked, unlike
        // in the text readers.
        url = parser.getAttributeValue(null, "url");
        parser.nextTag();
        return url;
    }

    // For the tags title and summary, extracts their text values.
    private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        // An element with no text is already on its end tag after next(), so it yields an empty
        // string and needs no further move.
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }

    /**
     * Counts nesting from the current start tag and stops on its matching end tag: for <a><b/></a>
     * depth goes 1, 2, 1, 0 and the parser rests on </a>.
     */
    private void skip(XmlPullParser parser) throws IOException, XmlPullParserException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }

    //parse subtitle file from Rss xml
    private SubTitle readSubTitle(XmlPullParser parser) throws IOException, XmlPullParserException {
        // Any of the four attributes may be null; nextTag then moves to the element's end tag, so
        // the element may not contain text.
        parser.require(XmlPullParser.START_TAG, namespace, "media:subTitle");
        String castable = parser.getAttributeValue(null, "castable");
        String href = parser.getAttributeValue(null, "href");
        String lang = parser.getAttributeValue(null, "lang");
        String type = parser.getAttributeValue(null, "type");
        SubTitle subTitle = new SubTitle(type, href, castable, lang);
        parser.nextTag();
        return subTitle;
    }

    public List<Entry> parse(InputStream in) throws IOException, XmlPullParserException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            // A null encoding lets the parser detect it from the document.
            parser.setInput(in, null);
            // nextTag skips the prolog and whitespace to the root start tag; readEntries then
            // throws unless that root is rss.
            parser.nextTag();
            return readEntries(parser);
        } finally {
            in.close();
        }
    }

    /**
     * Gets the title of the channel from an RSS file
     */
    public String readChannelTitle(InputStream in) throws IOException, XmlPullParserException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            parser.nextTag();
            parser.require(XmlPullParser.START_TAG, namespace, "rss");
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                // Starts by looking for the channel tag
                if (name.equals("channel")) {
                    while (parser.next() != XmlPullParser.END_TAG) {
                        if (parser.getEventType() != XmlPullParser.START_TAG) {
                            continue;
                        }
                        name = parser.getName();
                        // Starts by looking for the title tag
                        if (name.equals("title")) {
                            // Returns the first title directly inside a channel; the finally block
                            // still closes the stream.
                            return readTagText(parser, "title");
                        } else {
                            skip(parser);
                        }
                    }
                } else {
                    skip(parser);
                }
            }
        } finally {
            in.close();
        }

        // Reached when no channel has a title child.
        return null;
    }
}
