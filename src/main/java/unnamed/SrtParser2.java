/*
 * Reads SubRip text into a SubtitleTrack: each timing line starts a cue, its times go through
 * SrtParser.parseTimestampUs and are shifted by startTimeUs, and the non-blank lines after it
 * become the text. Index lines and any other non-timing lines are skipped. detectCharset picks the
 * encoding for raw bytes, checking for a UTF-8 byte order mark before asking ICU's
 * CharsetDetector.
 */
package unnamed;

import com.ibm.icu.text.CharsetDetector;
import com.ibm.icu.text.CharsetMatch;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * SubRip (.srt) parser: blocks of an optional index line, a timing line and text lines, separated
 * by blank lines. Times are kept in microseconds.
 */
public final class SrtParser2 {
    private static final Pattern TIMING = Pattern.compile("^\\s*(\\S+)\\s+-->\\s+(\\S+).*$");

    public SubtitleTrack parse(InputStream inputStream, String inputEncoding, long startTimeUs) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, inputEncoding));
        List<Cue> cues = new ArrayList<>();
        String line;
        boolean first = true;
        while ((line = reader.readLine()) != null) {
            // Only the first line can carry the byte order mark; first is cleared after it so
            // later lines are never cut.
            if (first && line.startsWith("\uFEFF")) {
                line = line.substring(1);
            }
            first = false;
            Matcher matcher = TIMING.matcher(line);
            if (!line.contains("-->") || !matcher.matches()) {
                continue;
            }
            long start = SrtParser.parseTimestampUs(matcher.group(1));
            long end = SrtParser.parseTimestampUs(matcher.group(2));
            // Unlike SrtParser in lax mode, one bad timing ends the whole parse with
            // SrtParseException, which is an IOException.
            if (start < 0 || end < 0) {
                throw new SrtParseException("Invalid timing: " + line);
            }
            StringBuilder text = new StringBuilder();
            while ((line = reader.readLine()) != null && !line.trim().isEmpty()) {
                if (text.length() > 0) {
                    text.append('\n');
                }
                text.append(line.trim());
            }
            cues.add(new Cue(text, start + startTimeUs, end + startTimeUs));
        }
        return new SubtitleTrack(startTimeUs, cues);
    }

    /**
     * True when the content starts with the UTF-8 byte order mark EF BB BF.
     */
    public static boolean hasBom(byte[] content) {
        // (b & 0xFF) turns a signed byte into 0 to 255 so it can be compared with 0xEF; null or
        // content shorter than three bytes gives false.
        return content != null && content.length >= 3
                && (content[0] & 0xFF) == 0xEF && (content[1] & 0xFF) == 0xBB && (content[2] & 0xFF) == 0xBF;
    }

    /**
     * UTF-8 when the content has a byte order mark or nothing is detected.
     */
    public static String detectCharset(byte[] content) {
        if (hasBom(content)) {
            return "UTF-8";
        }
        // CharsetDetector guesses from the bytes themselves, and the name of its best match is
        // used as given.
        CharsetMatch match = new CharsetDetector().setText(content).detect();
        return match != null && match.getName() != null ? match.getName() : "UTF-8";
    }

    public static class SrtParseException extends IOException {
        public SrtParseException(String message) {
            super(message);
        }
    }
}
