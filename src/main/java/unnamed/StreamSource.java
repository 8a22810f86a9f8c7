package unnamed;

import java.util.Map;

/**
 * What a channel entry says about its stream besides the URL: its ChannelType and the subtitles
 * given with it.
 */
public class StreamSource {
    private final ChannelType type;
    private final String subtitles;

    /**
     * A source of the type with this ordinal and no subtitles.
     */
    public StreamSource(int type) {
        this.type = ChannelType.values()[type];
        this.subtitles = null;
    }

    /**
     * A stream with the entry's attributes; only "subtitles" is read.
     */
    public StreamSource(Map<String, String> attributes) {
        this.type = ChannelType.STREAM;
        this.subtitles = attributes.get("subtitles");
    }

    public ChannelType getType() {
        return type;
    }

    public String getSubtitles() {
        return subtitles;
    }

    @Override
    public String toString() {
        return "StreamSource{type=" + type + ", subtitles='" + subtitles + "'}";
    }
}
