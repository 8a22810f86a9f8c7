package unnamed;

/**
 * No extractor is registered for the archive's extension.
 */
class UnsupportedArchiveException extends DownloadException {
    UnsupportedArchiveException(String extension) {
        super("Unsupported archive type: " + extension);
    }
}
