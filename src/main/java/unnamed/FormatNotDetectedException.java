/*
 * A FormatException whose getMessage always returns the same fixed text.
 */
package unnamed;

class FormatNotDetectedException extends FormatException {
    @Override
    public String getMessage() {
        return "Format was not detected";
    }
}
