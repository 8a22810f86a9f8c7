/*
 * Recognises file names by extension, using one dot-prefixed extension per SubtitleFormat value,
 * collected once when the class loads.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

class MediaExtensions {

    private static final List<String> EXTENSIONS = new ArrayList<>();

    static {
        for (SubtitleFormat subtitleFormat : SubtitleFormat.values()) {
            EXTENSIONS.add("." + subtitleFormat.getExtension());
        }
    }

    /**
     * Trims and lower-cases the name before each suffix test. A null name throws
     * NullPointerException, and no formats means false.
     */
    static final boolean isMediaFile(String name) {
        for (String ext : EXTENSIONS) {
            if (name.trim().toLowerCase().endsWith(ext)) {
                return true;
            }
        }

        return false;
    }

}
