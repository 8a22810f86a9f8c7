package unnamed;

/**
 * A subtitle could not be downloaded, unpacked or converted.
 */
public class DownloadException extends BaseException {
    public DownloadException() {
    }

    public DownloadException(String message) {
        super(message);
    }

    public DownloadException(Exception cause) {
        super(cause);
    }
}
