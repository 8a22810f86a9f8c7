/*
 * Reads WebVTT text into cues. After the header line it scans for timing lines, turns both times
 * into microseconds, gathers the following non-blank lines as cue text and shifts every cue by
 * startTimeUs. parseTimestampUs is also used by SrtParser2, so both formats read times the same
 * way.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * WebVTT parser. Strict parsing rejects a missing WEBVTT header and malformed cue timings; lax
 * parsing skips them.
 */
public final class SrtParser {
    /**
     * Groups 1 and 2 are the tokens on either side of "-->"; anything after the end time, such as
     * cue settings, is matched by .* and ignored.
     */
    private static final Pattern TIMING = Pattern.compile("^\\s*(\\S+)\\s+-->\\s+(\\S+).*$");
    /**
     * Hours are optional and the fraction may follow a dot or a comma, with one to three digits,
     * so "01:02.5" and "1:01:02,500" both match.
     */
    private static final Pattern TIMESTAMP = Pattern.compile("^(?:(\\d+):)?(\\d+):(\\d+)[.,](\\d{1,3})$");

    private final boolean strictParsing;

    public SrtParser() {
        this(true);
    }

    public SrtParser(boolean strictParsing) {
        this.strictParsing = strictParsing;
    }

    public WebVttSubtitle parse(InputStream inputStream, String inputEncoding, long startTimeUs) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, inputEncoding));
        List<SubtitleCue> cues = new ArrayList<>();
        String line = reader.readLine();
        // A leading byte order mark is dropped so the header check sees "WEBVTT".
        if (line != null && line.startsWith("\uFEFF")) {
            line = line.substring(1);
        }
        if (line == null || !line.startsWith("WEBVTT")) {
            if (strictParsing) {
                throw new IOException("Expected WEBVTT, got " + line);
            }
        }
        while ((line = reader.readLine()) != null) {
            Matcher matcher = TIMING.matcher(line);
            // Cue identifiers, notes and other lines that are not timings are skipped.
            if (!line.contains("-->") || !matcher.matches()) {
                continue;
            }
            long start = parseTimestampUs(matcher.group(1));
            long end = parseTimestampUs(matcher.group(2));
            if (start < 0 || end < 0) {
                if (strictParsing) {
                    throw new IOException("Invalid cue timing: " + line);
                }
                continue;
            }
            StringBuilder text = new StringBuilder();
            // Text ends at the first blank line or end of input; lines are trimmed and joined with
            // newlines, so a timing with no text gives an empty cue.
            while ((line = reader.readLine()) != null && !line.trim().isEmpty()) {
                if (text.length() > 0) {
                    text.append('\n');
                }
                text.append(line.trim());
            }
            cues.add(new SubtitleCue(text, start + startTimeUs, end + startTimeUs));
        }
        return new WebVttSubtitle(cues, startTimeUs);
    }

    /**
     * Returns -1 when the timestamp is malformed.
     */
    static long parseTimestampUs(String s) {
        Matcher m = TIMESTAMP.matcher(s.trim());
        if (!m.matches()) {
            return -1;
        }
        long hours = m.group(1) != null ? Long.parseLong(m.group(1)) : 0;
        // The fraction is padded on the right to three digits: ".5" becomes "500" ms and ".05"
        // becomes "050".
        String ms = (m.group(4) + "00").substring(0, 3);
        // Example: "01:02:03.4" gives ((1*60+2)*60+3)*1000+400 = 3723400 ms, returned as
        // 3723400000 µs.
        long millis = ((hours * 60 + Long.parseLong(m.group(2))) * 60 + Long.parseLong(m.group(3))) * 1000
                + Long.parseLong(ms);
        return millis * 1000;
    }
}
