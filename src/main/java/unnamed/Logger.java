package unnamed;

import android.util.Log;

/**
 * The project's debug log line.
 */
public class Logger {
    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
