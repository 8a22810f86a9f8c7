package unnamed;

/**
 * Addresses of the subtitle sites. The system properties "subtitles.subscene.url" and
 * "subtitles.opensubtitles.url" point them elsewhere (runs and tests use a server on this machine).
 */
final class SubtitleUrls {
    private SubtitleUrls() {
    }

    /** Subscene's address without the trailing slash. */
    static String getSubsceneHost() {
        return System.getProperty("subtitles.subscene.url", "https://subscene.com");
    }

    /** The OpenSubtitles REST search address, ending in "/search/". */
    static String getOpenSubtitlesSearchUrl() {
        return System.getProperty("subtitles.opensubtitles.url", "https://rest.opensubtitles.org") + "/search/";
    }

    /**
     * Subscene's start page: the search dialog loads it in a WebView to receive the site's cookies.
     */
    static String getSubsceneUrl() {
        return getSubsceneHost() + "/";
    }

    /**
     * The OpenSubtitles search address for one subtitle language.
     */
    static String getOpenSubtitlesUrl(String language) {
        return getOpenSubtitlesSearchUrl() + "sublanguageid-" + language;
    }
}
