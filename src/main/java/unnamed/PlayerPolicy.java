package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * The players read downloaded videos and subtitles from external storage and the download writes
 * there, so both need the storage permission. Without it the user is asked and the answer is false.
 */
public class PlayerPolicy {
    public static final int REQUEST_STORAGE = 101;

    public static boolean canPlay(Activity activity) {
        return checkStorage(activity);
    }

    public static boolean canDownload(Activity activity) {
        return checkStorage(activity);
    }

    private static boolean checkStorage(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
        return false;
    }
}
