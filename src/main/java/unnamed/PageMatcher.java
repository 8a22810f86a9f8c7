package unnamed;

/**
 * Tells which requests are player pages whose body must be handled as HTML whatever content type
 * the server gives.
 */
public class PageMatcher {

    /**
     * path and query are lowercased, url is as requested. No page is known to need this, so none
     * is forced; HTML is then recognised from the content type alone.
     */
    public static boolean isPlayerPage(String path, String query, String url) {
        return false;
    }
}
