package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;

import com.garvelin.utils.iptv.m3uparser.w3u.W3UPlaylistParser;

/**
 * Parses an IPTV list file with the parser of its format. Without a format, the format is detected
 * from the start of the file by each parser's markers, M3U first.
 */
public class PlaylistParser {
    /**
     * How much of the file is read to detect its format.
     */
    private static final int DETECT_CHARS = 64 * 1024;

    /**
     * url is the list's address, or null for a local file.
     */
    public Playlist parse(File file, Charset charset, PlaylistFormat format, String url) throws ParserException, IOException {
        SubtitleParser parser = format == null ? detectParser(file, charset) : getParser(format);
        return parser.parseSubtitles(file, charset, url);
    }

    private static SubtitleParser getParser(PlaylistFormat format) throws ParserException {
        switch (format) {
            case M3U:
                return new M3uPlaylistParser();
            case W3U:
                return new W3UPlaylistParser();
            default:
                throw new UnsupportedFormatException(format);
        }
    }

    private static SubtitleParser detectParser(File file, Charset charset) throws ParserException, IOException {
        char[] buffer = new char[DETECT_CHARS];
        int length = 0;
        try (Reader reader = new InputStreamReader(new FileInputStream(file), charset)) {
            int read;
            while (length < buffer.length && (read = reader.read(buffer, length, buffer.length - length)) > 0) {
                length += read;
            }
        }
        String text = new String(buffer, 0, length);
        List<SubtitleParser> parsers = Arrays.asList(new M3uPlaylistParser(), new W3UPlaylistParser());
        for (SubtitleParser parser : parsers) {
            if (parser.getResult().matches(text)) {
                return parser;
            }
        }
        throw new FormatNotDetectedException();
    }
}
