/*
 * Each conversion reads the input into a list of cues timed in microseconds, then writes that list
 * out again. readSrt and readVtt hand the bytes, with their detected charset, to SrtParser2 and
 * the lax SrtParser; readTtml walks the XML DOM itself; writeSrt and writeVtt pass every cue
 * through text() before serializing into a byte array. The one shared state is the static debug
 * flag set by configure and read by log after each write. Parse failures of any reader, and IO
 * failures while writing, come out as DownloadException.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.ibm.icu.text.Transliterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * Converts subtitle files between SubRip, WebVTT and TTML/DFXP, in memory. The output is UTF-8.
 * Where a method takes transliterate, true turns the cue text into plain ASCII (accents dropped,
 * other scripts romanized) for receivers that show anything else as question marks. Input that
 * cannot be read throws DownloadException.
 */
final class SubtitleConverter {
    private static final String TAG = "SubtitleConverter";
    /**
     * Groups: hours, minutes, seconds, then an optional separator and digits; a dot makes the
     * digits a fraction of a second, a colon makes them a frame count.
     */
    private static final Pattern CLOCK_TIME = Pattern.compile("^(\\d+):(\\d{2}):(\\d{2})(?:([.:])(\\d+))?$");
    /**
     * A number followed by a unit: hours, minutes, seconds, milliseconds, frames or ticks; because
     * of the $ anchor, "1500ms" is read as milliseconds, not minutes.
     */
    private static final Pattern OFFSET_TIME = Pattern.compile("^([0-9.]+)(h|m|s|ms|f|t)$");

    /**
     * When set, each conversion is logged with its cue count.
     */
    private static boolean debug;

    private SubtitleConverter() {
    }

    /**
     * The flag is static, so it holds for every later conversion in the process.
     */
    static void configure(boolean debugLogging) {
        debug = debugLogging;
    }

    static byte[] srtToVtt(byte[] srt) throws DownloadException {
        // Transliteration is never applied on the way to WebVTT; each caller of writeVtt passes
        // false.
        return writeVtt(readSrt(srt), false);
    }

    /**
     * Rewrites a SubRip file, cue by cue, in UTF-8.
     */
    static byte[] reencodeSrt(byte[] srt, boolean transliterate) throws DownloadException {
        return writeSrt(readSrt(srt), transliterate);
    }

    static byte[] vttToSrt(byte[] vtt, boolean transliterate) throws DownloadException {
        return writeSrt(readVtt(vtt), transliterate);
    }

    static byte[] ttmlToSrt(byte[] ttml, boolean transliterate) throws DownloadException {
        return writeSrt(readTtml(ttml), transliterate);
    }

    static byte[] ttmlToVtt(byte[] ttml) throws DownloadException {
        return writeVtt(readTtml(ttml), false);
    }

    /**
     * For WebVTT content that came labelled as SubRip: drops the WebVTT header and rewrites the
     * cues as SubRip.
     */
    static byte[] stripVttHeader(Context context, byte[] vtt, boolean transliterate) throws DownloadException {
        // The WebVTT reader skips the header along with every other non-timing line, so plain
        // vttToSrt is enough.
        return vttToSrt(vtt, transliterate);
    }

    private static List<? extends Cue> readSrt(byte[] srt) throws DownloadException {
        try {
            // A start offset of 0 keeps cue times as written in the file.
            return new SrtParser2().parse(new ByteArrayInputStream(srt), SrtParser2.detectCharset(srt), 0L).getCues();
        } catch (IOException e) {
            throw new DownloadException(e);
        }
    }

    private static List<? extends Cue> readVtt(byte[] vtt) throws DownloadException {
        try {
            // Lax mode: a missing header or a cue with a bad timing is skipped instead of failing
            // the conversion.
            return new SrtParser(false).parse(new ByteArrayInputStream(vtt), SrtParser2.detectCharset(vtt), 0L).getCues();
        } catch (IOException e) {
            throw new DownloadException(e);
        }
    }

    /**
     * Each p element is a cue: begin with end or dur, br elements as line breaks. Times are clock
     * times (01:02:03.456, or :frames at the end) or offsets (1.5s, 1500ms, ticks with t).
     */
    private static List<Cue> readTtml(byte[] ttml) throws DownloadException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Namespace awareness lets getElementsByTagNameNS and getLocalName match both tt:p and
            // p.
            factory.setNamespaceAware(true);
            // These features and XInclude are turned off so the parser does not fetch external
            // entities, DTDs or included documents while reading the bytes.
            disableFeature(factory, "http://xml.org/sax/features/external-general-entities");
            disableFeature(factory, "http://xml.org/sax/features/external-parameter-entities");
            disableFeature(factory, "http://apache.org/xml/features/nonvalidating/load-external-dtd");
            factory.setXIncludeAware(false);
            Document document = factory.newDocumentBuilder().parse(new ByteArrayInputStream(ttml));
            Element root = document.getDocumentElement();
            // ttp:tickRate and ttp:frameRate on the root scale tick and frame times; when they are
            // absent, 1 tick and 30 frames per second are used.
            double tickRate = parseRate(attribute(root, "tickRate"), 1);
            double frameRate = parseRate(attribute(root, "frameRate"), 30);
            // Every p in the document is taken, in document order, whatever its namespace.
            NodeList paragraphs = document.getElementsByTagNameNS("*", "p");
            List<Cue> cues = new ArrayList<>();
            for (int i = 0; i < paragraphs.getLength(); i++) {
                Element p = (Element) paragraphs.item(i);
                long begin = parseTime(attribute(p, "begin"), tickRate, frameRate);
                String endValue = attribute(p, "end");
                // Without end the cue lasts dur from begin; with neither, dur parses as 0 and the
                // cue ends where it starts. Example: begin "1s" and dur "2.5s" give end 3500000
                // µs.
                long end = endValue.isEmpty() ? begin + parseTime(attribute(p, "dur"), tickRate, frameRate)
                        : parseTime(endValue, tickRate, frameRate);
                StringBuilder text = new StringBuilder();
                appendText(p, text);
                // Trimming drops line breaks from leading or trailing br elements.
                cues.add(new Cue(text.toString().trim(), begin, end));
            }
            return cues;
        } catch (Exception e) {
            throw new DownloadException(e);
        }
    }

    private static void disableFeature(DocumentBuilderFactory factory, String feature) {
        try {
            factory.setFeature(feature, false);
        } catch (ParserConfigurationException e) {
            // This parser does not offer the feature and does not load external content for it.
        }
    }

    private static String attribute(Element element, String localName) {
        // getAttribute returns an empty string, not null, when the attribute is absent, which is
        // what the loop and the callers test.
        String value = element.getAttribute(localName);
        // A prefixed attribute such as ttp:tickRate is found by its local name.
        for (int i = 0; value.isEmpty() && i < element.getAttributes().getLength(); i++) {
            Node attribute = element.getAttributes().item(i);
            if (localName.equals(attribute.getLocalName())) {
                value = attribute.getNodeValue();
            }
        }
        return value.trim();
    }

    private static double parseRate(String value, double fallback) {
        // A non-numeric rate throws NumberFormatException, which readTtml turns into
        // DownloadException.
        return value.isEmpty() ? fallback : Double.parseDouble(value);
    }

    private static void appendText(Node node, StringBuilder text) {
        NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
                // Runs of whitespace, including line breaks in the XML source, collapse to one
                // space, so only br elements make line breaks.
                text.append(child.getNodeValue().replaceAll("\\s+", " "));
            } else if ("br".equals(child.getLocalName())) {
                text.append('\n');
            } else {
                // Other elements, such as span, are descended into so their text keeps its order.
                appendText(child, text);
            }
        }
    }

    /**
     * In microseconds, like the parsed cues; an empty value is 0.
     */
    private static long parseTime(String value, double tickRate, double frameRate) {
        if (value.isEmpty()) {
            return 0;
        }
        Matcher clock = CLOCK_TIME.matcher(value);
        if (clock.matches()) {
            // Example: "00:01:02.5" gives 62 s plus 0.5; "00:01:02:15" at 30 frames per second
            // gives 62 + 15/30. Both come to 62500000 µs.
            double seconds = Long.parseLong(clock.group(1)) * 3600 + Long.parseLong(clock.group(2)) * 60
                    + Long.parseLong(clock.group(3));
            if (clock.group(5) != null) {
                seconds += ".".equals(clock.group(4)) ? Double.parseDouble("0." + clock.group(5))
                        : Long.parseLong(clock.group(5)) / frameRate;
            }
            // The cast truncates toward zero, dropping anything below a microsecond.
            return (long) (seconds * 1000000);
        }
        Matcher offset = OFFSET_TIME.matcher(value);
        if (!offset.matches()) {
            // readTtml catches this and rethrows it as DownloadException.
            throw new IllegalArgumentException("Unreadable time " + value);
        }
        double amount = Double.parseDouble(offset.group(1));
        // "s" needs no scaling and passes through the switch unchanged. Example: "1500ms" gives
        // 1.5 s, and "45f" at 30 frames per second gives 1.5 s as well.
        switch (offset.group(2)) {
            case "h":
                amount *= 3600;
                break;
            case "m":
                amount *= 60;
                break;
            case "ms":
                amount /= 1000;
                break;
            case "f":
                amount /= frameRate;
                break;
            case "t":
                amount /= tickRate;
                break;
        }
        return (long) (amount * 1000000);
    }

    private static byte[] writeSrt(List<? extends Cue> cues, boolean transliterate) throws DownloadException {
        List<Cue> out = new ArrayList<>();
        for (Cue cue : cues) {
            // A new Cue per input cue lets text() replace the text while both times stay as read.
            out.add(new Cue(text(cue, transliterate), cue.getStartTime(), cue.getEndTime()));
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            // Offsets of 0 for the track and for the write keep the cue times unshifted.
            new SubtitleTrack(0, out).writeTo(writer(bytes), 0);
        } catch (IOException e) {
            throw new DownloadException(e);
        }
        log("SubRip", out.size());
        return bytes.toByteArray();
    }

    private static byte[] writeVtt(List<? extends Cue> cues, boolean transliterate) throws DownloadException {
        List<SubtitleCue> out = new ArrayList<>();
        for (Cue cue : cues) {
            out.add(new SubtitleCue(text(cue, transliterate), cue.getStartTime(), cue.getEndTime()));
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            new WebVttSubtitle(out, 0).writeTo(writer(bytes), 0);
        } catch (IOException e) {
            throw new DownloadException(e);
        }
        log("WebVTT", out.size());
        return bytes.toByteArray();
    }

    private static BufferedWriter writer(ByteArrayOutputStream bytes) {
        // BufferedWriter holds text until it is flushed, so writeTo has to flush or close it
        // before toByteArray can see the output.
        return new BufferedWriter(new OutputStreamWriter(bytes, StandardCharsets.UTF_8));
    }

    private static String text(Cue cue, boolean transliterate) {
        String text = cue.text.toString();
        // Any-Latin romanizes other scripts into Latin letters, then Latin-ASCII turns accented
        // and other non-ASCII Latin letters into ASCII, so "café" becomes "cafe".
        return transliterate ? Transliterator.getInstance("Any-Latin; Latin-ASCII").transliterate(text) : text;
    }

    private static void log(String format, int cueCount) {
        if (debug) {
            Log.d(TAG, "Converted " + cueCount + " cues to " + format);
        }
    }
}
