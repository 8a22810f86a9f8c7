/*
 * Answers requests under /m3u8/ by taking the third path segment as a part name, looking up its
 * URL in UrlCache and redirecting the client there. service handles methods itself: GET and
 * forwarded or included requests go ahead, HEAD and OPTIONS go ahead flagged as head requests, and
 * other methods get ContentServer.sendUnsupported. Unknown parts, short paths and redirect
 * failures are logged and answered through ContentServer.sendErrorWithCors with 503. Static
 * helpers build rewritten URLs that point back at this prefix, read and write cookies in the
 * WebView CookieManager, and format Date and cache headers.
 */
package com.connectsdk.service;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;

import com.garvelin.android.utils.AppSupport;
import com.garvelin.android.utils.PermissionUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import unnamed.ContentServer;
import unnamed.Response;
import unnamed.StreamServer;
import unnamed.UrlCache;
import unnamed.UrlRewriter;

public class M3U8Servlet extends HttpServlet {

    /**
     * This is the second path segment that service compares against to mark a request as HLS.
     */
    protected static final String HLS_PATH = "hls";
    public static final String M3U8_SERVLET_PREFIX = "/m3u8/";

    private static final String TAG = M3U8Servlet.class.getName();


    public static void addCookie(String url, String cookie) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setCookie(url, cookie);
    }

    /**
     * The Date header is written in GMT HTTP-date form through getTime, and no-cache tells clients
     * not to reuse the response.
     */
    protected static void addDateAndCacheHeaders(Date date, Response response) {
        response.addHeader("Date", getTime(date));
        response.addHeader("Cache-control", "no-cache");
    }

    /**
     * Both overloads add Accept-Ranges: bytes, which advertises byte-range support on every
     * response they build.
     */
    private static Response createResponse(Response.Status status, String mimeType, InputStream stream) {
        Response res = new Response(status, mimeType, stream);
        res.addHeader("Accept-Ranges", "bytes");
        return res;
    }

    private static Response createResponse(Response.Status status, String mimeType, String message) {
        Response res = new Response(status, mimeType, message);
        res.addHeader("Accept-Ranges", "bytes");
        return res;
    }

    public static String generatePathForURL(String url, boolean currentlyPlaying, String partsDir) {
        // The base is the server URL, the /m3u8/ prefix, partsDir and a slash. For example,
        // partsDir "hls" gives .../m3u8/hls/, whose second path segment service later compares
        // with HLS_PATH.
        return UrlRewriter.buildUrl(url, getServerPlusPrefix() + partsDir + "/", true, currentlyPlaying, null);
    }

    public static String getCookie(String url) {
        CookieManager cookieManager = CookieManager.getInstance();
        return cookieManager.getCookie(url);
    }

    private static Response getForbiddenResponse() {
        return createResponse(Response.Status.FORBIDDEN, "text/plain", "FORBIDDEN: Reading file failed.");
    }

    /**
     * The round trip through Calendar gives the same instant as the file's last-modified time.
     */
    private static Date getLastModifiedDate(File file) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(file.lastModified()));
        return cal.getTime();
    }

    public static String getServerPlusPrefix() {
        return StreamServer.awaitServerUrl() + M3U8_SERVLET_PREFIX;
    }

    protected static String getTime(Date date) {
        // A new formatter on each call keeps one SimpleDateFormat, which is not thread-safe, from
        // being shared across request threads. The US locale keeps day and month names in English.
        final SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

        return dateFormat.format(date);
    }

    private void serverURL(final HttpServletRequest req, HttpServletResponse resp, boolean headRequest, String url, boolean isHls) throws IOException {
        // Answers with a redirect to the cached URL, so the client fetches the content from there
        // directly.
        resp.sendRedirect(url);
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) {
    }

    @Override
    protected void doHead(HttpServletRequest req, HttpServletResponse resp) {
    }

    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) {
    }

    @Override
    public void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        if (PermissionUtils.isLoggingEnabled()) {
            Enumeration<String> headerNames = req.getHeaderNames();
            while (headerNames.hasMoreElements()) {
                String headerName = headerNames.nextElement();
                String header = "Header " + headerName + ":" + req.getHeader(headerName);
            }
        }
        boolean headRequest = false;
        // Forwarded or included requests are treated like GET whatever their method. HEAD and
        // OPTIONS only set the head flag, and any other method is rejected before any lookup.
        if (req.getMethod().equalsIgnoreCase("get")
                || req.getAttribute("javax.servlet.forward.request_uri") != null || req.getAttribute("javax.servlet.include.request_uri") != null) {
            //HTTP get request
        } else if (req.getMethod().equalsIgnoreCase("head") || req.getMethod().equalsIgnoreCase("options")) {
            headRequest = true;
        } else {
            ContentServer.sendUnsupported(resp, req.getMethod());
            return;
        }
        String requestedURL = req.getRequestURL().toString();
        // A subtitle request is only reported here and is then handled like any other part.
        if (requestedURL.toLowerCase().contains(".srt")) {
            AppSupport.logException(new Exception("Got srt request " + requestedURL));
        }
        // For a request to <server>/m3u8/hls/abc the segments are [m3u8, hls, abc], so partName is
        // abc and isHls is true.
        final List<String> pathSegments = Uri.parse(requestedURL).getPathSegments();
        if (pathSegments.size() > 2) {
            String partName = pathSegments.get(2);
            // A null or empty lookup result falls through to the logged 503 below.
            String url = UrlCache.getUrl(partName);
            if (!TextUtils.isEmpty(url)) {
                try {
                    //"/m3u8/path/file.ext" we are interested in path
                    boolean isHls = HLS_PATH.equals(pathSegments.get(1));
                    serverURL(req, resp, headRequest, url, isHls);
                } catch (IOException r) {
                    Log.w(TAG, "Unable to get read file " + url, r);
                    ContentServer.sendErrorWithCors(resp, HttpURLConnection.HTTP_UNAVAILABLE);
                }
                // Returning here keeps a handled request from also getting the fallback 503 at the
                // end.
                return;
            }
            AppSupport.logException(new Throwable("Got no url for " + requestedURL + " for part " + partName + " from " + req.getHeader("User-Agent")));
        } else {
            AppSupport.logException(new Throwable("Got invalid request " + requestedURL + " from " + req.getHeader("User-Agent")));
        }
        // Reached when the path has fewer than three segments or the part has no cached URL.
        ContentServer.sendErrorWithCors(resp, HttpURLConnection.HTTP_UNAVAILABLE);
    }
}
