package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * One M3U entry while it is read: the name from its EXTINF line, the attributes kept from it and
 * the URL from the line after.
 */
class EntryBuilder {
    private final int lineNumber;
    private final String name;
    private String url;
    private String logo;
    private String subtitles;

    private EntryBuilder(int lineNumber, String name, String url) {
        this.lineNumber = lineNumber;
        this.name = name;
        this.url = url;
    }

    static EntryBuilder create(int lineNumber, String name) {
        return new EntryBuilder(lineNumber, name, null);
    }

    /**
     * An entry with no EXTINF line; the URL is its name too.
     */
    static EntryBuilder createFromUrl(int lineNumber, String url) {
        return new EntryBuilder(lineNumber, url, url);
    }

    String getName() {
        return name;
    }

    String getUrl() {
        return url;
    }

    void setUrl(String url) {
        this.url = url;
    }

    /**
     * The tvg-logo attribute, as written (it may be relative to the playlist's address).
     */
    String getLogo() {
        return logo;
    }

    void setLogo(String logo) {
        this.logo = logo;
    }

    void setSubtitles(String subtitles) {
        this.subtitles = subtitles;
    }

    /**
     * The attributes a StreamSource reads, e.g. "subtitles".
     */
    Map<String, String> getAttributes() {
        Map<String, String> attributes = new HashMap<>();
        if (subtitles != null) {
            attributes.put("subtitles", subtitles);
        }
        return attributes;
    }
}
