/*
 * Joins a possibly relative path onto an optional base URL.
 */
package unnamed;

public class ResolvedUrl {
    private final String baseUrl;
    private String path;
    public ResolvedUrl(String baseUrl, String urlOriginal) {
        // A blank base becomes null, which makes resolve return the path unchanged.
        this.baseUrl = trimToNull(baseUrl);
        this.path = trim(urlOriginal);
    }
    private static final String trimToNull(String s) {
        if (s == null || s.trim().equals("")) {
            return null;
        }
        return s.trim();
    }

    private final String getPath() {
        return path;
    }
    private static final String trim(String s) {
        return s.trim();
    }

    private final boolean isAbsoluteUrl() {
        return hasHttpScheme();
    }

    private final boolean hasHttpScheme() {
        // The check is case-sensitive and only covers http and https.
        return path.startsWith("http://") || path.startsWith("https://");
    }

    public final String resolve() {
        if (isAbsoluteUrl()) {
            return path;
        }
        if (baseUrl == null) {
            return path;
        }
        // The parts are joined with exactly one slash: base media with /a.mp4 gives media/a.mp4,
        // and base media/ with a.mp4 gives the same.
        String prefix = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
        String suffix = path.startsWith("/") ? path.substring(1, path.length()) : path;
        return prefix + suffix;
    }

    @Override
    public String toString() {
        return "Url{urlOriginal='" + getPath() + "', urlDefinitive='" + resolve() + "', isAbsolute=" + isAbsoluteUrl() + "}";
    }
}
