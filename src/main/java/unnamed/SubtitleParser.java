/*
 * Parses a subtitle file in a given charset into a Playlist and exposes the parse result.
 */
package unnamed;

import java.io.File;
import java.nio.charset.Charset;

public interface SubtitleParser {
    public Playlist parseSubtitles(File subtitleFile, Charset charset, String subtitleFilePath);
    public ParserFormat getResult();
}
