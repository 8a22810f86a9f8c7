package unnamed;

/**
 * One search result: where it came from, the address to get it from (its id), and what the result
 * list shows of it.
 */
public class Subtitle {
    private final SubtitleSource source;
    private final String id;
    private final String title;
    private final String name;
    private final String language;
    private final SubtitleFormat format;
    private final int size;
    private final int downloads;

    private Subtitle(SubtitleSource source, String id, String title, String name, String language,
                     SubtitleFormat format, int size, int downloads) {
        this.source = source;
        this.id = id;
        this.title = title;
        this.name = name;
        this.language = language;
        this.format = format;
        this.size = size;
        this.downloads = downloads;
    }

    /**
     * A result of a site that lists only a release name, a detail page and a language: the format
     * is UNKNOWN, and the file name is the release name.
     */
    public static Subtitle create(SubtitleSource source, String releaseName, String link, String language) {
        return new Subtitle(source, link, releaseName, releaseName, language, SubtitleFormat.UNKNOWN, 0, 0);
    }

    /**
     * A result of the OpenSubtitles search. The movie fields are not kept; the download link is the
     * id.
     */
    public static Subtitle create(SubtitleSource source, String movieHash, long movieByteSize, String releaseName,
                                  String movieKind, String movieYear, String seriesEpisode, String seriesSeason,
                                  String languageName, String downloadLink, String fileName, String format,
                                  int size, int downloads) {
        return new Subtitle(source, downloadLink, releaseName, fileName, languageName, SubtitleFormat.parse(format),
                size, downloads);
    }

    public SubtitleSource getSource() {
        return source;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public String getLanguage() {
        return language;
    }

    public SubtitleFormat getFormat() {
        return format;
    }

    public int getSize() {
        return size;
    }

    public int getDownloads() {
        return downloads;
    }

    @Override
    public String toString() {
        return "Subtitle{" +
                "source=" + source +
                ", id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", name='" + name + '\'' +
                ", language='" + language + '\'' +
                ", format=" + format +
                ", size=" + size +
                ", downloads=" + downloads +
                '}';
    }
}
