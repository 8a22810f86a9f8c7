/*
 * Streams an HTTP response body and, when the text turns out to be HTML, appends the bytes of
 * EncryptionKeys.injectScript after the body ends. Nothing happens at construction; the first
 * read() calls connect(). connect() adopts the given OkHttp response or fetches the URL again with
 * browser headers and cookies, sets isHtml from the content type and unwraps gzip. Each read
 * copies data through to the caller and sniffs the first chunks of HTML-typed content for markup.
 * At end of stream it runs a looser check before serving the script in pieces. closeAll releases
 * the stream, the response body and the call.
 */
package com.gardelia.video.castitall;

import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;

import com.garvelin.android.utils.AppSupport;
import com.garvelin.android.utils.PermissionUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

class HtmlSniffingInputStream extends InputStream {

    public final static boolean debugEnabled = PermissionUtils.isDebug();
    public static final String TAG = HtmlSniffingInputStream.class.getSimpleName();
    private OkHttpClient client;

    private Call call;

    private Response response;

    private Call originalCall = null;
    private Response originalResponse = null;


    private InputStream stream;

    private boolean htmlDetected;
    /**
     * Lower-cased start of the body, filled only while isHtml is true and nothing has been
     * detected. It is null after detection, which makes later sniffHtml calls do nothing.
     */
    private StringBuffer sniffBuffer = new StringBuffer();
    private boolean isHtml = false;
    private String url;
    private long bytesRead = 0;
    private boolean injected = false;
    /**
     * The encoded script and the next index to serve. Once injectPos reaches the array length,
     * further end-of-stream reads return -1.
     */
    private byte[] injectBytes = null;
    private int injectPos = 0;
    private String charset = null;
    private boolean useReferer;
    private String userAgent;
    private String referer;


    /**
     * Only stores its arguments, so no network work or failure happens until the first read.
     */
    HtmlSniffingInputStream(String charset, String url, String referer,
                            boolean useReferer,
                            Map<String, String> extraRequestHeaders,
                            Response originalResponse, Call originalCall,
                            OkHttpClient httpClient,
                            String userAgent,
                            String referrer) {
        this.charset = charset;
        this.url = url;
        this.useReferer = useReferer;
        this.originalResponse = originalResponse;
        this.originalCall = originalCall;
        this.client = httpClient;
        this.userAgent = userAgent;
        this.referer = referrer;
    }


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

    /**
     * The strict pass (showError false) looks for doctype, head, html or body tags. The loose pass
     * also accepts div or script tags when there is no " ng-", no backslash-escaped quote and no
     * leading {". An empty buffer detects nothing.
     */
    private void sniffHtml(boolean showError) {
        if (sniffBuffer != null) {
            String sniffBufferData = sniffBuffer.toString();
            String sniffedData = sniffBufferData.toLowerCase().trim();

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
            // Once set, htmlDetected stays true, because the buffer is dropped and this method
            // then does nothing.
            if (htmlDetected) {
                sniffBuffer = null;
            }
        }
    }

    private void connect() throws IOException {
        try {

            // Adopts the caller's response and call when USE_COOKIE_MANAGER is on and a response
            // was given. Otherwise it closes that response's body and fetches the URL again.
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

                // Asking for gzip explicitly means OkHttp hands back the compressed body, so the
                // Content-Encoding check below wraps it in a GZIPInputStream.
                requestBuilder.header("Accept-Encoding", "gzip");
                CookieManager cookieManager = CookieManager.getInstance();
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
            String type = WebResourceHelper.getContentType(response);
            // isHtml is overwritten on each connect and stays false when the content type is
            // missing. The sniff buffer then stays empty, so the end-of-stream check finds
            // nothing.
            if (type != null) {
                String typeLC = type.toLowerCase();
                if (typeLC != null) {
                    isHtml = typeLC.contains("text/html") || typeLC.contains(
                            "application/xhtml+xml");
                }
            }
            InputStream responseStream = response.body().byteStream();
            String contentEncoding = response.header("Content-Encoding");
            // If the connection is using gzip then assume on the fly decompression is required.
            if (contentEncoding != null && contentEncoding.toLowerCase().indexOf("gzip") >= 0) {
                this.stream = new GZIPInputStream(responseStream);
            } else {
                this.stream = responseStream;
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
     * Routes through the bulk read and masks the byte to 0..255 so that 0xFF is not mistaken for
     * -1.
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
        // Connects lazily on the first call. Any throwable from connecting or reading is logged
        // and reported to the caller as -1.
        try {
            if (stream == null) {
                connect();
            }
            if (stream != null) {
                int read = stream.read(buffer, offset, length);
                if (isHtml && !htmlDetected && read > 0) {
                    String str = new String(buffer, offset, read, charset);
                    // Appending stops after 2000 characters, though the chunk that crosses the
                    // limit is added whole.
                    if (sniffBuffer.length() < 2000) {
                        sniffBuffer.append(str.toLowerCase());
                        sniffHtml(false);
                    }
                }

                // The loose check runs on every end-of-stream read. For HTML, a 3000-byte script
                // read 1024 bytes at a time yields 1024, 1024 and 952, and then -1 once injectPos
                // has reached the end.
                if (read < 0) {
                    sniffHtml(true);
                    if (htmlDetected) {
                        //Add the browser injected code
                        if (!injected) {
                            // The injected flag ensures the script is encoded only once; later
                            // calls only advance injectPos.
                            injected = true;
                            String toInject = EncryptionKeys.injectScript;
                            injectBytes = toInject.getBytes(charset);
                        }
                        // The script's encoded bytes are handed out over as many reads as the
                        // caller's buffer size requires.
                        if (injectBytes != null && injectPos < injectBytes.length) {
                            int n = Math.min(length, injectBytes.length - injectPos);
                            System.arraycopy(injectBytes, injectPos, buffer, offset, n);
                            injectPos += n;
                            read = n;
                        }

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
}
