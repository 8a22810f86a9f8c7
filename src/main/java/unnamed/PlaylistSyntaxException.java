package unnamed;

/**
 * The playlist file is not valid in its format, e.g. malformed JSON.
 */
public class PlaylistSyntaxException extends ParserException {
    public PlaylistSyntaxException(Exception cause) {
        super(cause);
    }
}
