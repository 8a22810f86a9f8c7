package unnamed;

/**
 * A WebVTT cue, with its times also as public fields (microseconds).
 */
public class SubtitleCue extends Cue {
    public final long startTimeUs;
    public final long endTimeUs;

    public SubtitleCue(CharSequence text, long startTimeUs, long endTimeUs) {
        super(text, startTimeUs, endTimeUs);
        this.startTimeUs = startTimeUs;
        this.endTimeUs = endTimeUs;
    }
}
