package unnamed;

import java.util.Collections;
import java.util.Map;

/**
 * One site to search: which provider, its address, and the headers its requests carry. Requests
 * are equal when provider and address are, so a set holds each site once.
 */
final class SubtitleSearchRequest {
    private final SubtitleSource provider;
    private final String url;
    private final Map<String, String> headers;

    SubtitleSearchRequest(SubtitleSource provider, String url) {
        this(provider, url, Collections.<String, String>emptyMap());
    }

    SubtitleSearchRequest(SubtitleSource provider, String url, Map<String, String> headers) {
        this.provider = provider;
        this.url = url;
        this.headers = headers;
    }

    SubtitleSource getProvider() {
        return provider;
    }

    Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SubtitleSearchRequest)) return false;
        SubtitleSearchRequest that = (SubtitleSearchRequest) o;
        return provider == that.provider && (url != null ? url.equals(that.url) : that.url == null);
    }

    @Override
    public int hashCode() {
        return 31 * provider.hashCode() + (url != null ? url.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "SubtitleSearchRequest{provider=" + provider + ", url='" + url + "'}";
    }
}
