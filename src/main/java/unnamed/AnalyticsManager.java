package unnamed;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the analytics trackers of the app, one per TrackerType, made on first use.
 * initialize must run (RssVideoPlayerApplication.onCreate) before getInstance.
 */
public class AnalyticsManager {
    // The analytics property the screens report to; set the real property id here.
    private static final String PROPERTY_ID = "UA-00000000-0";
    private static AnalyticsManager instance;
    private final Application application;
    private final Map<TrackerType, Tracker> trackers = new HashMap<TrackerType, Tracker>();

    public enum TrackerType {
        APP
    }

    private AnalyticsManager(Application application) {
        this.application = application;
    }

    public static synchronized void initialize(Application application) {
        instance = new AnalyticsManager(application);
    }

    public static synchronized AnalyticsManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("AnalyticsManager.initialize has not been called");
        }
        return instance;
    }

    public synchronized Tracker getTracker(TrackerType type) {
        Tracker tracker = trackers.get(type);
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(application).newTracker(PROPERTY_ID);
            trackers.put(type, tracker);
        }
        return tracker;
    }
}
