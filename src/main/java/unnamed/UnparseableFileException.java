/*
 * Signals a file that cannot be parsed, with a fixed message.
 */
package unnamed;

public class UnparseableFileException extends ParserException {
    @Override
    public String getMessage() {
        return "The file is unparseable";
    }
}
