package unnamed;

import com.garvelin.android.utils.AppSupport;

/**
 * Sends analytics events through the app host, like the other AppSupport events.
 */
public class AnalyticsManager {
    private static final AnalyticsManager instance = new AnalyticsManager();

    public static AnalyticsManager getInstance() {
        return instance;
    }

    public void logEvent(AnalyticsEvent event) {
        AppSupport.logEventMap(event.getName(), event.getParams());
    }
}
