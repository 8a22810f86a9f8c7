/*
 * Static helpers that stream an InputStream into a servlet response. parseRange turns a Range
 * header into a ByteRange. serveContent then uses that range with the caller's lengths to pick a
 * status (defaulting to 200, 206, 304 or 416) and to set ETag, cache, CORS and DLNA headers. It
 * copies the body with copyRange and finally closes both streams. flushIfHeadRequest runs along
 * the way so HEAD and OPTIONS replies are flushed as they are written.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Log;

import com.garvelin.android.utils.AppSupport;
import com.garvelin.android.utils.PermissionUtils;
import com.garvelin.android.utils.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ContentServer {
    private static final String TAG = ContentServer.class.getName();
    /**
     * Read once when the class loads, so later changes to the debug setting are not seen.
     */
    private static boolean debugLogging = PermissionUtils.isDebugEnabled();

    /**
     * Inclusive byte positions; an end of -1 means no end was given, which serveContent widens to
     * the last byte of the content.
     */
    public static class ByteRange {
        private long start = 0;
        private long end = -1;

        public ByteRange() {
        }

        public ByteRange(long start, long end) {
            this.start = start;
            this.end = end;
        }

        public long getEnd() {
            return end;
        }

        public long getStart() {
            return start;
        }

        public void setEnd(long end) {
            this.end = end;
        }

        public void setStart(long start) {
            this.start = start;
        }
    }

    private ContentServer() {
    }

    public static String formatDate(long time) {
        return formatHttpDate(new Date(time));
    }

    /**
     * Null in gives null out. A new SimpleDateFormat is built on each call because that class is
     * not thread-safe and this method is static.
     */
    public static String formatHttpDate(Date date) {
        if (date == null) {
            return null;
        }

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        return simpleDateFormat.format(date);
    }

    /**
     * Returns null when there is no Range header. Otherwise the ByteRange keeps its defaults of 0
     * and -1 unless the header starts with "bytes" (any case) and both numbers parse. For example
     * "bytes=100-199" gives 100 to 199, and with fileSize 1000 "bytes=100-" gives 100 to 999.
     */
    public static ByteRange parseRange(HttpServletRequest httpServletRequest, long fileSize) {
        ByteRange byteRange = null;
        String rangeHeader = httpServletRequest.getHeader("Range");
        if (rangeHeader != null) {
            byteRange = new ByteRange();
            final String log2 = "Range:" + rangeHeader;
            if (rangeHeader.regionMatches(true, 0, "bytes", 0, 5)) {
                // 45 is the character code of '-'; a header whose first hyphen sits at position 0
                // keeps the defaults.
                int hyphenIndex = rangeHeader.indexOf(45);
                if (hyphenIndex <= 0) {
                } else {
                    try {
                        // Position 6 skips the six characters of "bytes=", so the start is the
                        // text between them and the hyphen.
                        long start = Long.parseLong(rangeHeader.substring(6, hyphenIndex));
                        hyphenIndex++;
                        if (start < 0) {
                            throw new NumberFormatException("Invalid start range value:" + start);
                        }
                        long endRange;
                        try {
                            endRange = Long.parseLong(rangeHeader.substring(hyphenIndex));
                        } catch (NumberFormatException e) {
                            // An empty or non-numeric end, as in "bytes=100-", means up to the
                            // last byte of the file.
                            endRange = fileSize - 1;
                        }
                        // Both values are stored only after both have parsed, so a failure never
                        // leaves a half-filled range.
                        byteRange.setStart(start);
                        byteRange.setEnd(endRange);
                    } catch (NumberFormatException ignored) {
                    }
                }
            }
            final String log3 = "range values " + byteRange.getStart() + " to " + byteRange.getEnd();
        }

        return byteRange;
    }

    /**
     * A failed input close is ignored so the output is still flushed and closed; errors from the
     * output side reach the caller.
     */
    public static void closeStreams(InputStream inputStream, OutputStream outputStream) throws IOException {
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException ignored) {
            }
        }

        if (outputStream != null) {
            outputStream.flush();
            outputStream.close();
        }
    }

    /**
     * Date and Last-Modified are filled only when the response lacks them, and Last-Modified only
     * for cacheable content. Date falls back from the existing header to the given string, then to
     * the current time.
     */
    protected static void setCacheHeaders(String lastModified, HttpServletResponse response, String date, boolean cacheable, int maxAge) {
        if (TextUtils.isEmpty(response.getHeader("Last-Modified")) && !TextUtils.isEmpty(lastModified) && cacheable) {
            response.setHeader("Last-Modified", lastModified);
        }

        if (TextUtils.isEmpty(response.getHeader("Date"))) {
            if (!TextUtils.isEmpty(date)) {
                response.setHeader("Date", date);
            } else {
                response.setDateHeader("Date", System.currentTimeMillis());
            }
        }

        // A positive maxAge such as 3600 yields "public, max-age=3600" and skips the no-cache
        // headers; zero or less forbids caching.
        if (maxAge > 0) {
            response.addHeader("Cache-control", "public, max-age=" + maxAge);
            return;
        }

        response.addHeader("Cache-Control", "no-cache, no-store, must-revalidate");
        response.addHeader("Expires", "-1");
        response.addHeader("Pragma", "no-cache");
    }

    /**
     * The caption headers are written with setHeader, so a request that triggers both calls still
     * ends up with one value per header.
     */
    public static void addDlnaHeaders(HttpServletRequest httpServletRequest, HttpServletResponse response) {
        if (isDlnaRequest(httpServletRequest)) {
            response.setHeader("contentFeatures.dlna.org", "DLNA.ORG_OP=01;DLNA.ORG_CI=0;DLNA.ORG_FLAGS=01700000000000000000000000000000");
            response.setHeader("TransferMode.DLNA.ORG", "Streaming");
            response.setHeader("RealTimeInfo.DLNA.ORG", "DLNA.ORG_TLAG=*");
            addCaptionInfo(response);
        }

        if (httpServletRequest.getHeader("getCaptionInfo.sec") != null) {
            addCaptionInfo(response);
        }
    }

    /**
     * With length zero or less, copies until the stream ends; otherwise copies at most length
     * bytes. For length 100000 and full 65536-byte reads, the first chunk is written whole,
     * leaving 34464. The next read writes only those 34464 bytes and returns.
     */
    public static void copyRange(HttpServletRequest httpServletRequest, HttpServletResponse response, InputStream inputStream, OutputStream outputStream, long length) throws IOException {
        byte[] buffer = new byte[65536];
        int bytesRead;
        if (length <= 0) {
            while (true) {
                bytesRead = inputStream.read(buffer);
                if (bytesRead <= 0) {
                    return;
                }
                outputStream.write(buffer, 0, bytesRead);
                flushIfHeadRequest(httpServletRequest, response);
            }
        } else {
            long remaining = length;
            while (true) {
                bytesRead = inputStream.read(buffer);
                if (bytesRead <= 0) {
                    break;
                } else if (bytesRead <= remaining) {
                    outputStream.write(buffer, 0, bytesRead);
                    remaining -= bytesRead;
                    flushIfHeadRequest(httpServletRequest, response);
                } else {
                    outputStream.write(buffer, 0, (int) remaining);
                    return;
                }
            }
        }

    }

    /**
     * A non-negative status overrides each branch's default. totalSize is the full size used in
     * Content-Range, while contentLength is the body length of a non-range reply. Streams are
     * closed only once the try block is reached, so the emptyResponse path leaves them open.
     */
    public static void serveContent(HttpServletRequest httpServletRequest, HttpServletResponse response, boolean emptyResponse, InputStream inputStream, long contentLength, ByteRange contentRange, String contentType, String lastModified, String date, int status, long totalSize, boolean cacheable, int maxAge) throws IOException {
        InputStream inputStream2 = inputStream;
        HttpServletResponse httpServletResponse = response;
        setCorsHeaders(httpServletResponse);
        // An ETag already on the response wins. Cacheable content gets a hex hash of lastModified
        // joined to contentLength, so the tag stays the same while those do. Otherwise a random
        // 16-character tag makes an if-none-match hit unlikely.
        String headerEtag = response.getHeader("ETag");
        if (TextUtils.isEmpty(headerEtag)) {
            if (cacheable) {
                headerEtag = Integer.toHexString((lastModified + contentLength).hashCode());
            } else {
                headerEtag = StringUtils.randomAlphanumeric(16);
            }
        }
        // Headers only, with no body; the status defaults to 200.
        if (emptyResponse) {
            httpServletResponse.setHeader("Content-Type", contentType);
            if (contentLength >= 0) {
                httpServletResponse.setHeader("Content-Length", "" + contentLength);
            }
            setCacheHeaders(lastModified, httpServletResponse, date, cacheable, maxAge);
            addDlnaHeaders(httpServletRequest, response);
            if (status < 0) {
                status = 200;
            }

            httpServletResponse.setStatus(status);
            return;
        }

        flushIfHeadRequest(httpServletRequest, response);
        long rangeStart = 0;
        long rangeEnd = -1;

        if (contentRange != null) {
            rangeStart = contentRange.getStart();
            rangeEnd = contentRange.getEnd();
        }

        ServletOutputStream servletOutputStream = httpServletResponse.getOutputStream();
        try {
            int statusCode;
            long numberOfBytesToWrite;
            int statusValue;
            // Full-body path: no range, a negative start or an unknown length. A matching
            // if-none-match yields 304 (unless a status was given) with no body and only the CORS
            // headers.
            if (contentRange == null || rangeStart < 0 || contentLength < 0) {
                if (headerEtag.equals(httpServletRequest.getHeader("if-none-match"))) {
                    if (status < 0) {
                        statusCode = 304;
                    } else {
                        statusCode = status;
                    }
                    httpServletResponse.setStatus(statusCode);
                } else {
                    httpServletResponse.setStatus(status < 0 ? 200 : status);
                    httpServletResponse.setHeader("Content-Type", contentType);
                    if (contentLength >= 0) {
                        httpServletResponse.setHeader("Content-Length", Long.toString(contentLength));
                    }

                    httpServletResponse.setHeader("ETag", headerEtag);
                    addDlnaHeaders(httpServletRequest, response);
                    setCacheHeaders(lastModified, httpServletResponse, date, cacheable, maxAge);
                    copyRange(httpServletRequest, response, inputStream2, servletOutputStream, contentLength);
                }
            } else if (rangeStart < totalSize || (status >= 0 && status != 416)) {
                // The end is clamped to the last byte. With totalSize 1000 and a range of 200 to
                // -1 (or 200 to 5000), the end becomes 999, Content-Length becomes 800 and
                // Content-Range becomes "bytes 200-999/1000".
                numberOfBytesToWrite = rangeEnd < 0 || (totalSize >= 0 && rangeEnd >= totalSize) ? totalSize - 1 : rangeEnd;
                if (status >= 0) {
                    statusValue = status;
                } else {
                    statusValue = 206;
                }

                httpServletResponse.setStatus(statusValue);
                httpServletResponse.setHeader("Content-Type", contentType);
                long contentLengthValue = (numberOfBytesToWrite - rangeStart) + 1;
                httpServletResponse.setHeader("Content-Length", Long.toString(contentLengthValue));
                httpServletResponse.setHeader("Content-Range", "bytes " + rangeStart + "-" + numberOfBytesToWrite + "/" + totalSize);
                httpServletResponse.setHeader("ETag", headerEtag);
                addDlnaHeaders(httpServletRequest, response);
                setCacheHeaders(lastModified, httpServletResponse, date, cacheable, maxAge);
                copyRange(httpServletRequest, response, inputStream2, servletOutputStream, contentLengthValue);
            } else {
                httpServletResponse.setHeader("Content-Type", contentType);
                httpServletResponse.setHeader("Content-Range", "bytes */" + totalSize);
                httpServletResponse.setHeader("ETag", headerEtag);
                addDlnaHeaders(httpServletRequest, response);
                setCacheHeaders(lastModified, httpServletResponse, date, cacheable, maxAge);
                httpServletResponse.setStatus(416);
            }
        } catch (IOException e) {
            Log.w(TAG, "Exception serving request ", e);

            throw e;
        } catch (Throwable e) {
            Log.w(TAG, "Exception serving request ", e);
        } finally {
            closeStreams(inputStream2, servletOutputStream);
        }

    }

    public static void setCorsHeaders(HttpServletResponse httpServletResponse) {
        httpServletResponse.setHeader("Access-Control-Allow-Origin", "*");
        httpServletResponse.setHeader("Access-Control-Allow-Methods", "GET,HEAD,PUT,PATCH,POST,DELETE,OPTIONS");
        httpServletResponse.setHeader("Access-Control-Allow-Headers", "*");
    }

    public static void sendErrorWithCors(HttpServletResponse httpServletResponse, int status) throws IOException {
        setCorsHeaders(httpServletResponse);
        httpServletResponse.sendError(status);
    }

    public static void sendUnsupported(HttpServletResponse httpServletResponse, String method) throws IOException {
        AppSupport.logException(new UnsupportedOperationException("Unsupported call for method " + method));
        httpServletResponse.sendError(501);
    }

    public static boolean isDlnaRequest(HttpServletRequest httpServletRequest) {
        return !TextUtils.isEmpty(httpServletRequest.getHeader("getcontentfeatures.dlna.org"));
    }

    /**
     * flushBuffer commits the status and headers written so far, so HEAD and OPTIONS clients get
     * the response head right away.
     */
    public static void flushIfHeadRequest(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws IOException {
        if ("HEAD".equals(httpServletRequest.getMethod()) || "OPTIONS".equals(httpServletRequest.getMethod())) {
            if (debugLogging) {
                new StringBuilder().append("Flushing buffer because it is HEAD ").append(httpServletResponse.getBufferSize());
            }

            httpServletResponse.flushBuffer();
        }
    }

    /**
     * Looks up the host property keyed by the installer name and writes it to both caption
     * headers; nothing is set when the name is empty.
     */
    private static void addCaptionInfo(HttpServletResponse httpServletResponse) {
        String installerName = AppSupport.getHost().getInstallerName();
        if (!TextUtils.isEmpty(installerName)) {
            String property = AppSupport.getHost().getProperty(installerName);
            httpServletResponse.setHeader("CaptionInfo.sec", property);
            httpServletResponse.setHeader("CaptionInfoEx.sec", property);
        }
    }
}
