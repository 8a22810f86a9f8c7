package unnamed;

import java.util.List;

/**
 * How a parser's format is recognised: texts that a file of the format contains, e.g. "#EXTINF"
 * for M3U, and whether a file may be recognised by them.
 */
public class ParserFormat {
    private final List<String> markers;
    private final boolean detectable;

    public ParserFormat(List<String> markers, boolean detectable) {
        this.markers = markers;
        this.detectable = detectable;
    }

    /**
     * True when the format is detectable and the text contains one of the markers.
     */
    public boolean matches(String text) {
        if (detectable) {
            for (String marker : markers) {
                if (text.contains(marker)) {
                    return true;
                }
            }
        }
        return false;
    }
}
