/*
 * Supplies the proxy-specific settings of a ProxyServlet. URLs are rewritten to go through the
 * local stream server under the /proxy2/ prefix, and content lengths are stored in the video
 * cache. Requests carry the application's user agent, with no referer or origin.
 */
package unnamed;

import com.gardelia.video.castitall.AppSettings;
import com.gardelia.video.castitall.CastItAllApplication;
import com.gardelia.video.castitall.db.UserAgentPreset;
import com.gardelia.video.castitall.videolist.VideoCache;

import java.util.Map;

public class ProxyUrlProvider extends ProxyServlet {
    public static String rewriteUrlForProxy(String url, boolean addPlayerDomain, Map<String, String> headers) {
        return UrlRewriter.buildUrl(url, getServerPlusPrefix(), true, addPlayerDomain, headers);
    }

    public static String getServerPlusPrefix() {
        return StreamServer.awaitServerUrl() + "/proxy2" + '/';
    }

    @Override
    protected String getReferer() {
        return null;
    }

    @Override
    public String buildUrl(String uriStr, boolean addPlayerDomain, Map<String, String> headers) {
        return rewriteUrlForProxy(uriStr, addPlayerDomain, headers);
    }

    @Override
    protected void recordContentLength(String uriStr, long contentLength) {
        VideoCache.getInstance().setVideoTime(uriStr, contentLength);
    }

    @Override
    protected String getOrigin() {
        return null;
    }

    @Override
    protected String getUserAgent() {
        String userAgent = CastItAllApplication.getUserAgent();

        // Falls back to a built-in preset when the application has no user agent set.
        if (userAgent == null) {
            userAgent = UserAgentPreset.CHROME_NEXUS_4_UA.getUserAgent();
        }

        return userAgent;
    }

    @Override
    protected boolean shouldBypassProxy() {
        // Requests skip the proxy only when the proxy setting is off and casting is supported;
        // otherwise they go through it.
        return !AppSettings.getProxyEnabled() && CastItAllApplication.isCastSupported();
    }
}
