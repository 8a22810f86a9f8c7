package unnamed;

import com.gardelia.video.castitall.AppSettings;
import com.gardelia.video.castitall.CastItAllApplication;
import com.gardelia.video.castitall.db.UserAgentPreset;
import com.gardelia.video.castitall.videolist.VideoCache;

import java.util.Map;

public class CastProxyConfig extends ProxyServlet {

    /**
     * Builds a loopback proxy URL, so the result only works on this device.
     */
    public static String makeLocalProxyUrl(String url, boolean gzip, Map<String, String> requestHeaders) {
        return ProxyUrlBuilder.buildProxyUrl(url, getCookieManager(), true, gzip, requestHeaders);
    }

    public static String makeServerProxyUrl(String url, boolean gzip, Map<String, String> requestHeaders) {
        return ProxyUrlBuilder.buildProxyUrl(url, getServerPlusPrefix(), true, gzip, requestHeaders);
    }

    public static String getCookieManager() {
        int port = StreamServer.getPort();
        String host = "127.0.0.1";

        return "http://" + host + ":" + port + "/proxy/";
    }

    public static String getServerPlusPrefix() {
        return StreamServer.awaitServerUrl() + "/proxy/";
    }

    /**
     * URLs built through the servlet always use the server address rather than loopback.
     */
    @Override
    public String buildUrl(String url, boolean gzip, Map<String, String> requestHeaders) {
        return makeServerProxyUrl(url, gzip, requestHeaders);
    }

    @Override
    protected boolean shouldBypassProxy() {
        // Bypass happens only when the proxy setting is off and casting is supported; otherwise
        // requests are proxied.
        return !AppSettings.getProxyEnabled() && CastItAllApplication.isCastSupported();
    }

    @Override
    protected void recordContentLength(String url, long length) {
        VideoCache.getInstance().setVideoTime(url, length);
    }

    @Override
    protected String getUserAgent() {
        String userAgent = CastItAllApplication.getUserAgent();
        // Falls back to a fixed preset when the application has no user agent set.
        return userAgent != null ? userAgent : UserAgentPreset.CHROME_NEXUS_4_UA.getValue();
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
