package unnamed;

/**
 * One subtitle cue: its text and its start and end times in microseconds.
 */
public class Cue {
    public final CharSequence text;
    private final long startTime;
    private final long endTime;

    public Cue(CharSequence text, long startTime, long endTime) {
        this.text = text;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }
}
