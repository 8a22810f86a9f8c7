package unnamed;

/**
 * The format of a playlist file is not known.
 */
class FormatException extends ParserException {
}
