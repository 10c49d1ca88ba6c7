package com.wellalin.app.android.cast;

import android.text.TextUtils;

import com.google.android.gms.cast.framework.CastSession;
import com.wellalin.app.android.entry.Entry;

public class CastHelper {

    /**
     * Returns false without a session or when isConnected() is false. Otherwise an entry casts if it is MP4,
     * or HLS flagged as castable.
     */
    public static boolean isCastable(CastSession castSession, Entry entry) {
        if (castSession == null || !castSession.isConnected()) { return false; }

        return  isMp4Castable(entry) || isHlsCastable(entry);
    }

    public static boolean isHlsCastable(Entry entry) {
        String type = entry.getType();
        String castable = entry.getCastable();
        // Both checks ignore case. A null or empty castable value makes HLS uncastable.
        return (type.equalsIgnoreCase("application/x-mpegurl") && !TextUtils.isEmpty(castable) &&
                castable.equalsIgnoreCase("true"));
    }

    public static boolean isMp4Castable(Entry entry) {
        return entry.getType().equalsIgnoreCase("video/mp4");
    }

}
