/*
 * Serves a cached stream address to a client as an MPEG transport stream. service sorts requests
 * by method (GET, forwarded or included requests get content, HEAD and OPTIONS get headers only,
 * anything else is rejected), takes the second path segment as a key and looks up the real address
 * in UrlCache. serveUrl then sets DLNA, CORS and content-type headers and, for content requests,
 * has HlsPlaylistParser.writeTsStream write the stream, after which it keeps the connection open.
 * buildStreamTsUrl and isServerUrl both build on getServerPlusPrefix. StreamServer's reference
 * count is raised for each request and lowered in a finally block.
 */
package unnamed;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.garvelin.android.utils.AppSupport;
import com.garvelin.android.utils.HttpClientUtils;
import com.garvelin.android.utils.PermissionUtils;
import com.garvelin.android.utils.StringUtils;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import okhttp3.ConnectionPool;

public class HlsServlet extends HttpServlet {

	private final static String logTag  = HlsServlet.class.getName();

    /**
     * OkHttp pool that keeps at most 10 idle connections, evicting each after 60 * 1000 ms, that
     * is 60 seconds.
     */
    private static final ConnectionPool connectionPool = new ConnectionPool(
            10,
            60 * 1000L,
            TimeUnit.MILLISECONDS
    );

    /**
     * Builds the per-stream address; when l.live is true it appends "?l=true", which service
     * later reads back as the "l" request parameter.
     */
    public static String buildStreamTsUrl(final String dataParameter, final HlsPlaylistParser.HlsAnalysis l) {
		StringBuilder s = new StringBuilder(UrlRewriter.buildUrl(dataParameter, getServerPlusPrefix(), false, false, null));
		// When l is null or not live, nothing is appended, so service finds no "l" parameter and
		// streams with live set to false.
		s.append("stream.ts").append(l != null && l.live ? "?l=" + l.live : "");
		new StringBuilder().append("Generating ts address for m3u8 with l ").append(l).append(PermissionUtils.isDebugEnabled() ? " : " + s.toString() : "").toString();
		return s.toString();
	}

	/**
	 * Log prefix built from the thread name, which service sets per request, so lines from
	 * concurrent requests can be told apart.
	 */
	private String getThreadLabel() {
		return Thread.currentThread().getName() + " HLSParser ";
	}
	
	@Override
    public String getServletInfo() {
        return "Copyright Example Studio LLC";
    }
    
    @Override
    public void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
        // Gives the thread a name such as five random alphanumerics, a dash and "GET", which
        // getThreadLabel then puts in front of every log line.
        Thread.currentThread().setName(StringUtils.randomAlphanumeric(5) + "-" + request.getMethod());
		// Raised before any early return; the finally block lowers it on every path, including the
		// rejected-method and invalid-key returns.
		StreamServer.incrementRefCount();
        try {

			if (PermissionUtils.isDebugEnabled()) {
				for (Enumeration<String> e = request.getHeaderNames(); e.hasMoreElements();) {
					String headerName = e.nextElement();
					logDebug("Header " + headerName + ":" + request.getHeader(headerName));
				}
			}
			boolean isHead;
			// Forwarded or included requests get content whatever their method, so this check
			// comes before the HEAD/OPTIONS check.
			if (request.getMethod().equalsIgnoreCase("get")
					|| request.getAttribute("javax.servlet.forward.request_uri") != null
							|| request.getAttribute("javax.servlet.include.request_uri") != null) {
				isHead = false;
			} else if (request.getMethod().equalsIgnoreCase("head")
					|| request.getMethod().equalsIgnoreCase("options")) {
				// Head does not deliver any content
				isHead = true;
			} else {
				// The finally block still lowers the reference count after this return.
				ContentServer.sendUnsupported(response, request.getMethod());
				return;
			}
			String requestURL = request.getRequestURL().toString();
			// Subtitle requests are only reported; they go on to be served like any other key.
			if (requestURL.toLowerCase().contains(".srt")) {
				AppSupport.logException(new Exception("Got srt request " + requestURL));
			}
			String key;
			// For a path such as /m3u8tots/abc/stream.ts the segments are [m3u8tots, abc,
			// stream.ts], so the key is "abc".
			List<String> l = Uri.parse(requestURL).getPathSegments();
			if (l.size() > 1) {
				key = l.get(1);
			} else {
				Log.w(logTag, "URL invalid");
				AppSupport.logException(
						new Throwable("Got invalid request " + requestURL + " from " + request.getHeader("User-Agent")));
				ContentServer.sendErrorWithCors(response, HttpServletResponse.SC_SERVICE_UNAVAILABLE);
				return;
			}
			// A key that UrlCache does not know, or that maps to an empty address, is answered
			// with 503, just like a path that is too short.
			String url = UrlCache.getUrl(key);
			if (TextUtils.isEmpty(url)) {
				Log.w(logTag, "URL invalid");
				AppSupport.logException(new Throwable("Got no url for " + requestURL + " for part " + key
						+ " from " + request.getHeader("User-Agent")));
				ContentServer.sendErrorWithCors(response, HttpServletResponse.SC_SERVICE_UNAVAILABLE);
				return;
			}
			try {
				// An IOException that leaves serveUrl, for example from its own error reply, is
				// logged here and answered with 503.
				serveUrl(request, response, isHead, url, null, 0);
			} catch (IOException e) {
				logError(e, "Unable to get read file " + url);
				ContentServer.sendErrorWithCors(response, HttpServletResponse.SC_SERVICE_UNAVAILABLE);
			}
		} finally {
			StreamServer.decrementRefCount();
		}
    }

	private void serveUrl(HttpServletRequest request, HttpServletResponse response,
                          boolean onlyGetHeaders, String dataParameter, String filePath, int contentLength)
            throws IOException {
			if (PermissionUtils.isDebugEnabled()) {
				logDebug("Serving url " + dataParameter);
			} else {
				logDebug("Serving m3u8 to ts");
			}
			try {
				// Parsing is only a check: if the address is not a valid URI, it is re-encoded
				// with HttpClientUtils.encodeUrl and the encoded form is used from then on.
				new URI(dataParameter);
			} catch (URISyntaxException e) {
				logWarning("Illegal url " + dataParameter);
                AppSupport.logMessage("Illegal url, reencoding " + dataParameter);
                dataParameter = HttpClientUtils.encodeUrl(dataParameter);
                AppSupport.logMessage("Illegal url, reencoded " + dataParameter);
			}
			try {
				String userAgent = request.getHeader("User-Agent");
				boolean dontDoContinuousWhile = false;
				if (!TextUtils.isEmpty(userAgent)) {
					userAgent = userAgent.trim();
					// Exact, case-sensitive match after trimming; only this agent skips the
					// keep-alive loop below.
					dontDoContinuousWhile = "wvc_download_UA".equals(userAgent);
				}
				ContentServer.addDlnaHeaders(request, response);
				ContentServer.setCorsHeaders(response);
				// Set for HEAD and OPTIONS too, so header-only replies describe the same content
				// type as GET.
				response.setHeader("Content-Type", "video/mpeg");
                // Uses the header-only decision made by the method check in service.
                if (onlyGetHeaders) {
                    // Commits the headers with no body.
                    response.flushBuffer();
                } else {
                    // Read from the query that buildStreamTsUrl appends; missing or empty means
                    // "false", and Boolean.parseBoolean gives true only for "true" in any case.
                    String l = request.getParameter("l");
                    if (TextUtils.isEmpty(l)) {
                        l = "false";
                    }

                    Map<String, String> headers = new HashMap<>();
                    HlsPlaylistParser.writeTsStream(response, dataParameter, headers, null,
                            Boolean.parseBoolean(l));
                    logDebug("Done serving list");
                    // Keep the connection open by writing a byte each second, unless the client is the download agent
                    while (!dontDoContinuousWhile) {
                        response.getOutputStream().write(0);
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            AppSupport.logException(e);
                            logError(e, "Error sleeping");
                            // Restores the interrupt flag that catching InterruptedException
                            // cleared, so callers further up still see it.
                            Thread.currentThread().interrupt();
                            break;
                        }
                    }
                }
			} catch (IOException e) {
                logError(e, "error sending url " + dataParameter);
                ContentServer.sendErrorWithCors(response, 500);
			} catch (Throwable e) {
                logError(e, "error sending url " + dataParameter);
                ContentServer.sendErrorWithCors(response, 500);
                AppSupport.logException(e);
            }
    }

    /**
     * service is overridden and does not call the superclass, so HttpServlet's dispatch to this
     * method and to doHead and doPost does not run from it.
     */
    @Override
    protected void doGet(HttpServletRequest request,
            HttpServletResponse response) {
        // We should not be getting the doGet method
    }
    
    @Override
    protected void doHead(HttpServletRequest request,
            HttpServletResponse response){
        // We should not be getting the doHead method
    }
    
    @Override
    protected void doPost(HttpServletRequest request,
            HttpServletResponse response) {
        // We should not be getting the doPost method
    }

    private void logWarning(final String s) {
    	Log.w(logTag, getThreadLabel() + s);
    }

    /**
     * Tells whether an address already points at this servlet; null gives false.
     */
    public static boolean isServerUrl(String dataParameter) {
		return dataParameter != null && dataParameter.startsWith(getServerPlusPrefix());
	}

    /**
     * Shared by buildStreamTsUrl and isServerUrl, so the addresses they build and the addresses
     * they recognise use the same prefix.
     */
    public static String getServerPlusPrefix() {
		return StreamServer.awaitServerUrl() + "/m3u8tots/";
	}


	private void logError(Throwable e, final String s) {
    	Log.w(logTag, getThreadLabel() + s, e);
    }

    public void logDebug(String message) {
    	String line = getThreadLabel() + message;
    }
}
