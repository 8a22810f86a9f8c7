/*
 * Holds a list of timed subtitle cues and writes them as WebVTT text, shifting every cue by a
 * delay and formatting times as [hh:]mm:ss.mmm. The constructor also keeps each cue's start and
 * end times as interleaved pairs, plus a sorted copy of all of them.
 */
package unnamed;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class WebVttSubtitle implements CueProvider {

  private final int cueCount;
  private final List<SubtitleCue> cues;
  private final long[] timeRanges;
  private final long[] sortedTimes;

  public WebVttSubtitle(List<SubtitleCue> cues, long offsetSeconds) {
    this.cues = cues;
    cueCount = cues.size();
    // Cue i's start sits at index 2i and its end at 2i+1.
    timeRanges = new long[cueCount * 2];
    for (int i = 0; i < cueCount; i++) {
      SubtitleCue cue = cues.get(i);
      int j = i * 2;
      timeRanges[j] = cue.startTimeUs;
      timeRanges[j + 1] = cue.endTimeUs;
    }
    sortedTimes = Arrays.copyOf(timeRanges, timeRanges.length);
    Arrays.sort(sortedTimes);
  }

  private String formatTimestamp(long timeUs) {
    // Times are microseconds; dividing by 1000 gives milliseconds, so 3,723,456,000 becomes
    // 3,723,456 ms and formats as 01:02:03.456.
    long timestamp = timeUs / 1000;

    long hours = (int) timestamp / 3600000;
    long minutes = (timestamp % 3600000) / 60000;
    long seconds = (timestamp % 60000) / 1000;
    long millis = (timestamp % 1000);

    String result = "";

    // The hours field is left out when it is zero, so 65,000,000 µs formats as 01:05.000.
    if (hours > 0) {
      if (hours > 9) {
        result += hours + ":";
      } else {
        result += "0" + hours + ":";
      }
    }

    if (minutes >= 0) {
      if (minutes > 9) {
        result += minutes + ":";
      } else {
        result += "0" + minutes + ":";
      }
    }

    if (seconds > 9) {
      result += seconds + ".";
    } else {
      result += "0" + seconds + ".";
    }

    String m = String.valueOf(millis);
    while (m.length() < 3)
      m = "0" + m;

    result += m;

    return result;
  }

  @Override
  public List<? extends Cue> getCues() {
    return Collections.unmodifiableList(cues);
  }

  public void writeTo(BufferedWriter out, long delayMs) throws IOException {
    try {

      // The delay is in milliseconds and cue times in microseconds. Shifted times below zero are
      // clamped to 0.
      long offsetUs = delayMs * 1000;

      out.write("WEBVTT");
      out.write("\r\n");
      out.write("\r\n");

      for (SubtitleCue cue : cues) {
        long startTime = cue.startTimeUs + offsetUs;
        if (startTime < 0) {
          startTime = 0;
        }
        long endTime = cue.endTimeUs + offsetUs;
        if (endTime < 0) {
          endTime = 0;
        }

        out.write(formatTimestamp(startTime) + " --> " + formatTimestamp(endTime));
        out.write("\r\n");
        out.write(cue.text.toString());
        out.write("\r\n");
        out.write("\r\n");
      }
    } finally {
      // The writer is closed here even if a write fails, so callers cannot use it afterwards.
      if (out != null) {
        out.close();
      }
    }
  }
}
