/*
 * Gathers the app's network, storage and navigation helpers as static methods. fetchEntries and
 * fetchXml send the same request, with UID, VERSION, IPADDRESS and User-Agent headers on the URL
 * from buildRequestUrl, then hand the response to an RssFeedParser for either the entry list or
 * the channel title, returning null on failure. Channel and bookmark rows are written through
 * content providers, and the bookmark methods also update EntryCache with the same
 * film-URL-or-link key. playEntry picks a player activity from the entry's type, and the splash
 * and toast helpers show screens and messages.
 */
package unnamed;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.wellalin.app.android.R;
import com.wellalin.app.android.database.BookmarkTable;
import com.wellalin.app.android.database.ChannelTable;
import com.wellalin.app.android.entry.Channel;
import com.wellalin.app.android.entry.Entry;
import com.wellalin.app.android.ui.videoView.M3U8ViewPlayerActivity;
import com.wellalin.app.android.ui.videoView.Mp4VideoViewActivity;
import com.wellalin.app.android.ui.videoView.SplashScreenActivity;
import com.wellalin.app.android.ui.videoView.WebViewPlayerActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.utils.URLEncodedUtils;
import org.xmlpull.v1.XmlPullParserException;

public class RssHelper {
    public static final String TAG = "aky";
    /**
     * Projection for queryChannels; COLUMN_ID, COLUMN_NAME and COLUMN_LINK are the positions of
     * its three columns, with COLUMN_ID left at the default 0.
     */
    public static String[] CHANNEL_COLUMNS =
            new String[]{"_id", "namerss", "linkrss"};
    /**
     * Names the bookmark table columns that saveEntry fills, plus _id.
     */
    public static String[] ENTRY_COLUMNS =
            new String[]{"_id", "name", "thumbnail_link", "entry_link", "type"};
    public static int COLUMN_ID;
    public static int COLUMN_NAME = 1;
    public static int COLUMN_LINK = 2;
    public static int MODE_NONE;
    public static int MODE_ONE = 1;
    public static int MODE_TWO = 2;
    public static int MODE_THREE = 3;
    public static int MODE_FOUR = 4;

    /**
     * The result is null if opening, reading or XML parsing throws, and the finally block
     * disconnects the connection in every case. Both timeouts are 10000 ms, so a stalled server
     * fails with an IOException after about ten seconds.
     */
    public static List<Entry> fetchEntries(String apiUrl, String ipAddress) {
        HttpURLConnection localHttpURLConnection = null;
        List<Entry> list = null;
        try {
            InputStream localInputStream;
            RssFeedParser feedParser = new RssFeedParser();
            localHttpURLConnection = (HttpURLConnection) new URL(buildRequestUrl(apiUrl)).openConnection();
            // The UID header is the MD5 of "RSSPLAYER2016-" + feed URL + "-" + ipAddress, and ipAddress is
            // also sent as IPADDRESS. Both methods must build it the same way.
            String uid = "RSSPLAYER2016-" + apiUrl + "-" + ipAddress;
            Logger.log(TAG, "uid : " + uid);
            localHttpURLConnection.setRequestProperty("UID", md5Hex(uid));
            localHttpURLConnection.setRequestProperty("VERSION", "2.0");
            localHttpURLConnection.setRequestProperty("IPADDRESS", ipAddress);
            localHttpURLConnection.setRequestProperty("User-Agent", "RSSVideoPlayer1.0.3-Android");
            localHttpURLConnection.setConnectTimeout(10000);
            localHttpURLConnection.setReadTimeout(10000);
            localHttpURLConnection.setInstanceFollowRedirects(true);
            // getInputStream sends the request, so every header above must be set before this
            // call, because HttpURLConnection rejects header changes once it is connected.
            localInputStream = localHttpURLConnection.getInputStream();
            if (localInputStream != null) {
                list = feedParser.parse(localInputStream);
                localInputStream.close();
                return list;
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (XmlPullParserException ex) {
            ex.printStackTrace();
        } finally {
            if (localHttpURLConnection != null) {
                localHttpURLConnection.disconnect();
            }
        }
        return list;
    }

    /**
     * Sends the same request as fetchEntries, but reads only the channel title from the feed; it
     * returns null on any IO or parse error.
     */
    public static String fetchXml(String apiUrl, String ipAddress) {
        HttpURLConnection localHttpURLConnection = null;
        String result = null;
        try {
            InputStream localInputStream;
            RssFeedParser feedParser = new RssFeedParser();
            localHttpURLConnection = (HttpURLConnection) new URL(buildRequestUrl(apiUrl)).openConnection();
            String uid = "RSSPLAYER2016-" + apiUrl + "-" + ipAddress;
            Logger.log(TAG, "uid : " + uid);
            localHttpURLConnection.setRequestProperty("UID", md5Hex(uid));
            localHttpURLConnection.setRequestProperty("VERSION", "2.0");
            localHttpURLConnection.setRequestProperty("IPADDRESS", ipAddress);
            localHttpURLConnection.setRequestProperty("User-Agent", "RSSVideoPlayer1.0.3-Android");
            localHttpURLConnection.setConnectTimeout(10000);
            localHttpURLConnection.setReadTimeout(10000);
            localHttpURLConnection.setInstanceFollowRedirects(true);
            localInputStream = localHttpURLConnection.getInputStream();
            if (localInputStream != null) {
                result = feedParser.readChannelTitle(localInputStream);
                localInputStream.close();
               return result;
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (XmlPullParserException ex) {
            ex.printStackTrace();
        } finally {
            if (localHttpURLConnection != null) {
                localHttpURLConnection.disconnect();
            }
        }
        return result;
    }

    /**
     * Builds the URL that both fetch methods open: the feed URL followed by the utf-8 form
     * encoding of a parameter list that starts empty, logged before it is returned.
     */
    private static String buildRequestUrl(String feedUrl) {
        String key = "RssVideoPlayer-Hanoi052014-" + feedUrl;
        // The hash is computed but not added to the request.
        md5Hex(key);
        String requestUrl = feedUrl;
        if (!feedUrl.endsWith("?")) {
            requestUrl = requestUrl + "";
        }
        StringBuilder localStringBuilder = new StringBuilder();
        localStringBuilder.append(requestUrl);
        localStringBuilder.append(URLEncodedUtils.format(new ArrayList(3), "utf-8"));
        requestUrl = localStringBuilder.toString();
        Logger.log(TAG, "getUrlWithParameter : " + requestUrl);
        return requestUrl;
    }

    /**
     * Returns the MD5 of the string's bytes, in the platform default charset, as 32 lowercase hex
     * digits, or null if MD5 is unavailable.
     */
    public static String md5Hex(String uid) {
        try {
            MessageDigest localMessageDigest = MessageDigest.getInstance("MD5");
            byte[] arrayOfByte = localMessageDigest.digest(uid.getBytes());
            StringBuilder value = new StringBuilder();
            for (byte val : arrayOfByte) {
                // & binds tighter than |, so this is 0x100 | (val & 0xff), which always has three
                // hex digits; dropping the first keeps exactly two. Byte 0x0a gives "10a" then
                // "0a", and byte -1 gives "1ff" then "ff".
                value.append(Integer.toHexString(0x100 | val & 0xff)
                        .substring(1, 3));
            }
            return value.toString();
        } catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public static void deleteChannel(Context context, Channel channel) {
        // A positive id deletes by primary key; a channel without one (id 0 or below) is matched
        // on its link and name together, so channels with the same link but another name are kept.
        if (channel.getId() > 0) {
            context.getContentResolver().delete(ChannelTable.channelsUri, "_id=" + channel.getId(), null);
        } else {
            context.getContentResolver().delete(ChannelTable.channelsUri, "linkrss=?"
                    + " AND " + "namerss" + "=?", new String[]{channel.getLinkRss(), channel.getNameRss()});
        }
    }

    public static void insertChannel(Context context, Channel channel) {
        ContentValues values = new ContentValues();
        values.put("namerss", channel.getNameRss());
        values.put("linkrss", channel.getLinkRss());
        context.getContentResolver().insert(ChannelTable.channelsUri, values);
    }

    public static void updateChannel(Context context, Channel channel) {
        ContentValues values = new ContentValues();
        values.put("namerss", channel.getNameRss());
        values.put("linkrss", channel.getLinkRss());
        // Updates only the row whose _id equals the channel's id, replacing both its name and its
        // link.
        context.getContentResolver().update(ChannelTable.channelsUri, values, "_id=" + channel.getId(), null);
    }

    /**
     * requestWindowFeature has to run before the activity sets its content view, so call this
     * early in onCreate.
     */
    public static void setFullscreen(Activity context) {
        context.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        context.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public static void playEntry(Activity context, Entry entry) {
        if (entry == null) {
            return;
        }
        Intent localIntent = new Intent();
        localIntent.putExtra("entry_extra", entry);
        localIntent.putExtra("video_link", entry.getFilmUrl());
        localIntent.putExtra("video_name", entry.getTitle());
        localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        boolean canStart = true;
        Class<?> playerClass = null;
        // Types are matched by substring. "application/x-mpegurl" on SDK 11 or later goes to
        // Mp4VideoViewActivity only if PlayerPolicy.canPlay allows it, and below SDK 11 it goes to
        // M3U8ViewPlayerActivity with no check. "video/mp4" also goes to Mp4VideoViewActivity
        // behind canPlay, and any other type, such as "text/html", opens WebViewPlayerActivity
        // with no check.
        if (entry.getType().contains("x-mpegurl")) {
            if (Build.VERSION.SDK_INT < 11) {
                playerClass = M3U8ViewPlayerActivity.class;
            } else {
                canStart = PlayerPolicy.canPlay(context);
                playerClass = Mp4VideoViewActivity.class;
            }
        } else if (!entry.getType().contains("mp4")) {
            playerClass = WebViewPlayerActivity.class;
        } else {
            canStart = PlayerPolicy.canPlay(context);
            playerClass = Mp4VideoViewActivity.class;
        }
        localIntent.setClass(context, playerClass);
        // When the policy refuses, nothing starts and the caller gets no signal.
        if (canStart) {
            context.startActivity(localIntent);
        }
    }

    public static void queryChannels(AsyncQueryHandler queryHandler) {
        if (queryHandler == null) {
            return;
        }
        // Token and cookie are both 0, and the rows arrive sorted by namerss in the handler's
        // onQueryComplete.
        queryHandler.startQuery(0, 0, ChannelTable.channelsUri, CHANNEL_COLUMNS, null, null, "namerss");
    }

    public static void showLoadError(Context context) {
        Toast.makeText(context, R.string.cannot_load_rss, Toast.LENGTH_LONG).show();
    }

    public static void showLinkError(Context context) {
        Toast.makeText(context, R.string.not_load_link, Toast.LENGTH_LONG).show();
    }

    /**
     * The bookmark's entry_link uses the same key rule as EntryCache (film URL when non-empty,
     * else link), so removeEntryByLink can clear both stores with one string. Each call inserts a
     * new row, while the cache keeps only the first entry per key.
     */
    public static void saveEntry(Context context, Entry entry) {
        ContentValues values = new ContentValues();
        String value;
        if (!entry.getFilmUrl().isEmpty()) {
            value = entry.getFilmUrl();
        } else {
            value = entry.getLink();
        }
        values.put("entry_link", value);
        values.put("name", entry.getTitle());
        values.put("thumbnail_link", entry.getThumbnailUrl());
        values.put("type", entry.getType());
        context.getContentResolver().insert(BookmarkTable.bookmarksUri, values);
        EntryCache.getInstance().addEntry(entry);
    }

    /**
     * Removes the entry from the cache first, then deletes every bookmark row found with the same
     * key rule that saveEntry uses.
     */
    public static void deleteEntry(Context context, Entry entry) {
        EntryCache.getInstance().removeEntry(entry);
        if (!entry.getFilmUrl().isEmpty()) {
            context.getContentResolver().delete(BookmarkTable.bookmarksUri, "entry_link" + "=?", new String[]{entry.getFilmUrl()});
        } else {
            context.getContentResolver().delete(BookmarkTable.bookmarksUri, "entry_link" + "=?", new String[]{entry.getLink()});
        }
    }

    /**
     * link must be the stored key, which is the film URL for entries that have one.
     */
    public static void removeEntryByLink(Context context, String link) {
        EntryCache.getInstance().removeEntryByKey(link);
        context.getContentResolver().delete(BookmarkTable.bookmarksUri, "entry_link" + "=?", new String[]{link});
    }

    /**
     * Adds no NEW_TASK flag, so context should be an Activity, because Android refuses this kind
     * of start from other contexts on most versions.
     */
    public static void openSplash(Context context, Entry entry) {
        if (entry == null) {
            return;
        }

        Intent localIntent = new Intent();
        localIntent.putExtra("entry_tag", entry);
        localIntent.setClass(context, SplashScreenActivity.class);
        context.startActivity(localIntent);
    }

    /**
     * The result returns to the fragment's onActivityResult under BaseCastFragment.REQUEST_CODE.
     * SHOULD_BACK is passed as true.
     */
    public static void openSplashForResult(Fragment fragment, Entry entry) {
        if (entry == null) {
            return;
        }
        Intent localIntent = new Intent();
        localIntent.putExtra("entry_tag", entry);
        localIntent.putExtra("SHOULD_BACK", true);
        localIntent.setClass(fragment.getContext(), SplashScreenActivity.class);
        fragment.startActivityForResult(localIntent, BaseCastFragment.REQUEST_CODE);
    }

    /**
     * Returns the whole body as UTF-8 text with each line ended by "\n", or null if the URL is
     * malformed or the connection cannot be opened. A read error partway through keeps the lines
     * already read. For example, a body "a\r\nb" becomes "a\nb\n".
     */
    public static String fetchText(String url) {
        try {
            URL urlObj = new URL(url);
            URLConnection urlConnection = urlObj.openConnection();
            // Sent with a desktop browser User-Agent, unlike the app agent that the fetch methods
            // use.
            urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/44.0.2403.155 Safari/537.36");
            InputStream inputStream = urlConnection.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            String line;
            StringBuilder sb = new StringBuilder();
            try {
                while ((line = reader.readLine()) != null) {
                    sb.append(line).append("\n");
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            } finally {
                try {
                    inputStream.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            String str = sb.toString();
            Logger.log(TAG, "xml : " + str);
            return str;
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return null;
    }


}
