package unnamed;

/**
 * A subtitle search failed; wraps the cause.
 */
public class ResourceException extends BaseException2 {
    public ResourceException(Exception cause) {
        super(cause);
    }
}
