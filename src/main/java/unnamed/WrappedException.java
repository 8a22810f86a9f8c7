/*
 * A parser exception that wraps another exception and reports the cause's message as its own.
 */
package unnamed;

public class WrappedException extends ParserException {

    public WrappedException(Exception e) {
        super(e);
    }

    @Override
    public String getMessage() {
        return getCause().getMessage();
    }
}
