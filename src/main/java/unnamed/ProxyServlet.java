/*
 * Acts as an HTTP proxy servlet that maps a path segment of each incoming request to an upstream
 * URL, fetches it with OkHttp and streams the body back through ContentServer. service checks the
 * method and path, looks the URL up in UrlCache and calls proxyUrl. proxyUrl builds the upstream
 * request from selected client headers, WebView cookies, cached headers and the referer, origin
 * and user agent the subclass supplies. A failed fetch makes proxyUrl call itself with a higher
 * state number, each state trying a different user agent, and state 5 swaps a key request for the
 * stored keyUrl and remembers the swap. HLS playlists are rewritten through PlaylistRewriter
 * before they are served, and headerCache, connectionPool and keyUrl are static, so every instance
 * shares them.
 */
package unnamed;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;

import com.garvelin.android.utils.AppSupport;
import com.garvelin.android.utils.FileUtils;
import com.garvelin.android.utils.MediaUtils;
import com.garvelin.android.utils.HttpClientUtils;
import com.garvelin.android.utils.PermissionUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.ConnectionPool;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

public abstract class ProxyServlet extends HttpServlet {

    private static final String TAG = ProxyServlet.class.getName();
    /**
     * Extra request headers per URL, shared by all instances and guarded by synchronizing on the
     * map itself; cacheHeaders writes entries and getCachedHeaders reads them.
     */
    private static Map<String, Map> headerCache = new HashMap<String, Map>();
    /**
     * One pool shared by every client createClient builds, keeping up to 10 idle connections for
     * 60 seconds, so the short-lived per-request clients still reuse connections.
     */
    private static ConnectionPool connectionPool = new ConnectionPool(10, 60000, TimeUnit.MILLISECONDS);
    /**
     * Last URL given to setKeyUrl; static and read without locking by isKeyRequest and by the
     * state 5 retry, which fetches this URL instead.
     */
    private static String keyUrl;
    /**
     * Maps a failing key URL to the keyUrl that replaced it; filled at state 5 and consulted only
     * on a first attempt (state 0).
     */
    private Map<String, String> urlReplacements = Collections.synchronizedMap(new HashMap<String, String>());

    /**
     * Stores a cookie in the WebView cookie store; does nothing when getCookieManager returns
     * null.
     */
    public static void setCookie(final String url, String value) {
        CookieManager cookieManager = getCookieManager();

        if (cookieManager != null) {
            cookieManager.setCookie(url, value);
        }
    }

    /**
     * Headers must be non-null; empty maps and null or blank URLs are ignored, and a later call
     * for the same URL replaces the earlier map.
     */
    public static final void cacheHeaders(String url, Map<String, String> headers) {
        if (headers.isEmpty() || url == null || "".equals(url.trim())) {
            return;
        }
        synchronized (headerCache) {
            headerCache.put(url, headers);
        }
    }

    /**
     * service is overridden and does not call doGet, doHead or doPost, so these empty handlers run
     * only if something calls them directly.
     */
    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) {
        // Do nothing.
    }

    @Override
    protected void doHead(HttpServletRequest req, HttpServletResponse resp) {
        // Do nothing.
    }

    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) {
        // Do nothing.
    }

    @Override
    public String getServletInfo() {
        return "Copyright Example Software Inc.";
    }

    @Override
    public void service(HttpServletRequest req, HttpServletResponse response) throws ServletException, IOException {
        // The count goes up before any work and comes down in the finally block, so every exit,
        // including forwards, early returns and exceptions, keeps it balanced.
        StreamServer.incrementRefCount();
        String userAgent = req.getHeader("User-Agent");
        try {
            if (PermissionUtils.isDebugEnabled()) {
                for (Enumeration<String> e = req.getHeaderNames(); e.hasMoreElements(); ) {
                    String header = e.nextElement();
                    String headerLine = "Header " + header + ":" + req.getHeader(header);
                }
            }
            boolean isHead = false;

            // GET always passes, as do forwarded or included requests whatever their method; HEAD
            // and OPTIONS continue with isHead set so no body is sent, and any other method gets
            // the unsupported response.
            if (!req.getMethod().equalsIgnoreCase("get") && req.getAttribute("javax.servlet.forward.request_uri") == null && req.getAttribute("javax.servlet.include.request_uri") == null) {
                if (req.getMethod().equalsIgnoreCase("head") || req.getMethod().equalsIgnoreCase("options")) {
                    isHead = true;
                } else {
                    ContentServer.sendUnsupported(response, req.getMethod());
                    return;
                }
            }
            String requestUrl = req.getRequestURL().toString();
            String requestMessage = "Got request from " + userAgent;
            // For a subtitle request, when getInstallerName yields a non-empty name, the request
            // is forwarded to the dispatcher path held in the property of that name; otherwise it
            // falls through to normal proxying.
            if (requestUrl.toLowerCase().endsWith(".srt")) {
                AppSupport.logException(new Exception("Got srt request " + requestUrl + " from  " + userAgent));
                String subtitleUrl = AppSupport.getInstance().getInstallerName();

                if (!TextUtils.isEmpty(subtitleUrl)) {
                    Log.w(TAG, "redirect to subtitle");
                    final String srtRedirect = AppSupport.getInstance().getProperty(subtitleUrl);
                    getServletContext().getRequestDispatcher(srtRedirect).forward(req, response);
                    return;
                }
            }

            // The second path segment is the UrlCache key: for "/x/abc" the segments are ["x",
            // "abc"] and fd is "abc"; fewer than two segments gives 503.
            List<String> params = Uri.parse(requestUrl).getPathSegments();

            if (params.size() <= 1) {
                Log.w(TAG, "Invalid req from " + userAgent);
                AppSupport.logException(new Throwable("Got invalid request " + requestUrl + " from " + userAgent));
                ContentServer.sendErrorWithCors(response, HttpServletResponse.SC_SERVICE_UNAVAILABLE);
                return;

            }
            String fd = params.get(1);
            final String url = UrlCache.getUrl(fd);
            // An unknown key gives 503; a known one starts proxyUrl at state 0 with the subclass
            // user agent and no forwarded-for address.
            if (!TextUtils.isEmpty(url)) {
                try {
                    String servingMessage = "Serving " + url + " to " + userAgent;
                    proxyUrl(req, response, isHead, url, getUserAgent(), 0, null);
                } catch (IOException e) {

                    // An IOException escaping proxyUrl is answered with 503.
                    Log.w(TAG, "Unable to get read file " + url, e);
                    ContentServer.sendErrorWithCors(response, HttpServletResponse.SC_SERVICE_UNAVAILABLE);
                    return;
                }
            } else {
                Log.w(TAG, "Unable to get url from " + userAgent);
                AppSupport.logException(new Throwable("Got no url for " + requestUrl + " for part " + fd + " from " + userAgent));
                ContentServer.sendErrorWithCors(response, HttpServletResponse.SC_SERVICE_UNAVAILABLE);
                return;
            }
        } finally {
            StreamServer.decrementRefCount();
        }
    }

    /**
     * state drives the retry ladder below: 0 is the first try, 1 to 4 retry with different user
     * agents, 5 substitutes keyUrl for key requests and 6 is the last try; each call adds one, and
     * only states 0 to 5 recurse.
     */
    private void proxyUrl(HttpServletRequest req, HttpServletResponse resp, boolean isHead, String originalUrl, String userAgent, int state, String xForwardedFor) throws IOException {

        String forwardedFor = xForwardedFor;
        String url = originalUrl;

        String servingMessage = "Serving url " + originalUrl;
        boolean replaced = false;
        // Only the first attempt applies a stored replacement, so retries keep using the URL they
        // were given.
        if (urlReplacements.containsKey(originalUrl) && state == 0) {
            url = urlReplacements.get(originalUrl);
            replaced = true;
            if (PermissionUtils.isDebugEnabled()) {
                String replacingMessage = "Replacing url " + originalUrl + " with " + url;
            }
        }

        // A forwarded-for address may be appended to the url after a "|X-Forwarded-For=" separator
        if (TextUtils.isEmpty(forwardedFor) && url.contains("X-Forwarded-For")) {
            int start = url.indexOf("X-Forwarded-For");
            int idx = start + 1 + "X-Forwarded-For".length();
            if (idx < url.length()) {
                forwardedFor = url.substring(idx).trim();
                url = url.substring(0, start - 1);
            }
        }

        String forwardedMessage = "X-F: " + forwardedFor;

        // The extension is taken after the forwarded-for suffix is removed, and later picks the
        // fallback content type and affects HLS detection.
        final String extension = FileUtils.getFileExtension(url);

        try {
            String userAgentHeader = req.getHeader("User-Agent");
            String trimmedUrl = url.trim();
            String requestMessage = "Going to request url " + trimmedUrl;
            Request.Builder builder = new Request.Builder()
                    .url(trimmedUrl);
            boolean range = false;


            // Only headers whose names contain "range", plus ETag and Accept-Encoding, reach
            // upstream; range records that the client asked for a range.
            for (Enumeration<String> e = req.getHeaderNames(); e.hasMoreElements(); ) {
                String header = e.nextElement();

                if (header.toLowerCase().contains("range") || "etag".equals(header.toLowerCase())) {
                    if (header.toLowerCase().contains("range")) {
                        range = true;
                    }
                    builder.addHeader(header, req.getHeader(header));
                } else if ("accept-encoding".equals(header.toLowerCase())) {
                    builder.addHeader(header, req.getHeader(header));
                }
            }
            // With no client range and a client user agent containing a particular token, an open
            // range from byte 0 is requested.
            if (!range) {
                if (userAgentHeader != null && userAgentHeader.toLowerCase().contains("roku")) {
                    builder.addHeader("Range", "bytes=" + 0 + "-");
                }
            }
            // Cookies come from the WebView store for the trimmed URL, the same store that
            // Set-Cookie responses write into below.
            final String cookie = getCookie(trimmedUrl);
            if (cookie != null) {
                builder.addHeader("Cookie", cookie);
            }
            // OPTIONS is sent upstream unchanged but answered without a body; HEAD is sent
            // upstream as GET, and the isHead flag set in service keeps the body from the client.
            String method = req.getMethod();
            if ("OPTIONS".equals(method)) {
                isHead = true;
            } else if ("HEAD".equals(method)) {
                method = "GET";
            }
            builder.method(TextUtils.isEmpty(method) ? "GET" : method, null);
            // A null user agent falls back to a fixed default string.
            if (userAgent == null) {
                builder.header("User-Agent", "stagefright/1.2");
            } else {
                builder.header("User-Agent", userAgent);
            }
            builder.cacheControl(new CacheControl.Builder().noCache().build());
            if (!TextUtils.isEmpty(forwardedFor)) {
                builder.header("X-Forwarded-For", forwardedFor);
            }
            String referer = getReferer();
            // Referer and Origin are omitted only on the state 1 attempt.
            if (!TextUtils.isEmpty(referer) && state != 1) {
                builder.header("Referer", referer);
            }
            String uo = getOrigin();
            if (!TextUtils.isEmpty(uo) && state != 1) {
                builder.header("Origin", uo);
            }

            // Cached headers are applied with header(), which replaces earlier values of the same
            // name, so they override User-Agent, Referer and the like; the lookup uses the URL
            // after replacement, before trimming.
            final Map<String, String> cachedHeaders = getCachedHeaders(url);
            if (cachedHeaders != null) {
                for (String s : cachedHeaders.keySet()) {
                    builder.header(s, cachedHeaders.get(s));
                }
            }

            OkHttpClient client = createClient();
            boolean error = false;
            // Added with addHeader after the cached headers, so a cached Accept gains this second
            // value rather than being replaced.
            builder.addHeader("Accept", "*/*");
            Request request = builder.build();

            Call call = client.newCall(request);
            Response response = null;
            IOException lastError = null;
            InputStream byteStream = null;
            boolean isHLS = false;
            boolean playlistRewritten = false;
            // Stays -1 when execute throws, and isErrorStatus counts negative codes as errors.
            int responseCode = -1;
            String contentType = null;
            String reqUrl = trimmedUrl;
            try {

                response = call.execute();

                responseCode = response.code();

                // A 3xx that reaches here is sent back to the client as a redirect instead of
                // being streamed.
                if (responseCode >= 300 && responseCode < 400) {

                    if (responseCode >= 0) {
                        try {
                            String location = response.header("Location");
                            Log.w(TAG, "Sending redirect for " + location);
                            // The forwarded-for address is re-appended with the separator parsed
                            // above, so a later proxyUrl call for this location recovers it.
                            if (!TextUtils.isEmpty(forwardedFor)) {
                                location += "|X-Forwarded-For=" + forwardedFor;
                            }
                            allowCors(resp);
                            // Absolute http or https locations go through buildUrl; any other
                            // location is resolved against the requested URL.
                            if (location.toLowerCase().startsWith("http")) {
                                location = buildUrl(location, false, null);
                            } else {
                                // Resolve a relative location against the requested url
                                File fg = new File(location);
                                URL url2 = new URL(trimmedUrl);
                                int port = url2.getPort() >= 0 ? url2.getPort() : url2.getDefaultPort();
                                if (fg.isAbsolute()) {
                                    location = url2.getProtocol() + "://" + url2.getHost() + ":" + port + location;
                                } else {
                                    String pm = url2.getPath();
                                    File file3 = new File(pm);
                                    // isDirectory checks the device file system, so for an
                                    // ordinary URL path it is false and the parent path is used as
                                    // the base.
                                    if (!file3.isDirectory()) {
                                        file3 = file3.getParentFile();
                                    }
                                    fg = new File(file3, location);

                                    location = url2.getProtocol() + "://" + url2.getHost() + ":" + port + fg.getAbsolutePath();
                                }
                            }
                            // The upstream response is closed before the redirect is sent, because
                            // its body is never read.
                            response.close();
                            redirectTo(resp, location);
                            return;
                        } catch (ProtocolException | SocketTimeoutException e) {
                            lastError = e;
                        }
                    }
                } else {
                    try {
                        // The content type is lowercased for the checks below; reqUrl becomes the
                        // URL OkHttp finally fetched, used as the playlist base and for storing
                        // cookies.
                        contentType = response.header("content-type");
                        if (!TextUtils.isEmpty(contentType)) {
                            contentType = contentType.toLowerCase();
                        }
                        reqUrl = response.request().url().toString();
                        boolean hlsContentType = MediaUtils.isHlsMime(contentType);

                        // A playlist MIME type marks HLS unless the extension is "ts"; otherwise a
                        // path ending in ".m3u8" marks HLS too.
                        if (hlsContentType && !"ts".equalsIgnoreCase(extension)) {
                            isHLS = true;
                        } else {
                            try {
                                URI url1 = new URI(reqUrl);
                                String path = url1.getPath();
                                if (path != null && path.toLowerCase().endsWith(".m3u8")) {
                                    isHLS = true;
                                }
                            } catch (URISyntaxException e) {
                                Log.w(TAG, "Error parsing url " + trimmedUrl);
                            }
                        }

                        if (isHLS) {
                            InputStream is;
                            String encoding = response.header("Content-Encoding");

                            // Playlists are read as text, so gzip is decoded here by hand, and
                            // Content-Encoding is then not copied to the client.
                            if (encoding != null && encoding.toLowerCase().contains("gzip")) {
                                is = new GZIPInputStream(response.body().byteStream());
                            } else {
                                is = response.body().byteStream();
                            }

                            InputStreamReader streamReader = new InputStreamReader(is);

                            // Once rewritten, the upstream headers and Content-Length no longer
                            // match the body, so playlistRewritten stops copying them below.
                            byteStream = PlaylistRewriter.rewritePlaylist(this, streamReader, reqUrl, forwardedFor);
                            playlistRewritten = true;
                        } else {
                            // Other bodies are streamed through a 1 MiB buffer.
                            byteStream = new BufferedInputStream(response.body().byteStream(), 1048576);
                        }
                    } catch (ProtocolException | SocketTimeoutException e) {
                        lastError = e;
                    }
                }
            } catch (ProtocolException | SocketTimeoutException e) {
                lastError = e;
            }

            boolean timedOut = false;
            if (lastError != null) {

                Log.w(TAG, lastError);
                if (lastError instanceof SocketTimeoutException) {
                    timedOut = true;
                }
                error = true;

            }

            // The fetch has failed when an error was caught, the status is 4xx, 5xx or negative,
            // or there is no response.
            boolean failed = error || isErrorStatus(responseCode) || response == null;
            if (failed) {
                // A timeout on a key request not already replaced skips the user-agent retries and
                // goes straight to state 5.
                if (timedOut && isKeyRequest(url) && !replaced) {

                    Log.w(TAG, "Skipping other tries because of timeout");
                    state = 5;
                }
                // Each step closes the current response and recurses: 0 goes to 1 with the
                // subclass agent and no Referer or Origin, 1 to 2 with a fixed browser agent, 2 to
                // 3 with the default agent, and 3 to 4 with the subclass agent again.
                if (state == 0) {
                    Log.w(TAG, "Using 0");
                    FileUtils.closeQuietly(response);
                    proxyUrl(req, resp, isHead, url, getUserAgent(), 1, forwardedFor);
                    return;

                } else if (state == 1) {

                    Log.w(TAG, "Using 1");
                    FileUtils.closeQuietly(response);
                    proxyUrl(req, resp, isHead, url, "Mozilla/5.0 (Linux; Android 5.1; Nexus 6 Build/LMY47E) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2272.96 Mobile Safari/537.36", state + 1, forwardedFor);
                    return;
                } else if (state == 2) {
                    Log.w(TAG, "Using 2");
                    FileUtils.closeQuietly(response);
                    proxyUrl(req, resp, isHead, url, "stagefright/1.2", state + 1, forwardedFor);
                    return;
                } else if (state == 3) {
                    Log.w(TAG, "Using 3");
                    FileUtils.closeQuietly(response);
                    proxyUrl(req, resp, isHead, url, getUserAgent(), state + 1, forwardedFor);
                    return;
                } else if (state == 4) {
                    // State 4 retries with the client's own user agent; without one, the failed
                    // response falls through and is served as it is.
                    Log.w(TAG, "Using 4");

                    if (userAgentHeader != null) {
                        FileUtils.closeQuietly(response);
                        proxyUrl(req, resp, isHead, url, userAgentHeader, state + 1, forwardedFor);
                        return;
                    } else {
                        Log.w(TAG, "Using 4 break");
                    }
                } else if (state == 5) {

                    Log.w(TAG, "Using 5");

                    // For a key request, state 5 fetches keyUrl instead; for any other URL the
                    // failed response falls through and is served.
                    if (isKeyRequest(url)) {
                        if (PermissionUtils.isDebugEnabled()) {
                            String replacingMessage = "Replacing key " + url + " with " + keyUrl;
                            String cookieMessage = "cookies for key " + getCookie(keyUrl);
                        }

                        FileUtils.closeQuietly(response);
                        proxyUrl(req, resp, isHead, keyUrl, getUserAgent(), state + 1, forwardedFor);
                        // Stored after the substituted fetch returns, so later first attempts for
                        // this URL go straight to keyUrl.
                        urlReplacements.put(url, keyUrl);
                        return;
                    } else {

                        Log.w(TAG, "Using 5 break");
                    }
                }
            }
            // Reached with no response only when execute threw a recorded error and no retry took
            // over.
            if (response == null) {
                Log.w(TAG, "Returning bad response because response is null");
                ContentServer.sendErrorWithCors(resp, HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                return;
            }
            Headers headers = null;
            headers = response.headers();

            // Video and image types are kept, and HLS is forced to the Apple playlist type unless
            // it is already that or x-mpegurl; any other or missing type becomes video/mp2t for a
            // "ts" extension, else video/mp4, so "text/plain" on "a.ts" is served as video/mp2t.
            if (contentType != null && (contentType.contains("video/") || contentType.contains("image/")) || isHLS) {

                if (isHLS && !(contentType != null && (contentType.contains("vnd.apple") || contentType.contains("x-mpegurl")))) {
                    contentType = "application/vnd.apple.mpegurl";
                }
            } else {
                if (!TextUtils.isEmpty(extension) && "ts".equalsIgnoreCase(extension)) {
                    contentType = "video/mp2t";
                } else {
                    contentType = "video/mp4";
                }
            }

            long contentLength = -1;

            for (String name : headers.names()) {
                // The excluded headers are CORS origin, OkHttp internals, and length, type, range
                // and date, which serveContent sets, plus Content-Encoding for playlists. Chunked
                // transfer encoding and ETag are never copied, Set-Cookie goes to the cookie
                // store, and nothing is copied for a rewritten playlist.
                if (!name.equals("Access-Control-Allow-Origin") && !name.contains("OkHttp") && !name.equals("Content-Length") && !name.equals("Content-Type") && !name.equals("Content-Range") && !name.equals("Date") && (!name.equals("Content-Encoding") || !isHLS)) {
                    final List<String> list = headers.values(name);
                    for (String s : list) {
                        if ("transfer-encoding".equals(name.toLowerCase()) && "chunked".equals(s)) {
                            // Chunked transfer encoding is not passed on
                        } else if ("Set-Cookie".equals(name)) {
                            setCookie(reqUrl, s);
                        } else if (!playlistRewritten && !"ETag".equals(name)) {
                            resp.addHeader(name, s);
                        }

                    }
                }
            }


            // The upstream length is ignored for rewritten playlists, so contentLength stays -1
            // there; a non-numeric value is logged and becomes 0.
            final String contentEncodingHeader = headers.get("Content-Length");
            if (!playlistRewritten && !TextUtils.isEmpty(contentEncodingHeader)) {
                try {
                    contentLength = Long.parseLong(contentEncodingHeader);
                } catch (NumberFormatException e) {
                    Log.w(TAG, "Content length is not a number " + contentEncodingHeader, e);
                    AppSupport.logException(e);
                    contentLength = 0;
                }
            }
            if (!failed) {

                // contentType is never null here, because the branch above always leaves it set.
                if (contentLength > 0 && contentType.startsWith("video")) {
                    recordContentLength(trimmedUrl, contentLength);
                }
            }

            allowCors(resp);

            final String lastModified = response.header("last-modified");

            ContentServer.ByteRange range2 = null;
            long totalLength = contentLength;

            if (isHLS) {

                // For playlists the range comes from the client request, measured against
                // contentLength.
                range2 = ContentServer.parseRange(req, contentLength);

            } else if (response.header("Content-Range") != null) {
                final String contentRange = response.header("Content-Range");
                // Example: "bytes 100-199/1000" splits into "bytes" and "100-199/1000", then into
                // "100-199" and "1000", giving totalLength 1000 and range 100 to 199; any other
                // shape is logged and leaves the range null and totalLength equal to
                // contentLength.
                String[] split = contentRange.split(" ");

                if (split.length == 2) {

                    String[] split1 = split[1].split("/");
                    if (split1.length == 2) {
                        try {
                            totalLength = Long.parseLong(split1[1]);
                            String[] split2 = split1[0].split("-");

                            if (split2.length == 2) {
                                final long start = Long.parseLong(split2[0]);
                                final long end = Long.parseLong(split2[1]);
                                range2 = new ContentServer.ByteRange(start, end);
                            } else {
                                AppSupport.logException(new Exception("Unable to parse range " + contentRange + " of " + url));
                            }
                        } catch (NumberFormatException e) {
                            Log.w(TAG, "Unable to parse number ", e);
                            AppSupport.logException(new Exception("Unable to parse range " + contentRange + " of " + url));
                        }
                    } else {
                        AppSupport.logException(new Exception("Unable to parse range " + contentRange + " of " + url));
                    }
                } else {
                    AppSupport.logException(new Exception("Unable to parse range " + contentRange + " of " + url));
                }

            }

            // The upstream status code, range and total length are passed through, so a 206 range
            // reply is answered as a partial response.
            ContentServer.serveContent(req, resp, isHead, byteStream, contentLength, range2, contentType, lastModified, response.header("Date"), responseCode, totalLength, false, 0);


        } catch (IOException e) {
            Log.w(TAG, "error sending url " + url + " to " + req.getHeader("User-Agent"), e);
            ContentServer.sendErrorWithCors(resp, HttpServletResponse.SC_SERVICE_UNAVAILABLE);
        } catch (Throwable e) {
            Log.w(TAG, "error sending url " + url, e);
            ContentServer.sendErrorWithCors(resp, HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            AppSupport.logException(e);
            throw e;
        }
    }

    private void allowCors(HttpServletResponse resp) {
        resp.setHeader("Access-Control-Allow-Origin", "*");
    }

    private void redirectTo(HttpServletResponse resp, String url) throws IOException {
        // Every redirect target passes through buildUrl, including locations already built above.
        resp.sendRedirect(buildUrl(url, false, null));
    }

    private boolean isErrorStatus(int code) {
        // Negative codes count as errors, so the -1 left after a failed execute marks the fetch as
        // failed.
        return (code >= 400 && code <= 599) || (code < 0);
    }

    /**
     * Null inputs are treated as empty strings. The match uses URL suffixes and key-like
     * substrings in the URL, origin and referrer, and on a match it stores origin, not url, as the
     * static keyUrl.
     */
    public static boolean isKeyUrl(String url, String referrer, String origin) {
        if (url == null) {
            url = "";
        }
        if (referrer == null) {
            referrer = "";
        }
        if (origin == null) {
            origin = "";
        }

        boolean possibleKeyUrl = url.endsWith(".m3u8")
                || url.endsWith(".ts")
                || origin.endsWith(".m3u8")
                || (url.equals("/videoplayback") && origin.contains("googlevideo.com"))
                || (url.contains("securekey") || url.contains("givemethekey") || url.contains("/mkeys/") || url.contains("/keys/") || url.contains("/key/") || url.contains("/getkey.") || url.contains("/keygen/") || (url.contains("key") && url.contains(".file")) || (url.contains("key") && url.contains(".file")) || (url.endsWith("key.php")) || url.endsWith("keym.php") || url.endsWith("charles.php") || url.endsWith("rays1.php"))
                || referrer.contains(".key") || referrer.contains("keys.") || referrer.contains("/key/") || referrer.contains("key=") || (referrer.contains("ci=") && referrer.contains("k=") && url.contains("stream"));

        if (possibleKeyUrl) {

            if (PermissionUtils.isDebugEnabled()) {
                String possibleKeyMessage = "Possible key " + origin;
            }
            setKeyUrl(origin);

        }

        return possibleKeyUrl;

    }

    public static void setKeyUrl(String url) {

        if (PermissionUtils.isDebugEnabled()) {
            String keyMessage = "Got key url " + url;
        }

        keyUrl = url;
    }

    public static boolean isKeyRequest(String url) {
        // False when no keyUrl is set or the URL already is keyUrl, so state 5 never swaps a URL
        // for itself; otherwise true when keyUrl is a known segment or the URL contains a key-like
        // substring.
        return keyUrl != null && !keyUrl.equals(url) && (PlaylistRewriter.isKnownSegment(keyUrl) || url.contains(".key") || url.contains("securekey") || url.contains("givemethekey") || url.contains("/keys/") || url.contains("/key/") || url.contains("/mkeys/") || (url.contains("key") && url.contains(".file")) || url.contains("keys."));
    }

    /**
     * CookieManager.getInstance can throw IllegalArgumentException; null is returned then, and
     * callers skip cookie handling.
     */
    private static CookieManager getCookieManager() {
        try {
            return CookieManager.getInstance();
        } catch (IllegalArgumentException e) {
            Log.w(TAG, e);
            return null;
        }
    }

    /**
     * Builds a new client for each fetch on the shared pool; the proxy bypass, the 30-second
     * timeouts and the HTTP/1.1-only protocol list are set after configureClient, so they override
     * whatever it set for those options.
     */
    private OkHttpClient createClient() {

        okhttp3.OkHttpClient.Builder builder = new okhttp3.OkHttpClient.Builder().connectionPool(connectionPool);

        HttpClientUtils.configureClient(builder);

        if (shouldBypassProxy()) {
            builder.proxy(Proxy.NO_PROXY);
        }

        builder.readTimeout(30, TimeUnit.SECONDS).connectTimeout(30, TimeUnit.SECONDS);
        List<Protocol> protocols = new ArrayList<Protocol>();
        protocols.add(Protocol.HTTP_1_1);
        builder.protocols(protocols);
        return builder.build();
    }

    public static String getKeyUrl() {
        return keyUrl;
    }

    /**
     * Maps an upstream URL to the URL given to clients; this servlet calls it only on redirect
     * locations, with false and null.
     */
    public abstract String buildUrl(String url, boolean rewritePlaylist, Map<String, String> streams);

    /**
     * Called only for successful video responses with a positive Content-Length, keyed by the
     * trimmed request URL.
     */
    protected abstract void recordContentLength(String url, long contentLength);

    protected abstract String getOrigin();

    /**
     * When true, clients connect directly, ignoring any system proxy.
     */
    protected abstract boolean shouldBypassProxy();

    /**
     * Supplies the user agent for the first attempt and for states 1 and 4; null makes proxyUrl
     * send the default agent.
     */
    protected abstract String getUserAgent();

    protected abstract String getReferer();

    /**
     * Returns the stored map itself, or null when the URL was never cached.
     */
    protected final Map<String, String> getCachedHeaders(String url) {
        synchronized (headerCache) {
            if (headerCache.containsKey(url)) {
                return headerCache.get(url);
            }
        }
        return null;
    }

    /**
     * Returns null when no cookie manager is available.
     */
    public static String getCookie(String url) {
        CookieManager cookieManager = getCookieManager();

        if (cookieManager != null) {
            return cookieManager.getCookie(url);
        }
        return null;
    }
}
