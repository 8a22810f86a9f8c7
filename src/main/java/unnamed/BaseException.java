package unnamed;

/**
 * Checked root of the subtitle library's exceptions, built with a message, a cause or neither.
 */
public class BaseException extends Exception {
    public BaseException() {
    }

    public BaseException(String message) {
        super(message);
    }

    public BaseException(Exception cause) {
        super(cause);
    }
}
