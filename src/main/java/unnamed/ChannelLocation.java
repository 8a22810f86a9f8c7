package unnamed;

/**
 * The place of a channel in its playlist, by which channels are ordered.
 */
public interface ChannelLocation extends SourceLoader {
}
