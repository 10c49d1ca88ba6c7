/*
 * Checks the app's cast setup under Robolectric through the shared CastContext. It covers the
 * options from the manifest's options provider, that the expanded controls activity is declared
 * and opens, the rules of CastHelper.isCastable, and the provider's image picker. Tests connect
 * through the session manager's pickDevice. endSession ends any session after every test, so each
 * test starts disconnected.
 */
package com.wellalin.app.android.cast;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.*;
import com.google.android.gms.cast.framework.media.*;
import com.google.android.gms.common.images.WebImage;
import com.wellalin.app.android.R;
import com.wellalin.app.android.cast.expandedcontrols.ExpandedControlsActivity;
import com.wellalin.app.android.entry.Entry;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CastTest {
    Application app = RuntimeEnvironment.getApplication();
    CastContext cast = CastContext.getSharedInstance(app);

    @After
    public void endSession() {
        cast.getSessionManager().endCurrentSession(true); // the stand-in's context is static
    }

    CastMediaOptions media() {
        return cast.getCastOptions().getCastMediaOptions();
    }

    @Test
    public void sharedContextTakesItsOptionsFromTheManifestProvider() {
        assertEquals(app.getString(R.string.app_id), cast.getCastOptions().getReceiverApplicationId());
        NotificationOptions n = media().getNotificationOptions();
        assertEquals(Arrays.asList("com.google.android.gms.cast.framework.action.SKIP_NEXT",
                "com.google.android.gms.cast.framework.action.TOGGLE_PLAYBACK",
                "com.google.android.gms.cast.framework.action.STOP_CASTING"), n.getActions());
        // Indices 1 and 2 pick TOGGLE_PLAYBACK and STOP_CASTING from the list above for the
        // compact notification view.
        assertArrayEquals(new int[]{1, 2}, n.getCompatActionIndices());
        assertEquals(ExpandedControlsActivity.class.getName(), n.getTargetActivityClassName());
        assertEquals(ExpandedControlsActivity.class.getName(), media().getExpandedControllerActivityClassName());
        // The picker is checked by the class that encloses it, not by name, so it must be a class
        // nested in CastOptionsProvider.
        assertSame(CastOptionsProvider.class, media().getImagePicker().getClass().getEnclosingClass());
    }

    @Test
    public void expandedControlsActivityIsDeclaredAndOpens() {
        Intent i = new Intent().setClassName(app, media().getExpandedControllerActivityClassName());
        assertNotNull(app.getPackageManager().resolveActivity(i, 0));
        // isFinishing stays false only if the activity did not close itself while it was created,
        // started and resumed.
        assertFalse(Robolectric.buildActivity(ExpandedControlsActivity.class, i).setup().get().isFinishing());
    }

    static Entry entry(String type, String castable) {
        Entry e = new Entry("t", "http://x/v", type, "");
        e.setCastable(castable);
        return e;
    }

    @Test
    public void castableOnlyWithAConnectedSessionForMp4OrHlsMarkedCastable() {
        Entry mp4 = entry("Video/MP4", null);
        // Without a session nothing is castable, not even MP4.
        assertFalse(CastHelper.isCastable(null, mp4));
        CastSession s = cast.getSessionManager().pickDevice("TV");
        assertTrue(CastHelper.isCastable(s, mp4));
        // Type and flag match regardless of case. MP4 passes even with a null flag, and HLS passes
        // only when flagged true, so "false", empty and null fail. HTML fails even when flagged
        // true.
        assertTrue(CastHelper.isCastable(s, entry("application/X-MPEGURL", "True")));
        assertFalse(CastHelper.isCastable(s, entry("application/x-mpegurl", "false")));
        assertFalse(CastHelper.isCastable(s, entry("application/x-mpegurl", "")));
        assertFalse(CastHelper.isCastable(s, entry("application/x-mpegurl", null)));
        assertFalse(CastHelper.isCastable(s, entry("text/html", "true")));
        cast.getSessionManager().endCurrentSession(true);
        // Once the session is ended, the same session object no longer counts as connected.
        assertFalse(CastHelper.isCastable(s, mp4));
    }

    @Test
    public void imagePickerTakesTheFirstImageForType0OrASingleImageElseTheSecond() {
        ImagePicker picker = media().getImagePicker();
        MediaMetadata m = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        // Null metadata, or metadata without images, gives null for any type.
        assertNull(picker.onPickImage(null, 0));
        assertNull(picker.onPickImage(m, 0));
        WebImage first = new WebImage(Uri.parse("http://x/1"));
        WebImage second = new WebImage(Uri.parse("http://x/2"));
        m.addImage(first);
        // With a single image, type 2 still gets it. With two images, type 0 gets the first and
        // type 2 the second.
        assertSame(first, picker.onPickImage(m, 2));
        m.addImage(second);
        assertSame(first, picker.onPickImage(m, 0));
        assertSame(second, picker.onPickImage(m, 2));
    }
}
