package unnamed;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * The web page address that a video address is derived to when no page was stored with it
 * (QueueHelper.toVideoInfo).
 */
public final class WebPageUtils {
    private WebPageUtils() {
    }

    /**
     * The site of url as protocol://host[:port], with url's path too when keepPath is set; null
     * for an address that is not a URL (a local file path, for example).
     */
    public static String getPageAddress(String url, boolean keepPath) {
        try {
            URL parsed = new URL(url);
            int port = parsed.getPort();
            return parsed.getProtocol() + "://" + parsed.getHost() + (port < 0 ? "" : ":" + port)
                    + (keepPath ? parsed.getPath() : "");
        } catch (MalformedURLException e) {
            return null;
        }
    }
}
