/*
 * Serves local subtitle files over the embedded HTTP server and builds the URLs that point at
 * them. service checks the HTTP method, maps the second path segment through UrlCache to a file
 * path and hands off to serveSubtitle. serveSubtitle can rewrite cue timings in place, detects the
 * text charset, picks a content type and delegates the response to ContentServer.serveContent.
 * RangeInputStream is the seekable stream used for byte-range requests, and the static helpers
 * produce the /subtitle/ URLs that service later receives.
 */
package unnamed;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.garvelin.android.utils.AppSupport;
import com.ibm.icu.text.CharsetDetector;
import com.ibm.icu.text.CharsetMatch;
import com.garvelin.android.utils.FileUtils;
import com.garvelin.android.utils.PermissionUtils;
import com.garvelin.android.utils.StringUtils;
import com.garvelin.cast.util.connectsdkhelper.control.PlaybackController;
import com.garvelin.cast.util.connectsdkhelper.ui.PlaybackControl;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SubtitleServlet extends HttpServlet {
    private static final String TAG = SubtitleServlet.class.getName();

    /**
     * Each verb handler is empty because service is overridden without calling super, so requests
     * never reach these methods.
     */
    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) {
        //Do nothing
    }

    @Override
    protected void doHead(HttpServletRequest req, HttpServletResponse resp) {
        //Do nothing
    }

    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) {
        //Do nothing
    }


    /**
     * Base prefix of every subtitle URL: the server URL returned by StreamServer.awaitServerUrl
     * followed by /subtitle/.
     */
    public static String getBaseUrl() {
        return StreamServer.awaitServerUrl() + "/subtitle/";
    }

    /**
     * Read-only stream over a RandomAccessFile that can start at any offset and report an upper
     * byte bound; position tracks the offset for mark, and limit, when non-negative, is an
     * exclusive end offset in the file.
     */
    public static class RangeInputStream extends InputStream {
        private final RandomAccessFile file;
        private long limit = -1;
        private long position = 0;
        private long markPosition = -1;

        public RangeInputStream(File file) throws FileNotFoundException {
            this(new RandomAccessFile(file, "r"));
        }

        public RangeInputStream(RandomAccessFile file) {
            this.file = file;
        }

        /**
         * Returns an estimate of the number of bytes that can be read (or skipped over)
         * from this input stream without blocking by the next invocation of a method for
         * this input stream. The next invocation might be the same thread or another
         * thread. A single read or skip of this many bytes will not block, but may read
         * or skip fewer bytes.
         * <p/>
         * <p/>
         * Note that while some implementations of {@code InputStream} will return the
         * total number of bytes in the stream, many will not. It is never correct to
         * use the return value of this method to allocate a buffer intended to hold all
         * data in this stream.
         * <p/>
         * <p/>
         * If a subclass of {@code InputStream} overrides this method to return a different
         * value, it should also override {@link #mark} and {@link #reset}.
         *
         * @return an estimate of the number of bytes that can be read from this stream
         * before blocking.
         * @throws IOException if there is an I/O error.
         */
        @Override
        public int available() throws IOException {
            // With limit 100, a 500-byte file and the pointer at 40 this gives 60; without a limit
            // it is length minus pointer, clamped to zero below and to Integer.MAX_VALUE above.
            long maxavailable = limit >= 0 ? Math.min(limit, file.length()) : file.length();
            return (int) Math.min(Integer.MAX_VALUE, Math.max(maxavailable - file.getFilePointer(), 0));
        }

        /**
         * Closes this {@code InputStream} and releases any system resources associated
         * with the stream.
         *
         * @throws IOException if an error occurs while closing this stream.
         */
        @Override
        public void close() throws IOException {
            file.close();
        }

        /**
         * Exclusive end offset in the file; serveSubtitle passes the range end plus one, and a
         * negative value means no bound.
         */
        public void setLimit(long limit) {
            this.limit = limit;
        }

        /**
         * Moves the file pointer and the tracked position together so that a later mark records
         * the real offset.
         */
        public void seekTo(long pos) throws IOException {
            file.seek(pos);
            position = pos;
        }

        /**
         * Records the current file offset; readlimit is not enforced because the underlying file
         * can seek back any distance.
         */
        public synchronized void mark(int readlimit) {
            super.mark(readlimit);
            markPosition = position;
        }

        public boolean markSupported() {
            return true;
        }

        public int read() throws IOException {
            int res = file.read();
            position++;
            return res;
        }

        public int read(byte[] buffer) throws IOException {
            int read = file.read(buffer);
            position += read;
            return read;
        }

        public int read(byte[] buffer, int offset, int length) throws IOException {
            int read = file.read(buffer, offset, length);
            position += read;
            return read;
        }


        /**
         * Seeks back to the marked offset and drops any limit set since.
         */
        public synchronized void reset() throws IOException {
            limit = -1;
            file.seek(markPosition);
        }
    }

    @Override
    public void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        AppSupport.logMessage("Got subtitle request " + req.getRequestURI());
        if (PermissionUtils.isDebug()) {
            Enumeration e = req.getHeaderNames();
            while (e.hasMoreElements()) {
                String name = (String) e.nextElement();
                String value = req.getHeader(name);
                String header = "Header " + name + ":" + value;
            }
        }
        // isInclude here means headers only: GET and forwarded or included dispatches get a body,
        // HEAD and OPTIONS do not, and any other method is rejected through
        // ContentServer.sendUnsupported.
        boolean isInclude = false;
        if (req.getMethod().equalsIgnoreCase("get")
                || req.getAttribute("javax.servlet.forward.request_uri") != null
                || req.getAttribute("javax.servlet.include.request_uri") != null) {
            isInclude = false;
        } else if (req.getMethod().equalsIgnoreCase("head")
                || req.getMethod().equalsIgnoreCase("options")) {
            isInclude = true;
        } else {
            ContentServer.sendUnsupported(resp, req.getMethod());
            return;
        }
        String reqUrl = req.getRequestURL().toString();

        // For generated-subtitle paths, the URL parsed below is the host's getInstallerName value
        // rather than the request URL.
        if (reqUrl.contains("/gensubtitle.")) {
            reqUrl = AppSupport.getHost().getInstallerName();
        }
        Uri parsed = Uri.parse(reqUrl);
        List<String> pathSegments = parsed.getPathSegments();
        // The file key is the second path segment, so /subtitle/abc/subtitle.srt yields abc; a
        // path with fewer segments is logged and answered with 503.
        if (pathSegments.size() > 1) {
            String fileName = pathSegments.get(1);
            // UrlCache maps the key to a local file path; a null or empty result is logged with
            // the client's User-Agent and answered with 503.
            String fileToServe = UrlCache.getUrl(fileName);
            if (TextUtils.isEmpty(fileToServe)) {
                // This is bad, we got no url to serve
                AppSupport.logException(new Throwable("Got no url for " + reqUrl + " for part " + fileName
                        + " from " + req.getHeader("User-Agent")));
                ContentServer.sendErrorWithCors(resp, HttpServletResponse.SC_SERVICE_UNAVAILABLE);
            } else {
                // An IOException while reading or rewriting the file is logged and answered
                // through sendErrorWithCors with 404.
                try {
                    serveSubtitle(req, resp, isInclude, fileToServe);
                } catch (IOException ioe) {
                    Log.w(TAG, "Unable to get read file " + fileToServe, ioe);
                    ContentServer.sendErrorWithCors(resp, HttpServletResponse.SC_NOT_FOUND);
                }
            }
        } else {
            // This is bad, we got no url to serve
            AppSupport.logException(new Throwable("Got invalid request " + reqUrl + " from "
                    + req.getHeader("User-Agent")));
            ContentServer.sendErrorWithCors(resp, HttpServletResponse.SC_SERVICE_UNAVAILABLE);
        }
    }

    private void serveSubtitle(HttpServletRequest req, HttpServletResponse resp, boolean isInclude,
                               String fileToServe) throws IOException {
        AppSupport.logMessage("subtitle request " + req.getRequestURI());
        // The extension check only logs; a file that is neither .srt nor .vtt is still served, and
        // goes down the SrtParser2 branch when timing is applied.
        String lowercased = fileToServe.toLowerCase();
        boolean vtt = lowercased.endsWith(".vtt");

        if (!lowercased.endsWith(".srt") && !vtt) {
            AppSupport.logException(new Exception("Unexpected extension for subtitle: " + fileToServe));
        }

        // When a t parameter is present, the file is parsed and rewritten in place by writeTo with
        // that timing before serving, so this response and any later request read the rewritten
        // file.
        String parameter = req.getParameter("t");
        if (!TextUtils.isEmpty(parameter)) {
            try {
                AppSupport.logMessage("Apply timing " + parameter);
                // Whitespace around the number is trimmed; a non-integer value such as 1.5 raises
                // NumberFormatException, which is logged, and the file is left as it was because
                // parsing happens before any read or write.
                long timing = Long.parseLong(parameter.trim());
                // The whole file is read into memory first because the same path is reopened with
                // FileWriter below, which truncates it.
                byte[] buffer = readFileBytes(fileToServe);
                ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
                if (vtt) {
                    // WebVTT files go through SrtParser built with false, producing a
                    // WebVttSubtitle; other files go through SrtParser2; both parse the in-memory
                    // bytes with the charset detected on them and 0 as the last argument.
                    SrtParser srtParser = new SrtParser(false);
                    AppSupport.logMessage("Parsed for timing " + parameter);
                    WebVttSubtitle webVttSubtitle = srtParser.parse(bais, detectCharset(buffer), 0);
                    BufferedWriter writer = new BufferedWriter(new FileWriter(fileToServe));
                    try {
                        webVttSubtitle.writeTo(writer, timing);
                    } finally {
                        writer.close();
                    }
                    AppSupport.logMessage("Wrote with timing " + parameter);
                } else {
                    SrtParser2 srtParser2 = new SrtParser2();
                    AppSupport.logMessage("Parsed for timing " + parameter);
                    SubtitleTrack parsed = srtParser2.parse(bais, detectCharset(buffer), 0);
                    BufferedWriter writer = new BufferedWriter(new FileWriter(fileToServe));
                    try {
                        parsed.writeTo(writer, timing);
                    } finally {
                        writer.close();
                    }
                    AppSupport.logMessage("Wrote with timing " + parameter);
                }
            } catch (NumberFormatException nfe) {
                Log.w(TAG, "Unable to parse timing " + parameter, nfe);
                AppSupport.logException(new Exception("Unable to parse timing " + parameter, nfe));
            }
        }

        File fileOfIn = new File(fileToServe);
        InputStream is = null;
        // Length is taken after any rewrite, so it matches the bytes now on disk.
        final long fileLen = fileOfIn.length();
        long rangeStart = -1;
        long rangeEnd = -1;
        String message = "Going to serve subtitle of size " + fileLen;
        // A null result is handled as a full-file response.
        final ContentServer.ByteRange ranged = ContentServer.parseRange(req, fileLen);

        // Only body-carrying requests open a stream: ranged ones seek a RangeInputStream to the
        // start and cap it at end plus one, so bytes=0-99 gives start 0 and limit 100, while a
        // negative end leaves it unbounded.
        if (!isInclude) {
            if (ranged != null) {
                rangeStart = ranged.getStart();
                is = new RangeInputStream(fileOfIn);
                ((RangeInputStream) is).seekTo(rangeStart);
                rangeEnd = ranged.getEnd();
                if (rangeEnd >= 0) {
                    ((RangeInputStream) is).setLimit(rangeEnd + 1);
                }
            } else {
                is = new BufferedInputStream(new FileInputStream(fileOfIn));
            }
        }
        // Detection runs on the same stream that is later handed to serveContent; HEAD and OPTIONS
        // open none, so the file's bytes are read for it.
        String charsetDetected = is != null ? detectCharset(is) : detectCharset(readFileBytes(fileToServe));

        // Non-WebVTT subtitles are sent as Windows-1252 when the device asks for it
        if (PlaybackController.getInstance((PlaybackControl) null).getPlaybackControl().requiresWindows1252Encoding() && !vtt) {
            resp.setCharacterEncoding("Windows-1252");
        } else {
            resp.setCharacterEncoding(charsetDetected);
        }

        // The servlet context's MIME table wins; otherwise the type comes from the extension, with
        // no extension treated as vtt, so a.srt gives text/srt and a.ass gives text/ass.
        String contentType = req.getServletContext().getMimeType(fileToServe);
        if (TextUtils.isEmpty(contentType)) {
            String ext = FileUtils.getFileExtension(fileToServe);
            if (TextUtils.isEmpty(ext)) {
                ext = "vtt";
            }
            if (ext != null) {
                if (ext.toLowerCase().equals("srt")) {
                    contentType = "text/srt";
                } else if (ext.toLowerCase().equals("vtt")) {
                    contentType = "text/vtt";
                } else {
                    contentType = "text/" + ext;
                }
            } else {
                contentType = "text/" + ext;
            }
        }
        // The response is delegated with the file length, the parsed range and the formatted
        // last-modified time; for HEAD and OPTIONS the stream passed is null.
        ContentServer.serveContent(req, resp, isInclude, is, fileLen, ranged, contentType, ContentServer.formatDate(fileOfIn.lastModified()),
                null, -1, fileLen, false, 0);

    }

    /**
     * The path returned by SubtitlesManager.prepareSubtitleFile replaces the given one, and both
     * the URL built under getBaseUrl and the trailing subtitle.<extension> come from that prepared
     * path.
     */
    public static String getSubtitleUrl(String path) {
        path = SubtitlesManager.getInstance().prepareSubtitleFile(new File(path), false);
        return UrlRewriter.buildUrl(path, getBaseUrl(), false, false, null) + "subtitle." + getSubtitleExtension(path, PlaybackController.getInstance((PlaybackControl) null));
    }

    /**
     * Uses the file's own extension; only when there is none does the controller decide, vtt if it
     * supports WebVTT and srt otherwise.
     */
    public static String getSubtitleExtension(String subtitleFile, PlaybackController cc) {
        String fileExtension = FileUtils.getFileExtension(subtitleFile);
        if (TextUtils.isEmpty(fileExtension)) {
            if (cc.supportsWebVtt()) {
                fileExtension = "vtt";
            } else {
                fileExtension = "srt";
            }
        }
        return fileExtension;
    }

    /**
     * CharsetDetector samples the stream using mark and reset, which is why both streams passed
     * here support marking; no match or an empty name falls back to UTF-8.
     */
    private String detectCharset(InputStream is) throws IOException {
        String toReturn = "UTF-8";
        CharsetDetector cd = new CharsetDetector();
        cd.setText(is);
        CharsetMatch cm = cd.detect();
        toReturn = cm != null ? cm.getName() : null;
        if (TextUtils.isEmpty(toReturn)) {
            toReturn = "UTF-8";
        }
        return toReturn;
    }

    /**
     * Same detection over an in-memory buffer, used for the timing rewrite and for HEAD and
     * OPTIONS, where no stream is open.
     */
    private String detectCharset(byte[] buffer) {
        String toReturn = "UTF-8";
        CharsetDetector cd = new CharsetDetector();
        cd.setText(buffer);
        CharsetMatch cm = cd.detect();
        toReturn = cm != null ? cm.getName() : null;
        if (TextUtils.isEmpty(toReturn)) {
            toReturn = "UTF-8";
        }
        return toReturn;
    }

    public static String getGeneratedSubtitleUrl(String fileName) {
        String serverUrl = StreamServer.awaitServerUrl();
        return serverUrl + buildGeneratedPath(fileName);
    }

    /**
     * Produces /subtitle/<five random alphanumerics>/gensubtitle.<extension>, for example x.srt
     * gives /subtitle/a1B2c/gensubtitle.srt; service recognises the gensubtitle. marker in such
     * URLs.
     */
    public static String buildGeneratedPath(String fileName) {
        String extension = FileUtils.getFileExtension(fileName);
        return "/subtitle/" + StringUtils.randomAlphanumeric(5) + "/gensubtitle." + extension;
    }

    /**
     * Reads the entire file into memory in 4096-byte chunks until read returns -1.
     */
    private byte[] readFileBytes(String file) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        InputStream next = new FileInputStream(file);
        byte[] buf = new byte[4096];
        int read = 0;
        while ((read = next.read(buf)) >= 0) {
            baos.write(buf, 0, read);
        }
        next.close();
        return baos.toByteArray();
    }
}
