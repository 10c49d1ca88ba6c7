package unnamed;

import android.content.Context;

import com.google.android.gms.cast.framework.CastContext;

/**
 * Tells whether the cast framework can be used on this device.
 */
public class CastAvailability {

    /**
     * True when the cast framework gives a CastContext, false when getting one throws.
     */
    public static boolean isAvailable(Context context) {
        try {
            CastContext.getSharedInstance(context);
            return true;
        } catch (Exception e) {
            Logger.log("CastAvailability", "Cast is not available: " + e.getMessage());
            return false;
        }
    }
}
