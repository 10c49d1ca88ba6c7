package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's stored settings, kept in the default SharedPreferences.
 */
public class PreferenceStore {
    private static final String KEY_IP = "PREF_IP";
    private static final String KEY_SOURCE = "PREF_SOURCE_KEY";
    private static PreferenceStore instance;
    private final Context appContext;
    private final SharedPreferences prefs;

    private PreferenceStore(Context appContext) {
        this.appContext = appContext;
        prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
    }

    public static synchronized PreferenceStore getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.appContext != appContext) {
            instance = new PreferenceStore(appContext);
        }
        return instance;
    }

    /**
     * The caller's address as last reported by the IP service.
     */
    public void saveIp(String ip) {
        prefs.edit().putString(KEY_IP, ip).apply();
    }

    /**
     * Empty until loadIp has stored an address.
     */
    public String getIp() {
        return prefs.getString(KEY_IP, "");
    }

    public String getSourceKey() {
        return prefs.getString(KEY_SOURCE, "");
    }
}
