package unnamed;

/**
 * Unpacking a downloaded archive failed; carries the I/O error.
 */
class ArchiveExtractionException extends DownloadException {
    ArchiveExtractionException(Exception cause) {
        super(cause);
    }
}
