package unnamed;

/**
 * A playlist file could not be parsed.
 */
public class ParserException extends Exception {
    public ParserException() {
        super();
    }

    public ParserException(Exception cause) {
        super(cause);
    }
}
