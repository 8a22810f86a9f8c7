package unnamed;

import java.util.Map;

/**
 * The headers that the requests to one subtitle site carry.
 */
class SubtitleClient {
    private final Map<String, String> headers;

    SubtitleClient(Map<String, String> headers) {
        this.headers = headers;
    }

    Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * The "User-Agent" header, or null.
     */
    String getUserAgent() {
        return headers.get("User-Agent");
    }
}
