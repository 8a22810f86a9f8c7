/*
 * Subtitle formats, each with a lowercase file extension. parse trims and upper-cases a name
 * before matching it, e.g. " vtt " gives VTT. Null or unmatched names, including "unk", give
 * UNKNOWN.
 */
package unnamed;

public enum SubtitleFormat {
    DFXP("dfxp"),
    SRT("srt"),
    TTML("ttml"),
    VTT("vtt"),
    UNKNOWN("unk");

    private final String extension;

    SubtitleFormat(String ext) {
        extension = ext;
    }

    final static SubtitleFormat parse(String format) {
        SubtitleFormat result = UNKNOWN;
        if (format != null) {
            String realFormat = format.trim().toUpperCase();
            try {
                result = valueOf(realFormat);
            } catch (IllegalArgumentException e) {
                result = UNKNOWN;
            }
        }
        return result;
    }

    public String getExtension() {
        return extension;
    }
}
