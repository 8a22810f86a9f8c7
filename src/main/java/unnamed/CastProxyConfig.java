/*
 * Turns a media address into a proxy address by handing it, with a prefix, to
 * UrlRewriter.buildUrl: either a loopback prefix built from StreamServer's port or one from
 * StreamServer.awaitServerUrl. fetch downloads through the loopback form. The overrides give
 * ProxyServlet its headers and bypass decision, and store content lengths in VideoCache.
 */
package unnamed;

import com.gardelia.video.castitall.AppSettings;
import com.gardelia.video.castitall.CastItAllApplication;
import com.gardelia.video.castitall.db.UserAgentPreset;
import com.gardelia.video.castitall.videolist.VideoCache;

import com.garvelin.android.utils.HttpClientUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

public class CastProxyConfig extends ProxyServlet {

    /**
     * Uses the loopback prefix from getCookieManager, so the result only resolves on this device;
     * makeServerProxyUrl below differs only in its prefix.
     */
    public static String makeLocalProxyUrl(String url, boolean gzip, Map<String, String> requestHeaders) {
        return UrlRewriter.buildUrl(url, getCookieManager(), true, gzip, requestHeaders);
    }

    public static String makeServerProxyUrl(String url, boolean gzip, Map<String, String> requestHeaders) {
        return UrlRewriter.buildUrl(url, getServerPlusPrefix(), true, gzip, requestHeaders);
    }

    /**
     * Reads the body of url through this device's proxy, so the proxy's user agent, referer and
     * cookies apply and a playlist comes back with its entries rewritten to proxy addresses.
     */
    public static String fetch(String url, boolean gzip, Map<String, String> requestHeaders) throws IOException {
        // The second map is empty on purpose; the caller's requestHeaders travel inside the proxy
        // address instead.
        Response response = HttpClientUtils.fetchResponse(makeLocalProxyUrl(url, gzip, requestHeaders), new HashMap<String, String>());
        if (response == null) {
            throw new IOException("No response for " + url);
        }
        // The finally block closes the response on success and on the non-2xx throw alike.
        try {
            // OkHttp counts 200 to 299 as successful, so a 404 becomes an IOException "Got 404 for
            // " plus the url.
            if (!response.isSuccessful()) {
                throw new IOException("Got " + response.code() + " for " + url);
            }
            return response.body().string();
        } finally {
            response.close();
        }
    }

    public static String getCookieManager() {
        // The port is read on every call, so the prefix follows StreamServer's current port.
        int port = StreamServer.getPort();
        String host = "127.0.0.1";

        return "http://" + host + ":" + port + "/proxy/";
    }

    public static String getServerPlusPrefix() {
        return StreamServer.awaitServerUrl() + "/proxy/";
    }

    /**
     * Addresses built through an instance use the server prefix, not the loopback one that fetch
     * uses.
     */
    @Override
    public String buildUrl(String url, boolean gzip, Map<String, String> requestHeaders) {
        return makeServerProxyUrl(url, gzip, requestHeaders);
    }

    @Override
    protected boolean shouldBypassProxy() {
        // Bypasses only when the proxy setting is off and casting is supported; with the proxy off
        // but casting unsupported, this returns false.
        return !AppSettings.getProxyEnabled() && CastItAllApplication.isCastSupported();
    }

    @Override
    protected void recordContentLength(String url, long length) {
        // The byte length is stored through setVideoTime, keyed by the original url.
        VideoCache.getInstance().setVideoTime(url, length);
    }

    @Override
    protected String getUserAgent() {
        String userAgent = CastItAllApplication.getUserAgent();
        // Falls back to the preset user agent when the application reports none.
        return userAgent != null ? userAgent : UserAgentPreset.CHROME_NEXUS_4_UA.getUserAgent();
    }

    @Override
    protected String getReferer() {
        return CastItAllApplication.getReferrer();
    }

    @Override
    protected String getOrigin() {
        return CastItAllApplication.getOriginHeader();
    }
}
