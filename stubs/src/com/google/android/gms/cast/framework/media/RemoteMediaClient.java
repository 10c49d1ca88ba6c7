// Stand-in for the Google Cast SDK (not served): the media channel of a cast session. It keeps the
// media loaded into the session, so a run can read what was cast.
package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.MediaInfo;

public class RemoteMediaClient {
    private MediaInfo mediaInfo;

    public void load(MediaInfo mediaInfo) {
        this.mediaInfo = mediaInfo;
    }

    /** The media last loaded, or null. */
    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }
}
