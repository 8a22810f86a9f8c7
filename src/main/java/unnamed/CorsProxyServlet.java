/*
 * Proxies GET, HEAD and OPTIONS requests under the /cors/ path to the remote URL written after
 * that prefix, copies upstream headers back, and streams the body through
 * ContentServer.serveContent. service strips the prefix and hands the URL to loadUrl, which builds
 * the upstream request from credentials, cookies, a chosen user agent, client range headers and
 * per-URL extra headers. loadUrl retries by calling itself: once with a stagefright user agent
 * after an unreadable or 400-599 status, once with redirects followed after a 403 on that attempt,
 * and up to six times after a FileNotFoundException. Static state shared by all instances records
 * hosts that needed the stagefright agent and extra headers registered per URL, while each
 * instance maps failing key URLs to their replacement.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.gardelia.video.castitall.AppSettings;
import com.gardelia.video.castitall.CastItAllApplication;
import com.gardelia.video.castitall.WebAuthHelper;
import com.gardelia.video.castitall.db.Session2;
import com.gardelia.video.castitall.db.UserAgentPreset;
import com.garvelin.android.utils.AppSupport;
import com.garvelin.android.utils.FileUtils;
import com.garvelin.android.utils.HttpClientUtils;
import com.garvelin.android.utils.PermissionUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.auth.UsernamePasswordCredentials;

public class CorsProxyServlet extends HttpServlet {
    private static final String LOG_TAG = CorsProxyServlet.class.getName();
    /**
     * Hosts added after a response was served with forceStagefright set; loadUrl sends the
     * stagefright agent to any listed host from the first try on. Synchronized list, shared by all
     * instances.
     */
    private static List<String> forcedAgentHosts = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Extra request headers keyed by the exact upstream URL string as loadUrl holds it after any
     * encoding or replacement. Every read and write locks on the map itself, since a plain HashMap
     * has no synchronization of its own.
     */
    private static Map<String, Map<String,String>> extraHeadersByUrl = new HashMap<>();

    /**
     * StreamServer's server root plus /cors/; service strips this prefix again to recover the
     * target URL.
     */
    public static String getCorsBaseUrl() {
        return StreamServer.getServerUrl() + "/cors/";
    }

    public static String toCorsUrl(String url) {
        return getCorsBaseUrl() + url;
    }

    /**
     * An empty header map or a blank path is ignored. A later call for the same path replaces the
     * earlier map rather than merging into it.
     */
    public static void putExtraHeaders(String path, Map<String,String> headers) {
        if (headers.isEmpty() || path == null || "".equals(path.trim())) {
            return;
        }
        synchronized (extraHeadersByUrl) {
            extraHeadersByUrl.put(path, headers);
        }
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) {
        // Do nothing, all done when request is wrapped by service
    }

    @Override
    protected void doHead(HttpServletRequest req, HttpServletResponse resp) {
        // Do nothing, all done when request is wrapped by service
    }

    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) {
        // Do nothing, all done when request is wrapped by service
    }

    /**
     * Handles every method here instead of dispatching to doGet, doHead or doPost. The
     * StreamServer reference count is raised for the whole request and lowered in finally, so it
     * stays balanced across early returns and exceptions.
     */
    @Override
    public void service(HttpServletRequest req, HttpServletResponse response) throws IOException {
        StreamServer.incrementRefCount();
        try {
            if (PermissionUtils.isDebugEnabled()) {
                Enumeration<String> headerNames = req.getHeaderNames();
                while (headerNames.hasMoreElements()) {
                    String headerName = headerNames.nextElement();
                    String message = "Header " + headerName + ":" + req.getHeader(headerName);
                }
            }
            // A method other than GET is rejected unless the request was forwarded or included, or
            // is HEAD or OPTIONS; those two go on with headRequest set, while forwarded or
            // included requests go on with it unset.
            boolean headRequest = false;
            if (!req.getMethod().equalsIgnoreCase("get") &&
                    req.getAttribute("javax.servlet.forward.request_uri") == null &&
                    req.getAttribute("javax.servlet.include.request_uri") == null) {
                headRequest = req.getMethod().equalsIgnoreCase("head") || req.getMethod().equalsIgnoreCase("options");
                if (!headRequest) {
                    ContentServer.sendUnsupported(response, req.getMethod());
                    return;
                }
            }

            String uri = req.getRequestURI();
            // Removes every leading /cors/ prefix, e.g. /cors//cors/x becomes /cors/x and then x.
            while (uri.startsWith("/cors/")) {
                uri = uri.substring(6);
            }
            // getRequestURI excludes the query string, so it is appended back onto the target URL.
            final String query = req.getQueryString();
            if (!TextUtils.isEmpty(query)) {
                uri += "?"+query;
            }
            try {
                // Starts a fresh retry chain: tries 0, default user agent, redirects not followed.
                // Any IOException or URISyntaxException escaping the chain is logged and answered
                // with 503.
                loadUrl(req, response, headRequest, uri, false, 0, false);
            } catch (IOException | URISyntaxException e) {
                Log.w(LOG_TAG, "Unable to get read file " + uri, e);
                ContentServer.sendErrorWithCors(response, HttpServletResponse.SC_SERVICE_UNAVAILABLE);
            }
        } finally {
            StreamServer.decrementRefCount();
        }
    }

    /**
     * Maps a key URL that failed to the ProxyServlet key URL that was fetched in its place. Unlike
     * the static maps it belongs to each instance, and loadUrl consults it only when tries is 0.
     */
    private Map<String,String> replacementUrls = Collections.synchronizedMap(new HashMap<String,String>());

    /**
     * Fetches uriToProxy and writes the result to response, recursing for each retry after
     * disconnecting the current connection. tries counts FileNotFoundException and 403 retries,
     * forceStagefright selects the stagefright user agent, and forceGet turns on redirect
     * following and blocks a second 403 retry.
     */
    public void loadUrl(HttpServletRequest req, HttpServletResponse response, boolean headRequest, String uriToProxy, boolean forceStagefright, int tries, boolean forceGet) throws IOException, URISyntaxException {
        HttpURLConnection urlc;
        InputStream up = null;
        boolean failedAtStart = false;
        String retValDebug = "Loading url " + uriToProxy;
        URI uri;
        // A URL the URI parser rejects is re-encoded with HttpClientUtils.encodeUrl and parsed
        // once more; a second failure propagates up to service, which answers 503.
        try {
            uri = new URI(uriToProxy);
        } catch (URISyntaxException e) {
            Log.w(LOG_TAG, "Illegal url " + uriToProxy);
            //Fix encoding and try again
            uriToProxy = HttpClientUtils.encodeUrl(uriToProxy);
            uri = new URI(uriToProxy);
        }

        boolean replacement = false;
        // A stored replacement is used only on the first try, and the replacement URL gets the
        // same encoding fallback.
        if (replacementUrls.containsKey(uriToProxy) && tries == 0) {
            String newUriToProxy = replacementUrls.get(uriToProxy);
            if (PermissionUtils.isDebugEnabled()) {
                String retValDebugCL = "Replacing url "+uriToProxy+" with " + newUriToProxy;
            }
            uriToProxy = newUriToProxy;
            try {
                uri = new URI(uriToProxy);
            } catch (URISyntaxException e) {
                uriToProxy = HttpClientUtils.encodeUrl(uriToProxy);
                uri = new URI(uriToProxy);
            }
            replacement = true;
        }

        // Any system proxy is bypassed when the app's proxy setting is off and casting is
        // supported; otherwise the default proxy selection applies.
        if (!AppSettings.getProxyEnabled() && CastItAllApplication.isCastSupported()) {
            urlc = (HttpURLConnection) new URL(uriToProxy).openConnection(Proxy.NO_PROXY);
        } else {
            urlc = (HttpURLConnection) new URL(uriToProxy).openConnection();
        }

        // The client's method is sent upstream unchanged, with a 30 second connect timeout.
        String method = req.getMethod();
        urlc.setRequestMethod(method);
        urlc.setConnectTimeout(30 * 1000);

        // Stored credentials for the host are sent up front as Basic auth, e.g. user and pass
        // become Authorization: Basic dXNlcjpwYXNz, encoded from the platform default charset
        // without line wrapping.
        String authority = uri.getHost();
        if (authority != null) {
            UsernamePasswordCredentials cred = WebAuthHelper.getCredentials(authority);
            if (cred != null) {
                final int port = uri.getPort();
                final String scheme = uri.getScheme();
                boolean https;
                https = port < 0 && scheme != null && "https".equals(scheme.toLowerCase());
                String headerKey = "Authorization";
                final String cred64 = cred.getUserName() + ":" +
                        cred.getPassword();
                String auth = Base64.encodeToString(cred64.getBytes(),
                        Base64.NO_WRAP);
                urlc.setRequestProperty(headerKey, "Basic " + auth);
            }
        }

        String rngDebugStr = "Connecting to " + uri;
        // Cookies from WebAuthHelper for this URL are attached; upstream Set-Cookie values are fed
        // back to it further down.
        String localCookie = WebAuthHelper.getCookie2(uriToProxy, false);
        if (!TextUtils.isEmpty(localCookie)) {
            urlc.addRequestProperty("Cookie", localCookie);
            if (PermissionUtils.isDebugEnabled()) {
                String cookieMessage = "Going to use cookies for " + uriToProxy + " : " + localCookie;
            }
        }
        String ua;
        // stagefright/1.2 is used when forced or when the host is in forcedAgentHosts, else the
        // app's user agent. If that is null, the value of the Session2 instance's getUrl() is
        // used, or the Chrome 61 preset when there is no session.
        if (forceStagefright || (authority != null && forcedAgentHosts.contains(authority))) {
            ua = "stagefright/1.2";
        } else {
            ua = CastItAllApplication.getUserAgent();
        }
        if (ua == null) {
            Session2 session = Session2.getInstance();
            if (session != null) {
                ua = session.getUrl();
            } else {
                ua = UserAgentPreset.CHROME_61_WIN_10.getUserAgent();
            }
        }
        if (ua != null) {
            urlc.setRequestProperty("User-Agent", ua);
        }
        urlc.setRequestProperty("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8");
        String referer = CastItAllApplication.getReferrer();
        if (!TextUtils.isEmpty(referer)){
            urlc.setRequestProperty("Referer", referer);
        }
        String origin = CastItAllApplication.getOriginHeader();
        if (!TextUtils.isEmpty(origin)) {
            urlc.setRequestProperty("Origin", origin);
        }
        urlc.setRequestProperty("Connection", "keep-alive");

        // Range and If-Range are passed through so the upstream server answers partial requests
        // itself; Accept-Encoding is passed through as the client sent it.
        String rangeHeader = req.getHeader("range");
        if (rangeHeader != null) {
            urlc.setRequestProperty("Range", rangeHeader);
        }

        String ifRange = req.getHeader("if-range");
        if (ifRange != null) {
            urlc.setRequestProperty("If-Range", ifRange);
        }

        String acceptEncoding = req.getHeader("accept-encoding");
        if (acceptEncoding != null) {
            urlc.setRequestProperty("Accept-Encoding", acceptEncoding);
        }

        // Registered headers go on last, and setRequestProperty replaces an earlier value of the
        // same name, so they override the defaults above. The lookup needs an exact match with the
        // final URL string.
        synchronized (extraHeadersByUrl) {
            if (extraHeadersByUrl.containsKey(uriToProxy)) {
                Map<String, String> headers = extraHeadersByUrl.get(uriToProxy);
                for (String headerName : headers.keySet()) {
                    urlc.setRequestProperty(headerName, headers.get(headerName));
                }
            }
        }

        if (PermissionUtils.isDebugEnabled()) {
            Map<String, List<String>> requestProperties = urlc.getRequestProperties();
            for (String key : requestProperties.keySet()) {
                for (String val : requestProperties.get(key)) {
                    String message = "Sending headers " + key + " : " + val;
                }
            }
        }
        // Caching is disabled, and the two Cache-Control values are both added, not replaced.
        urlc.setUseCaches(false);
        urlc.addRequestProperty("Cache-Control", "no-cache");
        urlc.addRequestProperty("Cache-Control", "max-age=0");
        // Redirects are followed only when forceGet is set; otherwise the 3xx goes back to the
        // client with its Location rewritten to a CORS URL below.
        urlc.setInstanceFollowRedirects(forceGet);
        urlc.connect();
        int responseCode = 0;
        // A ProtocolException while reading the status marks the attempt failed with code -1
        // instead of propagating.
        try {
            responseCode = urlc.getResponseCode();
        } catch (ProtocolException e) {
            Log.w(LOG_TAG, e);
            failedAtStart = true;
            responseCode = -1;
        }
        retValDebug = responseCode + " for " + uriToProxy;
        // Serves when the status was read and lies outside 400-599; with forceStagefright set this
        // branch is taken even on an error, so the stagefright fallback in the else branch happens
        // at most once. E.g. 200 is served, 404 without stagefright goes to the else branch, and
        // 404 with stagefright is served or retried below.
        if ((!failedAtStart && (responseCode < HttpServletResponse.SC_BAD_REQUEST || responseCode > 599)) || forceStagefright) {
            // An error status reaches here only when forceStagefright is set. A failing key
            // request is retried against ProxyServlet.getKeyUrl(), not when it is itself a
            // replacement; the mapping is stored only after the nested call returns without
            // throwing.
            if (responseCode >= HttpServletResponse.SC_BAD_REQUEST && responseCode <= 599 && ProxyServlet.isKeyRequest(uriToProxy) && !replacement) {
                String keyUrl = ProxyServlet.getKeyUrl();
                if (PermissionUtils.isDebugEnabled()) {
                    String retValDebugCL = "Replacing " + uriToProxy + " with " + keyUrl;
                }
                urlc.disconnect();
                loadUrl(req, response, headRequest, keyUrl, true, tries, forceGet);
                replacementUrls.put(uriToProxy, keyUrl);
                return;
            } else if (!forceGet && responseCode == HttpServletResponse.SC_FORBIDDEN) {
                urlc.disconnect();
                loadUrl(req, response, headRequest, uriToProxy, forceStagefright, tries + 1, true);
                return;
            } else {
                // Content-Type comes from its first value, lower-cased. Content-Type and
                // Content-Length are handed to serveContent rather than copied into the header
                // loop.
                Map<String, List<String>> headerFields = urlc.getHeaderFields();
                List<String> contentTypeHeaders = headerFields.get("Content-Type");
                String contentType = null;
                if (contentTypeHeaders != null && !contentTypeHeaders.isEmpty()) {
                    contentType = contentTypeHeaders.get(0).toLowerCase();
                }
                try {
                    up = urlc.getInputStream();
                    // Chunked Transfer-Encoding is forwarded only when the upstream sent no
                    // Content-Length.
                    boolean haveLengthToSend = headerFields.containsKey("Content-Length");
                    for (String headerField : headerFields.keySet()) {
                        if (TextUtils.isEmpty(headerField)) {// The status line is stored under a null key
                            continue;
                        }
                        List<String> headerFieldList = headerFields.get(headerField);
                        String lowerHeaderField = headerField.toLowerCase();
                        if ("content-type".equals(lowerHeaderField) || "content-length".equals(lowerHeaderField)) {
                            continue;
                        }
                        for (String headerValue : headerFieldList) {
                            if ("transfer-encoding".equals(lowerHeaderField) && "chunked".equals(headerValue)) {
                                if (!haveLengthToSend) {
                                    response.addHeader(headerField, headerValue);
                                    if (PermissionUtils.isDebugEnabled()) {
                                        String message = "Sending headers " + lowerHeaderField + "=" + headerValue;
                                    }
                                }
                            } else if ("location".equals(lowerHeaderField) && !"OPTIONS".equals(method)) {
                                // Location is resolved against the upstream URL and wrapped as a
                                // CORS URL so the client's follow-up request comes back through
                                // this proxy. For OPTIONS the else branch copies it unchanged.
                                String location = HttpClientUtils.resolveUrl(uriToProxy, headerValue);
                                location = toCorsUrl(location);
                                response.addHeader("Location", location);
                            } else {
                                response.addHeader(headerField, headerValue);
                                if (PermissionUtils.isDebugEnabled()) {
                                    String message = "Sending headers " + lowerHeaderField + "=" + headerValue;
                                }
                            }
                            // Set-Cookie is forwarded to the client and also passed to
                            // WebAuthHelper.setCookie2 for the upstream URL.
                            if ("set-cookie".equals(lowerHeaderField)) {
                                WebAuthHelper.setCookie2(uriToProxy, headerValue);
                            }
                        }
                    }

                    // After a successful stagefright attempt, later requests to this host use that
                    // agent from the first try.
                    if (forceStagefright && authority != null) {
                        forcedAgentHosts.add(authority);
                    }

                    // getContentLength is -1 when the length is unknown; the client's Range header
                    // is parsed against it.
                    long contentLength = urlc.getContentLength();
                    ContentServer.ByteRange r = ContentServer.parseRange(req, contentLength);
                    long totalLength = contentLength;
                    String acceptRange = urlc.getHeaderField("Content-Range");
                    if (acceptRange != null) {
                        final String headerField = urlc.getHeaderField("Content-Range");
                        String[] rangeSplit = headerField.split(" ");
                        if (rangeSplit.length == 2) {
                            String[] sizesplit = rangeSplit[1].split("/");
                            if (sizesplit.length == 2) {
                                try {
                                    totalLength = Long.parseLong(sizesplit[1]);
                                    String[] byterange = sizesplit[0].split("-");
                                    if (byterange.length == 2) {
                                        long start = Long.parseLong(byterange[0]);
                                        long end = Long.parseLong(byterange[1]);
                                        r = new ContentServer.ByteRange(start, end);
                                    } else {
                                        AppSupport.logException(new Exception("Unable to parse range "+ headerField));
                                    }
                                } catch (NumberFormatException e) {
                                    Log.w(LOG_TAG, "Unable to parse number ", e);
                                    AppSupport.logException(new Exception("Unable to parse range "+ headerField));
                                }
                            } else {
                                AppSupport.logException(new Exception("Unable to parse range "+ headerField));
                            }
                        } else {
                            AppSupport.logException(new Exception("Unable to parse range "+ headerField));
                        }
                    }
                    InputStream inputStream = urlc.getInputStream();
                    String lastModString = urlc.getHeaderField("Last-Modified");
                    String dateString = urlc.getHeaderField("Date");
                    // The upstream status code, Last-Modified and Date are passed on so the client
                    // sees the upstream values.
                    ContentServer.serveContent(req, response, headRequest, inputStream,
                            contentLength,
                            r,
                            contentType,
                            lastModString, dateString, responseCode, totalLength, false, 0);
                } catch (FileNotFoundException e) {
                    Log.w(LOG_TAG, "Error getting response for " + uriToProxy, e);
                    // Retries up to six times, sleeping 300 ms times tries: 0 ms, 300, 600 and so
                    // on up to 1500 ms. A failure at tries 6 sends 503.
                    if (tries < 6) {
                        try {
                            Thread.sleep(300 * tries);
                        } catch (InterruptedException interruptedException) {
                            AppSupport.logException(interruptedException);
                        }
                        if (PermissionUtils.isDebugEnabled()) {
                            String retryMessage = "Trying again " + tries + " on thread  " + Thread.currentThread().getName();
                        }
                        urlc.disconnect();
                        loadUrl(req, response, headRequest, uriToProxy, forceStagefright, tries + 1, forceGet);
                    } else {
                        ContentServer.sendErrorWithCors(response, HttpServletResponse.SC_SERVICE_UNAVAILABLE);
                    }
                } catch (IOException e) {
                    Log.w(LOG_TAG, "Error getting response for " + uriToProxy, e);
                    ContentServer.sendErrorWithCors(response, HttpServletResponse.SC_SERVICE_UNAVAILABLE);
                } finally {
                    // Retries run inside the catch above, so this stream is closed only after all
                    // nested attempts finish.
                    FileUtils.closeQuietly(up);
                }
            }
        } else {
            // Status unreadable or 400-599 without stagefright: retry once with the stagefright
            // agent, keeping the same tries count.
            urlc.disconnect();
            loadUrl(req, response, headRequest, uriToProxy, true, tries, forceGet);
        }
    }

}
