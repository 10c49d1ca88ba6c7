// Stand-in for the Google Cast SDK (not served): a track of a media item (here, text subtitles).
package com.google.android.gms.cast;

public class MediaTrack {
    public static final int TYPE_TEXT = 1;
    public static final int SUBTYPE_SUBTITLES = 1;

    private final long id;
    private final int type;
    private final String name;
    private final String language;
    private final String contentId;
    private final int subtype;

    private MediaTrack(Builder builder) {
        id = builder.id;
        type = builder.type;
        name = builder.name;
        language = builder.language;
        contentId = builder.contentId;
        subtype = builder.subtype;
    }

    public long getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getLanguage() {
        return language;
    }

    public String getContentId() {
        return contentId;
    }

    public int getSubtype() {
        return subtype;
    }

    public static class Builder {
        private final long id;
        private final int type;
        private String name;
        private String language;
        private String contentId;
        private int subtype;

        /**
         * Any track type is accepted here; the real builder throws IllegalArgumentException for a
         * track type it does not define.
         */
        public Builder(long trackId, int trackType) {
            this.id = trackId;
            this.type = trackType;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setLanguage(String language) {
            this.language = language;
            return this;
        }

        public Builder setContentId(String contentId) {
            this.contentId = contentId;
            return this;
        }

        public Builder setSubtype(int subtype) {
            this.subtype = subtype;
            return this;
        }

        public MediaTrack build() {
            return new MediaTrack(this);
        }
    }
}
