/*
 * Holds a list of cues and writes them as numbered SubRip-style blocks with CRLF line endings. The
 * constructor also copies each cue's start and end times into a flat array and keeps a sorted copy
 * of it. writeTo shifts every cue by an offset, formats both times through formatTime and closes
 * the writer when done.
 */
package unnamed;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class SubtitleTrack implements CueProvider {
    /**
     * Creates a SubtitleTrack using the supplied list of Cue elements as content.
     *
     * @param offset Not used.
     * @param cues   The list of Cue elements to use.
     */
    public SubtitleTrack(long offset, List<Cue> cues) {
        this.cues = cues;
        this.count = cues.size();

        // Cue i's start time sits at index 2i and its end time at 2i+1, so an empty list yields
        // empty arrays.
        this.times = new long[count * 2];
        for (int i = 0; i < count; i++) {
            Cue el = cues.get(i);

            final int ind = i * 2;

            this.times[ind] = el.getStartTime();
            this.times[ind + 1] = el.getEndTime();
        }

        this.sortedTimes = Arrays.copyOf(times, times.length);
        Arrays.sort(sortedTimes);

    }

    private String formatTime(long time) {
        // Input is in units one thousandth of a millisecond; for example 3723456000 becomes
        // 3723456 ms, then hour 1, minute 2, second 3 and remainder 456, giving "01:02:03,456".
        time = time / 1000;

        int hour = (int) time / 3600000;
        time %= 3600000;

        int minute = (int) time / 60000;
        time %= 60000;

        int second = (int) time / 1000;
        time %= 1000;

        String data = "";
        if (hour >= 0) {
            if (hour > 9) {
                data += hour + ":";
            } else {
                data += "0" + hour + ":";
            }
        }

        if (minute >= 0) {
            if (minute > 9) {
                data += minute + ":";
            } else {
                data += "0" + minute + ":";
            }
        }

        if (second > 9) {
            data += second + ",";
        } else {
            data += "0" + second + ",";
        }

        // Left-pads the millisecond remainder to three digits, so 7 becomes "007".
        String other = String.valueOf(time);
        while (other.length() < 3) {
            other = "0" + other;
        }

        return data + other;
    }

    @Override
    public List<Cue> getCues() {
        // Returns a read-only view, so callers cannot add or remove cues through it.
        return Collections.unmodifiableList(cues);
    }

    public void writeTo(final BufferedWriter writer, final long offset) throws IOException {
        try {
            // Scales the offset by 1000 into the same unit as cue times, which formatTime divides
            // by 1000.
            final long normalized = 1000 * offset;

            final Iterator<Cue> itr = this.cues.iterator();
            int index = 1;
            while (itr.hasNext()) {
                final Cue c = itr.next();

                // shifted times are clamped at zero
                final long start = c.getStartTime() + normalized < 0 ? 0 : c.getStartTime() + normalized;
                final long end = c.getEndTime() + normalized < 0 ? 0 : c.getEndTime() + normalized;

                // Blocks are numbered from 1 in list order, not by start time.
                writer.write(String.valueOf(index));
                index++;

                writer.write("\r\n");

                writer.write(formatTime(start) + " --> " + formatTime(end));
                writer.write("\r\n");

                writer.write(c.text.toString());
                writer.write("\r\n");

                writer.write("\r\n");
            }
        } finally {
            if (writer != null) {
                // The writer is closed even when a write fails, so callers cannot append to it
                // afterwards.
                writer.close();
            }
        }
    }

    private final List<Cue> cues;
    private final int count;
    // twice the cue count, as start- and end-time are saved
    private final long[] times, sortedTimes;
}
