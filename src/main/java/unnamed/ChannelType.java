package unnamed;

/**
 * What a channel's URL leads to: a stream to cast, a web page to open, or another playlist to
 * load. ordinal() is the number a StreamSource is built with.
 */
public enum ChannelType {
    STREAM,
    HTML,
    PLAYLIST_RSS
}
