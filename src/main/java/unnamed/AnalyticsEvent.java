package unnamed;

import java.util.HashMap;

/**
 * A named analytics event with its parameters, numbers and texts alike; AnalyticsManager sends
 * it.
 */
public class AnalyticsEvent {
    private final String name;
    private final HashMap<String, String> params = new HashMap<>();

    public AnalyticsEvent(String name) {
        this.name = name;
    }

    public void putNumber(String key, long value) {
        params.put(key, String.valueOf(value));
    }

    public void putText(String key, String value) {
        params.put(key, value);
    }

    public String getName() {
        return name;
    }

    public HashMap<String, String> getParams() {
        return params;
    }
}
