package com.wellalin.app.android.cast;

import com.google.android.gms.cast.MediaTrack;
import com.wellalin.app.android.entry.SubTitle;

import unnamed.Logger;

public class SubtitleTrackBuilder {
    public static String TAG = "b";

    /**
     * The caller's id is used as the track id, so it should differ between tracks of one media
     * item. The language feeds both setName() and setLanguage().
     */
    public static MediaTrack buildTrack(SubTitle subTitle, long id) {
        // Logs the subtitle link and language before the track is built.
        Logger.log(TAG, "subTitle.getLinkSub() : " + subTitle.getLinkSub());
        Logger.log(TAG, "subTitle.getLang() : " + subTitle.getLang());
        MediaTrack textTrack = new MediaTrack.Builder(
                id, MediaTrack.TYPE_TEXT).
                setName(subTitle.getLang()).
                setSubtype(MediaTrack.SUBTYPE_SUBTITLES).
                setContentId(subTitle.getLinkSub()).
                setLanguage(subTitle.getLang()).
                build();

        return textTrack;
    }
}
