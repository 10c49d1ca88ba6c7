/*
 * Formats a playback position in milliseconds as a clock label, clamping negative values to zero
 * and truncating to whole seconds.
 */
package unnamed;

import java.util.Locale;

/**
 * Player time labels: "m:ss", or "h:mm:ss" from one hour on.
 */
public class TimeFormatter {

    public static String formatMillis(long millis) {
        if (millis < 0) {
            millis = 0;
        }
        long totalSeconds = millis / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        // Hours are not wrapped, so 3725000 ms gives 1:02:05.
        long hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }
}
