/*
 * Runs once per process start. It stores itself as the static instance, starts Crashlytics through
 * Fabric, seeds one sample channel on first launch, initializes analytics and touches the download
 * folders.
 */
package com.wellalin.app.android.ui;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.crashlytics.android.Crashlytics;
import com.wellalin.app.android.download.DownloadUtils;
import com.wellalin.app.android.entry.Channel;

import unnamed.AnalyticsManager;
import io.fabric.sdk.android.Fabric;
import unnamed.RssHelper;

public class RssVideoPlayerApplication extends Application {
    private SharedPreferences prefs;

    /**
     * The directory getters are called for what they do; their return values are discarded.
     */
    private void initDownloadDirs( ) {
        DownloadUtils.getSubtitleDir();
        DownloadUtils.getVideoDir();
    }
    private static RssVideoPlayerApplication instance;
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Fabric.with(this, new Crashlytics());
        prefs= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // A flag in the default shared preferences records that the sample channel was inserted,
        // so it is added only once until app data is cleared. commit writes the flag synchronously
        // before startup continues.
        boolean hasRssSample = prefs.getBoolean("PREF_SAVE_SAMEPLE_RSS",false);
        if(!hasRssSample){
            Channel channel =new Channel("Sample Feed","http://feeds.example/sample");
            RssHelper.insertChannel(getApplicationContext(),channel);
            SharedPreferences.Editor editor=prefs.edit();
            editor.putBoolean("PREF_SAVE_SAMEPLE_RSS",true);
            editor.commit();
        }
        AnalyticsManager.initialize(this);
        initDownloadDirs();
    }

}
