package unnamed;

/**
 * Addresses of the subtitle sites.
 */
final class SubtitleUrls {
    private SubtitleUrls() {
    }

    /**
     * Subscene's start page: the search dialog loads it in a WebView to receive the site's cookies.
     */
    static String getSubsceneUrl() {
        return "https://subscene.com/";
    }

    /**
     * The OpenSubtitles search address for one subtitle language.
     */
    static String getOpenSubtitlesUrl(String language) {
        return "https://rest.opensubtitles.org/search/sublanguageid-" + language;
    }
}
