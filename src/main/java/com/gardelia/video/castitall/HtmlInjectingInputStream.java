/*
 * Serves an HTTP response body to its reader and places the script from
 * EncryptionKeys.injectScript into HTML. The constructor connects at once, either reusing the
 * given OkHttp response or issuing a new GET with browser headers and cookies. For bodies with a
 * known length from 1 to 4,999,999 bytes, or HTML of unknown length, it reads the whole body into
 * memory and inserts the script after a <head> tag. Otherwise read() sniffs the first chunks for
 * markup and, at end of stream, hands out the script bytes before reporting -1. closeAll releases
 * the stream, the response body and the call.
 */
package com.gardelia.video.castitall;

import android.annotation.TargetApi;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;

import com.garvelin.android.utils.AppSupport;
import com.garvelin.android.utils.MediaUtils;
import com.garvelin.android.utils.PermissionUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

@TargetApi(21)
class HtmlInjectingInputStream extends InputStream {

    public final static boolean debugEnabled = PermissionUtils.isDebug();
    public static final String TAG = HtmlInjectingInputStream.class.getSimpleName();
    private OkHttpClient client;

    private Call call;

    private Response response;

    private Call originalCall = null;
    private Response originalResponse = null;


    private InputStream stream;

    private boolean htmlDetected;
    /**
     * Holds lower-cased text from the first reads for tag detection. It is set to null once HTML
     * is detected, so it is null exactly when htmlDetected is true.
     */
    private StringBuffer sniffBuffer = new StringBuffer();
    /**
     * True when the content type says HTML. It gates sniffing in read() and is cleared after a
     * head insertion so no further sniffing happens.
     */
    private boolean isHtml = false;
    private String url;
    private long bytesRead = 0;
    /**
     * Set once the script has been placed, either in the constructor or at end of stream, so the
     * script is never added twice.
     */
    private boolean injected = false;
    /**
     * Script bytes still to be handed out, with pendingPos as the next index; null when nothing is
     * pending.
     */
    private byte[] pendingInject = null;
    private int pendingPos = 0;
    private String charset = null;
    private boolean useReferer;
    private String userAgent;
    private String referer;


    /**
     * originalResponse must be non-null, because its Content-Length header is read after
     * connect(). The length comes from that response even when connect() issued a fresh request.
     */
    HtmlInjectingInputStream(String charset, String url, String referer,
                             boolean useReferer,
                             Map<String, String> extraRequestHeaders,
                             Response originalResponse, Call originalCall,
                             OkHttpClient httpClient,
                             String userAgent,
                             String referrer) throws IOException {
        this.charset = charset;
        this.url = url;
        this.useReferer = useReferer;
        this.originalResponse = originalResponse;
        this.originalCall = originalCall;
        this.client = httpClient;
        this.userAgent = userAgent;
        this.referer = referrer;
        connect();
        String contentLength = originalResponse.header("Content-Length");
        if (isHtml || !TextUtils.isEmpty(contentLength)) {
            long length = MediaUtils.parseContentLength(contentLength);
            // In the buffering case, a Content-Length of 12000 reads into a 12000-byte array. HTML
            // without a usable length reads in 32768-byte chunks while the output grows as needed.
            // A body of 6,000,000 bytes, or one of zero length, is left to stream.
            if (length < 5000000 && length > 0 || (isHtml && length < 0)) {
                boolean unknownLength = length < 0;
                int totalLenghtToRead = 32768;
                if (!unknownLength) {
                    totalLenghtToRead = (int) length;
                }
                byte[] buf = new byte[totalLenghtToRead];
                ByteArrayOutputStream baos = new ByteArrayOutputStream(totalLenghtToRead);
                int bytesRead2 = -1;
                try {
                    // Reads until end of stream. A failure closes everything and is then rethrown
                    // out of the constructor.
                    while ((bytesRead2 = stream.read(buf)) >= 0) {
                        baos.write(buf, 0, bytesRead2);
                    }
                } catch (Throwable t) {
                    closeAll();
                    throw t;
                }

                if (!unknownLength) {
                    // A size mismatch is only reported; the bytes actually received are still
                    // used.
                    if (baos.size() != (length)) {
                        AppSupport.logException(new Exception("Different read size  " + baos.size() + ":" + length + ":" + url));
                    }
                }

                byte[] byteArray = baos.toByteArray();
                InputStream stream = new ByteArrayInputStream(byteArray);
                // From here on, reads come from memory, since the network stream has been drained
                // to its end.
                this.stream = stream;

                String content = new String(byteArray, charset);
                //Let's check if there is a head
                String contentLC = content.toLowerCase();
                // The lower-cased copy only decides whether to insert. The case-insensitive
                // replaceAll then rewrites every bare <head> tag in lowercase with the script
                // right after it. Tags with attributes, such as <head lang=...>, are not matched.
                if (contentLC.contains("<head>")) {

                    content = content.replaceAll("(?i)<head>", "<head>" + EncryptionKeys.injectScript);
                    byte[] bytes = content.getBytes(charset);
                    stream = new ByteArrayInputStream(bytes);
                    this.stream = stream;
                    //Not even worried about reading the stream here since its done
                    isHtml = false;
                    // Clearing isHtml and setting injected stop read() from sniffing and from
                    // appending the script again at end of stream.
                    injected = true;
                }

            }
        }
    }


    /**
     * Marks the stream as HTML when the content type contains text/html or application/xhtml+xml,
     * so values such as text/html; charset=utf-8 also match. A null type leaves the flag
     * unchanged.
     */
    private void updateHtmlFlag() {
        //Update the html flag
        String type = WebResourceHelper.getContentType(response);
        if (type != null) {
            String typeLC = type.toLowerCase();
            if (typeLC != null) {
                isHtml = typeLC.contains("text/html") || typeLC.contains(
                        "application/xhtml+xml");
            }
        }
    }

    private void sniffHtml(boolean showError) {
        if (sniffBuffer != null) {
            String sniffBufferData = sniffBuffer.toString();
            detectHtml(showError, sniffBufferData.toLowerCase().trim());

        }
    }

    /**
     * The strict pass, used while reading, accepts only doctype, head, html or body tags. The
     * loose pass at end of stream also accepts a div or script tag, but only if the text has no "
     * ng-", no backslash-escaped quote, and does not start with {". Empty input changes nothing.
     */
    private void detectHtml(boolean showError, String sniffedData) {
        if (!TextUtils.isEmpty(sniffedData)) {
            boolean detectedDoctype = sniffedData.indexOf("<!doctype", 0) >= 0;
            boolean detectedHead = sniffedData.indexOf("<head", 0) >= 0;
            boolean detectedHtml = sniffedData.indexOf("<html", 0) >= 0;
            boolean detectedBody = sniffedData.indexOf("<body", 0) >= 0;
            if (!showError) {
                htmlDetected = detectedDoctype || detectedHead || detectedHtml
                        || detectedBody;
            } else {
                boolean detectedDiv = sniffedData.indexOf("<div", 0) >= 0;
                boolean detectedScript = sniffedData.indexOf("<script", 0) >= 0;
                //Check if this contains an encoded script tag or a json object
                boolean detectedEncodedScript = sniffedData.indexOf("\\\"") < 0;
                boolean detectedJsonObject = sniffedData.startsWith("{\"");
                boolean detectedANgular = sniffedData.indexOf(" ng-") >= 0;
                htmlDetected = detectedDoctype || detectedHead || detectedHtml
                        || detectedBody || ((detectedDiv || detectedScript) && !detectedANgular && detectedEncodedScript && !detectedJsonObject);
            }
        }
        if (htmlDetected) {
            sniffBuffer = null;
        }
    }

    /**
     * Each resource is closed in its own try, so a failure on one still lets the others be
     * released. Errors are logged only when debugEnabled is set.
     */
    private void closeAll() {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (Throwable t) {
            if (debugEnabled) {
                Log.w(TAG, "Unexpected exception closing stream for " + url, t);
            }
        }
        try {
            if (response != null) {
                response.body().close();
            }
        } catch (Throwable t) {
            if (debugEnabled) {
                Log.w(TAG, "Unexpected exception closing stream for " + url, t);
            }
        }
        try {
            if (call != null) {
                call.cancel();
            }
        } catch (Throwable t) {
            if (debugEnabled) {
                Log.w(TAG, "Unexpected exception consuming entity for " + url, t);
            }
        }
    }

    private void connect() throws IOException {
        try {
            // Runs only while there is no stream yet, which is always the case when the
            // constructor calls it.
            if (stream == null || originalResponse == null) {

                // With USE_COOKIE_MANAGER on, the caller's response and call are adopted as they
                // are. Otherwise that response's body is closed and the page is fetched again.
                if (BrowserWebClient.USE_COOKIE_MANAGER && originalResponse != null) {
                    response = originalResponse;
                    call = originalCall;
                } else {
                    if (originalResponse != null) {
                        try {
                            originalResponse.body().close();
                        } catch (Throwable ee) {
                            if (debugEnabled) {
                                if (debugEnabled) {
                                    Log.w(TAG, "Error trying to close existing response", ee);
                                }
                            }
                        }
                    }

                    OkHttpClient httpClient = client;
                    Request.Builder requestBuilder = new Request.Builder()
                            .url(url)
                            .get();
                    WebAuthHelper.addBrowserHeaders(requestBuilder, userAgent, useReferer ? referer : null);

                    // Setting Accept-Encoding by hand stops OkHttp from decompressing
                    // transparently, which is why a gzip Content-Encoding is unwrapped below.
                    requestBuilder.header("Accept-Encoding", "gzip");
                    CookieManager cookieManager = CookieManager.getInstance();
                    // Cookies come from the platform CookieManager for the requested URL. Cookies
                    // set by the response are stored under the final URL after redirects, falling
                    // back to the requested URL.
                    String cookie = cookieManager.getCookie(url);
                    if (!TextUtils.isEmpty(cookie)) {
                        requestBuilder.header("Cookie", cookie);
                    }
                    call = httpClient.newCall(requestBuilder.build());
                    response = call.execute();
                    String redirectedUrl = url;
                    try {
                        redirectedUrl = response.request().url().toString();
                    } catch (Throwable ex) {

                        if (debugEnabled) {
                            Log.w(TAG, "Error getting current url ", ex);
                        }
                        AppSupport.logException(ex);
                    }

                    try {
                        // Store any cookies set by the response
                        WebResourceHelper.storeCookies(redirectedUrl, response);
                    } catch (Throwable t) {
                        // No biggie. Just continue.
                        if (debugEnabled) {
                            Log.w(TAG, "Exception getting cookies for " + url, t);
                        }
                    }
                }
                //Update the html flag
                if (!isHtml) {
                    // An isHtml value that is already true is kept, so a reconnect cannot turn it
                    // off.
                    updateHtmlFlag();
                }
                InputStream responseStream = response.body().byteStream();
                String contentEncoding = response.header("Content-Encoding");
                // If the connection is using gzip then assume on the fly decompression is required.
                if (contentEncoding != null && contentEncoding.toLowerCase().indexOf("gzip") >= 0) {
                    this.stream = new GZIPInputStream(responseStream);
                } else {
                    this.stream = responseStream;
                }
            }
        } catch (Throwable t) {
            if (debugEnabled) {
                Log.w(TAG, "Unexpected exception creating connection to " + url, t);
            }
            throw t;
        }
    }


    @Override
    public void close() {
        if (debugEnabled) {
            String closeMessage = "Wrote " + bytesRead + " for " + url;
        }
        closeAll();
    }


    /**
     * The single-byte read goes through the bulk path so that sniffing and injection still apply.
     * It masks the byte to 0..255 so that 0xFF is not mistaken for -1.
     */
    @Override
    public int read() {
        byte[] b = new byte[1];
        int result = read(b, 0, 1);
        if (result < 0) {
            return result;
        } else {
            return b[0] & 0xFF;
        }
    }


    @Override
    public int read(byte[] buffer, int offset, int length) {
        // Any throwable, including a failed reconnect, is logged and turned into -1, so callers
        // see an ordinary end of stream.
        try {
            if (stream == null) {
                connect();
            }
            if (stream != null) {
                // Pending script bytes are served before the network stream is touched again.
                if (pendingInject != null) {
                    int n = readPending(buffer, offset, length);
                    bytesRead += n;
                    return n;
                }
                int read = stream.read(buffer, offset, length);
                if (isHtml && !htmlDetected && read > 0) {
                    String str = new String(buffer, offset, read, charset);
                    // Appending stops once the buffer reaches 2000 characters, but the chunk that
                    // crosses the limit is added whole. For example, 1990 characters plus an
                    // 8192-character chunk gives 10182.
                    if (sniffBuffer.length() < 2000) {
                        sniffBuffer.append(str.toLowerCase());
                        sniffHtml(false);
                    }
                }

                // At end of stream a final, looser sniff runs. If it finds HTML, the script bytes
                // are returned in place of -1, and the call after the last of them returns -1. If
                // the caller's buffer is smaller than the script, the rest follows on later calls.
                if (read < 0 && !injected) {
                    sniffHtml(true);
                    if (htmlDetected) {
                        //Add the browser injected code
                        injected = true;
                        String toInject = EncryptionKeys.injectScript;
                        pendingInject = toInject.getBytes(charset);
                        pendingPos = 0;
                        read = readPending(buffer, offset, length);
                    }
                }
                bytesRead += read;

                return read;
            }
        } catch (Throwable t) {
            if (debugEnabled) {
                Log.w(TAG, "Unexpected exception reading stream for " + url, t);
            }
        }
        return -1;
    }

    /**
     * Copies up to length bytes starting at pendingPos. For example, a 5000-byte script read 2048
     * bytes at a time gives 2048, 2048 and 904. After that pendingInject is null, and the next
     * read returns -1 from the finished stream.
     */
    private int readPending(byte[] buffer, int offset, int length) {
        int n = Math.min(length, pendingInject.length - pendingPos);
        System.arraycopy(pendingInject, pendingPos, buffer, offset, n);
        pendingPos += n;
        if (pendingPos >= pendingInject.length) {
            pendingInject = null;
        }
        return n;
    }
}
