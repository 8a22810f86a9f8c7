/*
 * Rewrites an HLS playlist so the addresses it references point through a local proxy.
 * rewritePlaylist reads the playlist line by line and resolves relative addresses against the
 * playlist's own URL. It turns each address into a proxy address with ProxyServlet.buildUrl and
 * returns the rebuilt text as a UTF-8 stream. Addresses from URI attributes are also remembered in
 * the shared segmentUrls set for isKnownSegment. The single map passed to every buildUrl call in a
 * run is handed to UrlCache.putUrls at the end.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Log;

import com.garvelin.android.utils.PermissionUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PlaylistRewriter
{
    private static final String TAG;
    /**
     * Shared by all calls and only ever added to; a set, so isKnownSegment matches without a scan.
     */
    private static Set<String> segmentUrls;
    
    static {
        TAG = "q50";
        PlaylistRewriter.segmentUrls = new HashSet<>();
    }
    
    public static InputStream rewritePlaylist(final ProxyServlet proxyServlet, final Reader reader, final String playlistUrl, final String forwardedFor) throws IOException {
        final BufferedReader bufferedReader = new BufferedReader(reader);
        String protocol = null;
        String authority = null;
        String parent = null;
        String basePath;
        try {
            final URL url = new URL(playlistUrl);
            protocol = url.getProtocol();
            final int port = url.getPort() >= 0 ? url.getPort() : url.getDefaultPort();
            authority = url.getProtocol() + "://" + url.getHost() + ":" + port;
            basePath = url.getPath();
            // Reduce a file path to its directory so relative entries resolve against it
            if (!TextUtils.isEmpty(basePath) && !basePath.endsWith("/")) {
                parent = new File(basePath).getParent();
                basePath = parent.endsWith("/") ? parent : parent + "/";
            }
        }
        catch (Throwable t) {
            Log.w(PlaylistRewriter.TAG, "Unable to parse " + playlistUrl, t);
            // If parsing fails, authority can stay null, and relative entry lines are then copied
            // unchanged further down.
            basePath = parent;
        }
        final StringBuffer sb = new StringBuffer();
        final HashMap<String, String> map = new HashMap<>();
        while (true) {
            String line = bufferedReader.readLine();
            if (line == null) {
                break;
            }
            // Whitespace-only lines collapse to a bare newline.
            if (TextUtils.isEmpty(line.trim())) {
                appendNewline(sb);
                continue;
            }
            if (line.startsWith("#")) {
                if (line.toLowerCase().contains("codecs")) {
                    // The digits after avc1.66. and avc1.77. become 30, two exact CODECS fragments
                    // are removed and mp4a.40.34 is replaced. These replacements are
                    // case-sensitive, although the check above is not.
                    line = line.replaceAll("CODECS=\"avc1.66.([0-9]*)", "CODECS=\"avc1.66.30").replaceAll("CODECS=\"avc1.77.([0-9]*)", "CODECS=\"avc1.77.30").replace(",CODECS=\"mp4a.40.2,avc1.64002A\"", "").replace(",CODECS=\"avc1.640032,mp4a.40.2\"", "").replace("mp4a.40.34", "mp4a.6B");
                }
                if (line.contains("URI=\"")) {
                    // Takes the value after URI=" up to the first comma, then up to its last
                    // quote. For example, URI="a/seg.m3u8",NAME="x" yields a/seg.m3u8.
                    String uri = line.substring(line.indexOf("URI=\"") + 5);
                    if (uri.contains(",")) {
                        uri = uri.substring(0, uri.indexOf(","));
                    }
                    final int lastIndex = uri.lastIndexOf("\"");
                    if (lastIndex >= 0) {
                        uri = uri.substring(0, lastIndex);
                    }
                    final String absoluteUri;
                    if (!uri.toLowerCase().startsWith("http")) {
                        if (uri.startsWith("//")) {
                            absoluteUri = protocol + ":" + uri;
                        }
                        else if (uri.startsWith("/")) {
                            absoluteUri = authority + uri;
                        }
                        else {
                            absoluteUri = authority + basePath + uri;
                        }
                    }
                    else {
                        absoluteUri = uri;
                    }
                    // Only URI attribute values are recorded; plain address lines and key-tag
                    // values are not, so isKnownSegment matches only these.
                    PlaylistRewriter.segmentUrls.add(absoluteUri);
                    // String.replace swaps every occurrence of the raw value in the line for the
                    // proxy address.
                    line = line.replace(uri, proxyUrl(proxyServlet, absoluteUri, forwardedFor, map));
                }
                // The remainder of this key tag is treated as a single address, resolved and
                // proxied the same way.
                if (line.startsWith("#UPLYNK-KEY:")) {
                    final String key = line.substring(line.indexOf("#UPLYNK-KEY:") + 12);
                    final String keyUrl;
                    if (!key.toLowerCase().startsWith("http")) {
                        if (key.startsWith("//")) {
                            keyUrl = protocol + ":" + key;
                        }
                        else if (key.startsWith("/")) {
                            keyUrl = authority + key;
                        }
                        else {
                            keyUrl = authority + basePath + key;
                        }
                    }
                    else {
                        keyUrl = key;
                    }
                    line = line.replace(key, proxyUrl(proxyServlet, keyUrl, forwardedFor, map));
                }
                appendLine(line, sb);
                appendNewline(sb);
            }
            else if (line.startsWith("http")) {
                appendLine(proxyUrl(proxyServlet, line, forwardedFor, map), sb);
                appendNewline(sb);
            }
            else if (line.startsWith("//")) {
                appendLine(proxyUrl(proxyServlet, protocol + ":" + line, forwardedFor, map), sb);
                appendNewline(sb);
            }
            else if (authority != null) {
                if (line.startsWith("/")) {
                    appendLine(proxyUrl(proxyServlet, authority + line, forwardedFor, map), sb);
                }
                else {
                    appendLine(proxyUrl(proxyServlet, authority + basePath + line, forwardedFor, map), sb);
                }
                appendNewline(sb);
            }
            else {
                appendLine(line, sb);
                appendNewline(sb);
            }
        }
        // Called once, after every line has been processed.
        UrlCache.putUrls(map);
        final String result = sb.toString();
        if (PermissionUtils.isLoggingEnabled()) {
            final String message = "Returning m3u8 " + result;
        }
        return new ByteArrayInputStream(result.getBytes("UTF-8"));
    }
    
    private static String proxyUrl(final ProxyServlet proxyServlet, final String url, final String forwardedFor, final Map<String, String> map) {
        // A non-empty forwardedFor is appended after a '|' as X-Forwarded-For= followed by the
        // value, before buildUrl sees the address.
        return proxyServlet.buildUrl(url + (TextUtils.isEmpty(forwardedFor) ? "" : "|X-Forwarded-For=" + forwardedFor), true, map);
    }
    
    /**
     * Every piece written, including each newline, passes through here and is logged when logging
     * is enabled.
     */
    public static void appendLine(final String line, final StringBuffer sb) {
        if (PermissionUtils.isLoggingEnabled()) {
            Log.w(PlaylistRewriter.TAG, "Line: " + line);
        }
        sb.append(line);
    }
    
    public static void appendNewline(final StringBuffer sb) {
        appendLine("\n", sb);
    }
    
    /**
     * Exact string match, so the same address written differently, for example with another case
     * or without the port, is not found.
     */
    public static boolean isKnownSegment(final String url) {
        return PlaylistRewriter.segmentUrls.contains(url);
    }
}
