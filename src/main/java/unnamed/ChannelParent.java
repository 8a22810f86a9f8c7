package unnamed;

/**
 * What a channel belongs to: the playlist itself or one of its groups.
 */
public interface ChannelParent {
}
