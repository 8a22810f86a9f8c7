/*
 * Parses an M3U file into a Playlist with a new M3uParser on every call, and describes the format
 * by the "#EXTINF" marker together with the flag true.
 */
package unnamed;

import java.io.File;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;

public class M3uPlaylistParser implements SubtitleParser {

    @Override
    public Playlist parseSubtitles(File file, Charset charset, String url) {
        return new M3uParser().parse(file, charset, url);
    }

    @Override
    public ParserFormat getResult() {
        List extensions = Arrays.asList("#EXTINF");
        return new ParserFormat(extensions, true);
    }
}
