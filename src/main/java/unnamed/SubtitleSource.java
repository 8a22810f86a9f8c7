/*
 * Subtitle providers, each with a display label returned by getLabel.
 */
package unnamed;

public enum SubtitleSource {
    OPENSUBTITLES("OpenSubtitles.org"),
    SUBSCENE("Subscene.com");

    private final String label;

    SubtitleSource(String desiredLabel) {
        this.label = desiredLabel;
    }

    public String getLabel() {
        return label;
    }
}
