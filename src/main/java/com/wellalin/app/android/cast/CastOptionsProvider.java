/*
 * Builds the Cast framework options for the app: a receiver application id read from resources, a
 * media notification with three actions, and an expanded controller. Tapping the notification and
 * opening the expanded controller both lead to ExpandedControlsActivity. The Cast framework calls
 * getCastOptions to obtain these settings. The private image picker decides which metadata image
 * goes with the media: the first image, or the second when several exist and the requested type is
 * not 0.
 */
package com.wellalin.app.android.cast;

import android.content.Context;

import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.ImagePicker;
import com.google.android.gms.cast.framework.media.NotificationOptions;
import com.google.android.gms.common.images.WebImage;
import com.wellalin.app.android.R;
import com.wellalin.app.android.cast.expandedcontrols.ExpandedControlsActivity;

import java.util.Arrays;
import java.util.List;

public class CastOptionsProvider implements OptionsProvider {

    // Setting the target Receiver Application ID when configuring the Cast Framework is needed
    // for casting any media to it.
    @Override
    public CastOptions getCastOptions(Context context) {
        // The int array lists positions in the action list that appear in the compact notification
        // view, so 1 and 2 pick TOGGLE_PLAYBACK and STOP_CASTING, and SKIP_NEXT shows only in the
        // expanded notification.
        NotificationOptions notificationOptions = new NotificationOptions.Builder()
                .setActions(Arrays.asList(
                        "com.google.android.gms.cast.framework.action.SKIP_NEXT",
                        "com.google.android.gms.cast.framework.action.TOGGLE_PLAYBACK",
                        "com.google.android.gms.cast.framework.action.STOP_CASTING"),
                        new int[]{1,2})
                .setTargetActivityClassName(ExpandedControlsActivity.class.getName()).build();
        // A new CastImagePicker is given here, so image choice for both the notification and the
        // expanded controller goes through onPickImage below.
        CastMediaOptions mediaOptions = new CastMediaOptions.Builder()
                .setImagePicker(new CastImagePicker())
                .setNotificationOptions(notificationOptions)
                .setExpandedControllerActivityClassName(ExpandedControlsActivity.class.getName())
                .build();
        return new CastOptions.Builder()
                .setReceiverApplicationId(context.getString(R.string.app_id))
                .setCastMediaOptions(mediaOptions)
                .build();
    }

    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context context) {
        // No session providers are offered besides the one built from the receiver id above.
        return null;
    }

    private static class CastImagePicker extends ImagePicker {

        /**
         * Returns the chosen image to be associated with the media.
         */
        @Override
        public WebImage onPickImage(MediaMetadata mediaMetadata, int type) {
            // First image when there is only one or for type 0, otherwise the second one.
            if ((mediaMetadata != null) && (mediaMetadata.hasImages())) {
                List<WebImage> images = mediaMetadata.getImages();
                return (images.size() == 1 || type == 0) ? images.get(0) : images.get(1);
            }
            // Reached for null metadata and for metadata without images alike, so callers get null
            // in both cases.
            return null;
        }

    }

}
