/*
 * Describes one media item (title, URLs, type, thumbnail, subtitles, download data) that Gson maps
 * to and from JSON under the keys set by SerializedName, and that Java serialization can also
 * write. The getters for title, source, bookmark, film URL, type and thumbnail return an empty
 * string instead of null, and getUrl falls back from filmUrl to link. Timed text objects are kept
 * in a map keyed by language code. addTimedText fills that map, and callers read it per language
 * or as a whole.
 */
package com.wellalin.app.android.entry;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import unnamed.TimedText;

public class Entry implements Serializable {

    /**
     * Fixed at 1 so Java serialization keeps reading streams written before compatible field
     * changes.
     */
    private static final long serialVersionUID = 1L;
    public final static String ENTRY_TAG = "entry_tag";
    public final static String WEB_CONTENT_TYPE = "web/content";
    public final static String HTML_TYPE = "html";
    public final static String M3U8_TYPE = "x-mpegurl";
    public final static String MP4_TYPE = "mp4";
    public final static String RSS_TYPE = "rss";
    public final static String VIDEO_LINK = "video_link";
    public final static String VIDEO_NAME = "video_name";
    public final static String EXTRA ="entry_extra";

    /**
     * The SerializedName annotations set the JSON keys: "name", "url", "type", "thumbnail" and "desc".
     */
    @SerializedName(value = "name")
    String title;
    /**
     * Fields without SerializedName, such as source and bookmark, use their own names as JSON keys
     * in Gson.
     */
    String source;
    String bookmark;

    @SerializedName(value = "url")
    String filmUrl;

    @SerializedName(value = "type")
    String type;

    @SerializedName(value = "thumbnail")
    String thumbnailUrl;
    private String mVideoTitle;
    private String mMediaTitle;
    String mediaThumnail;
    String castable;
    String link;
    String descrptionContent;
    String idAds;
    int typeView = 0;
    /**
     * Stays null until setSubTitles is called, so getSubTitles may return null.
     */
    List<SubTitle> mSubTitles;
    private int downloadId;
    private String fileName;
    @SerializedName (value = "desc")
    String desc;
    public Entry() {
    }

    /**
     * Keyed by language code. Adding a TimedText whose code is already present replaces the
     * earlier one.
     */
    private Map<String, TimedText> mTimedTextObjects = new HashMap<String, TimedText>();


    public void addTimedText(TimedText timedText) {
        // Reads languageCode from the argument, so a null timedText throws NullPointerException.
        mTimedTextObjects.put(timedText.languageCode, timedText);
    }


    /**
     * Sets source to empty and bookmark to the string "true".
     */
    public Entry(String title, String filmUrl, String type, String thumbnailUrl) {
        this.title = title;
        this.source = "";
        this.bookmark = "true";
        this.filmUrl = filmUrl;
        this.type = type;
        this.thumbnailUrl = thumbnailUrl;
    }

    public Entry(String title, String source, String bookmark, String filmUrl, String type, String thumbnailUrl) {
        this.title = title;
        this.source = source;
        this.bookmark = bookmark;
        this.filmUrl = filmUrl;
        this.type = type;
        this.thumbnailUrl = thumbnailUrl;
    }

    /**
     * Each call builds a new Gson, and toJson does the same.
     */
    public static Entry fromJson(String json) {
        // Gson uses the no-argument constructor here, so fields missing from the JSON keep their
        // defaults, such as the empty timed text map and typeView 0. Unknown keys are ignored, and
        // malformed JSON makes Gson throw JsonSyntaxException.
        final Gson jsonMapper = new Gson();
        return jsonMapper.fromJson(json, Entry.class);
    }

    /**
     * Like the other null-safe getters, this one returns "" for a null field so callers can
     * compare without null checks. The field itself stays null.
     */
    public String getBookmark() {
        if (bookmark == null)
            return "";
        else return bookmark;
    }

    public String getCastable() {
        return castable;
    }

    public String getDesc() {
        return desc;
    }

    public String getDescrptionContent() {
        return descrptionContent;
    }

    public int getDownloadId() {
        return downloadId;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilmUrl() {
        // Returns "" rather than link when filmUrl is null; getUrl gives the fallback instead.
        if (filmUrl == null)
            return "";
        else return filmUrl;
    }

    public String getIdAds() {
        return idAds;
    }

    public String getLink() {
        return link;
    }

    public String getMediaThumnail() {
        return mediaThumnail;
    }

    public String getMediaTitle() {
        return mMediaTitle;
    }

    public String getSource() {
        if (source == null)
            return "";
        return source;
    }

    public List<SubTitle> getSubTitles() {
        return mSubTitles;
    }

    public String getThumbnailUrl() {
        if (thumbnailUrl == null)
            return "";
        else return thumbnailUrl;
    }

    public TimedText getTimedTextObject(String languageCode) {
        return mTimedTextObjects.get(languageCode);
    }

    public Map<String, TimedText> getTimedTextObjects() {
        return mTimedTextObjects;
    }

    public String getTitle() {
        if (title == null)
            return "";
        else
            return title;
    }

    public String getType() {
        if (type == null)
            return "";
        else return type;
    }

    public int getTypeView() {
        return typeView;
    }

    public String getUrl() {
        // Prefers filmUrl. When it is null or empty, returns link, which may itself be null.
        // Example: filmUrl "" and link "a.mp4" gives "a.mp4".
        if (filmUrl == null || filmUrl.isEmpty())
            return link;
        else return filmUrl;
    }

    public String getVideoTitle() {
        return mVideoTitle;
    }

    public void setBookmark(String bookmark) {
        this.bookmark = bookmark;
    }

    public void setCastable(String castable) {
        this.castable = castable;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setDescrptionContent(String descrptionContent) {
        this.descrptionContent = descrptionContent;
    }

    /**
     * Returns this so download id, file name and subtitles can be set in one chained call.
     */
    public Entry setDownloadId(int downloadId) {
        this.downloadId = downloadId;
        return this;
    }

    public Entry setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public void setFilmUrl(String filmUrl) {
        this.filmUrl = filmUrl;
    }

    public void setIdAds(String idAds) {
        this.idAds = idAds;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setMediaThumnail(String mediaThumnail) {
        this.mediaThumnail = mediaThumnail;
    }

    public void setMediaTitle(String mMediaTitle) {
        this.mMediaTitle = mMediaTitle;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public Entry setSubTitles(List<SubTitle> mSubTitles) {
        this.mSubTitles = mSubTitles;
        return this;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTypeView(int typeView) {
        this.typeView = typeView;
    }

    public void setVideoTitle(String mVideoTitle) {
        this.mVideoTitle = mVideoTitle;
    }

    public String toJson() {
        final Gson jsonMapper = new Gson();
        // Writes every non-static, non-transient field. Gson skips nulls by default, so unset
        // fields are left out of the JSON.
        return jsonMapper.toJson(this);
    }

    @Override
    public String toString() {
        // Lists only six fields; the rest are left out of the text.
        return "Entry [title=" + title + ", source=" + source
                + ", bookmark=" + bookmark + ", filmUrl=" + filmUrl + ", type="
                + type + ", thumbnailUrl=" + thumbnailUrl + "]";
    }
}
