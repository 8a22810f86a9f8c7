/*
 * ParserException that carries the rejected PlaylistFormat; getMessage names it through name(), so
 * a null format throws NullPointerException there.
 */
package unnamed;

public class UnsupportedFormatException extends ParserException {
    private final PlaylistFormat format;

    public UnsupportedFormatException(PlaylistFormat playlistFormat) {
        this.format=playlistFormat;
    }

    @Override
    public String getMessage() {
        return "Format not supported: "+format.name();
    }
}
