package unnamed;

/**
 * A search request was answered with a status other than 200.
 */
class HttpStatusException extends BaseException {
    HttpStatusException(int status, String message) {
        super("HTTP " + status + " " + message);
    }
}
