/*
 * Base activity for the player screens that hides the system bars and keeps the CPU awake while
 * the screen is in the foreground. onCreate applies fullscreen and immersive flags, then creates a
 * partial wake lock. onResume acquires the lock and onPause releases it, so subclasses that
 * override these methods must call super to keep the lock balanced.
 */
package com.wellalin.app.android.ui.videoView;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import unnamed.RssHelper;

abstract public class ImmersiveActivity extends FragmentActivity {
    private PowerManager.WakeLock wakeLock;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void setImmersiveMode(Activity activity) {
        // The flags start from the decor view's current value so unrelated bits are kept. Each ^=
        // flips its bit rather than setting it, so a flag that is already on would be turned off.
        int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            flags ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            flags ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // immersive sticky flag
            flags = flags ^ View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        activity.getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RssHelper.setFullscreen(this);
        setImmersiveMode(this);
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The lock is only created here and used in onResume and onPause. It is tagged with the
        // runtime class name, so each subclass gets its own tag.
        this.wakeLock = powerManager.newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK, this.getClass().getName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        wakeLock.release();
    }

    @Override
    protected void onResume() {
        super.onResume();
        wakeLock.acquire();
    }
}
