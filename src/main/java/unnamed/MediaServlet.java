/*
 * Serves the files and content URIs behind the app's stream server over HTTP. buildStreamUrl turns
 * a source path into a server URL under the file base, ending in a name such as video.mp4. service
 * keeps the server's reference count raised while a request runs, accepts GET, HEAD and OPTIONS,
 * maps the second path segment through UrlCache to the stored name, and hands it to sendContentUri
 * or sendFile. Both senders work out the length, byte range and MIME type and pass them to
 * ContentServer.serveContent.
 */
package unnamed;

import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;

import com.gardelia.video.castitall.AppSettings;
import com.garvelin.android.utils.AppSupport;
import com.garvelin.android.utils.FileUtils;
import com.garvelin.android.utils.BitmapUtils;
import com.garvelin.android.utils.MediaUtils;
import com.garvelin.android.utils.HttpClientUtils;
import com.garvelin.android.utils.PermissionUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MediaServlet extends HttpServlet {
    private static final String LOG_TAG = MediaServlet.class.getName();

    public static String getFileBaseUrl() {
        return StreamServer.getServerUrl() + "/file/";
    }

    public static String buildStreamUrl(String inputVideoUrl) {
        // With extension mkv on a non-image source the appended name is video.mkv; with no
        // extension it becomes video.mp4 and a warning is logged.
        String extension = FileUtils.getFileExtension(inputVideoUrl);
        if (TextUtils.isEmpty(extension)) {
            extension = "mp4";
            Log.w(LOG_TAG, "No extension found on " + inputVideoUrl);
        }
        String type = MediaUtils.isImageFile(extension) ? "image" : "video";
        String str = type + "." + extension;
        StringBuilder sb = new StringBuilder();
        sb.append(UrlRewriter.buildUrl(inputVideoUrl, getFileBaseUrl(), false, false, null));
        sb.append(str);
        return HttpClientUtils.encodeUrl(sb.toString());
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) {
    }

    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) {
    }

    @Override
    protected void doHead(HttpServletRequest req, HttpServletResponse resp) {
    }

    @Override
    public void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
        // Paired with the decrement in the finally block, which also runs on every early return
        // and exception.
        StreamServer.incrementRefCount();
        try {
            if (PermissionUtils.isDebug()) {
                Enumeration<String> headers = request.getHeaderNames();
                while (headers.hasMoreElements()) {
                    String headerField = headers.nextElement();
                    String header = "Header " + headerField + ":" + request.getHeader(headerField);
                }
            }
            // Stays true for HEAD and OPTIONS, and then sendFile opens no input stream. GET and
            // forwarded or included requests set it false. Any other method gets the unsupported
            // response.
            boolean isInclude = true;
            String method = request.getMethod();
            if (method.equalsIgnoreCase("GET") || request.getAttribute("javax.servlet.forward.request_uri") != null || request.getAttribute("javax.servlet.include.request_uri") != null) {
                isInclude = false;
            } else if (!method.equalsIgnoreCase("HEAD") && !method.equalsIgnoreCase("OPTIONS")) {
                ContentServer.sendUnsupported(response, method);
                return;
            }
            String url = request.getRequestURL().toString();
            List<String> path = Uri.parse(url).getPathSegments();
            // For a request path of /file/abc/video.mp4 the segments are file, abc and video.mp4,
            // so abc is the lookup id; fewer than two segments is answered with 503.
            if (path.size() <= 1) {
                AppSupport.logException(new Throwable("Got invalid request " + url + " from " + request.getHeader("User-Agent")));
                ContentServer.sendErrorWithCors(response, 503);
                return;
            }
            String urlId = path.get(1);
            String fileName = UrlCache.getUrl(urlId);
            // An id unknown to the cache also yields 503 and is logged with the client's user
            // agent.
            if (TextUtils.isEmpty(fileName)) {
                AppSupport.logException(new Throwable("Got no url for " + url + " for part " + urlId + " from " + request.getHeader("User-Agent")));
                ContentServer.sendErrorWithCors(response, 503);
                return;
            }
            try {
                // The content scheme check ignores case; anything else is treated as a file system
                // path.
                if (fileName.toLowerCase().startsWith("content://")) {
                    sendContentUri(request, response, isInclude, Uri.parse(fileName));
                } else {
                    sendFile(request, response, isInclude, fileName);
                }
            } catch (IOException e) {
                Log.w(LOG_TAG, "Unable to serve file " + fileName, e);
                ContentServer.sendErrorWithCors(response, 404);
            }
        } finally {
            StreamServer.decrementRefCount();
        }
    }

    private void sendContentUri(HttpServletRequest request, HttpServletResponse response, boolean isInclude, Uri uri) throws IOException {
        // The URI path is used only to guess the MIME type.
        String fileName = uri.getPath();
        ParcelFileDescriptor fileDescriptor = AppSupport.getHost().getApplication().getContentResolver().openFileDescriptor(uri, "r");
        try {
            // The length comes from the descriptor's stat size, which also bounds the range parsed
            // next.
            long contentLength = fileDescriptor.getStatSize();
            FileInputStream fis = new FileInputStream(fileDescriptor.getFileDescriptor());
            ContentServer.ByteRange range = ContentServer.parseRange(request, contentLength);
            if (!isInclude && range != null) {
                // For a range request the stream is moved to the range start before serving.
                fis.skip(range.getStart());
                range.getEnd();
            }
            // Fallback order: the servlet context type, then srt or vtt subtitles as text types,
            // else video/ plus the extension, with mp4 used when there is none.
            String contentType = request.getServletContext().getMimeType(fileName);
            if (TextUtils.isEmpty(contentType)) {
                String extension = FileUtils.getFileExtension(fileName);
                if (TextUtils.isEmpty(extension)) {
                    extension = "mp4";
                }
                String contentType2 = "video/" + extension;
                if (extension != null) {
                    if (extension.toLowerCase().equals("srt")) {
                        contentType = "text/srt";
                    } else if (extension.toLowerCase().equals("vtt")) {
                        contentType = "text/vtt";
                    } else {
                        contentType = contentType2;
                    }
                } else {
                    contentType = contentType2;
                }
            }
            // The current time is sent as the date because no modification time is read from the
            // descriptor.
            ContentServer.serveContent(request, response, isInclude, fis, contentLength, range, contentType, ContentServer.formatDate(System.currentTimeMillis()), (String) null, -1, contentLength, true, 2592000);
        } finally {
            // Closed even when serving fails, so the descriptor does not outlive the request.
            fileDescriptor.close();
        }
    }

    private void sendFile(HttpServletRequest request, HttpServletResponse response, boolean isInclude, String fileName) throws IOException {
        String str = "Finished sending bytes ";
        String str2 = "Start sending bytes ";
        File file = new File(fileName);
        String userAgent = request.getHeader("User-Agent");
        // Runs only in debug mode for image requests from a user agent containing Roku; any
        // Throwable from reading dimensions is logged and serving continues.
        if (PermissionUtils.isDebug() && userAgent != null && userAgent.contains("Roku") && MediaUtils.isImageFile(FileUtils.getFileExtension(fileName))) {
            try {
                StringBuilder sb = new StringBuilder();
                sb.append("Sending image to roku ");
                sb.append(BitmapUtils.getImageDimensions(file));
                sb.append(":");
                sb.append(file.getAbsolutePath());
                String dimenssions = sb.toString();
            } catch (Throwable t) {
                Log.w(LOG_TAG, t);
            }
        }
        long contentLength = file.length();
        InputStream fis = null;
        ContentServer.ByteRange range = ContentServer.parseRange(request, contentLength);
        // With isInclude true no stream is opened and null is passed on.
        if (!isInclude) {
            // A range reads through a seekable stream positioned at the range start. Without a
            // range the whole file is read.
            if (range != null) {
                RandomAccessInputStream rais = new RandomAccessInputStream(file);
                fis = rais;
                rais.seekTo(range.getStart());
                long end = range.getEnd();
                // The limit is exclusive, so a range of 100 to 199 seeks to 100 and sets the limit
                // to 200.
                if (end >= 0) {
                    rais.setLimit(end + 1);
                }
            } else {
                fis = new FileInputStream(file);
            }
        }
        InputStream inputStream = fis;
        String contentType = request.getServletContext().getMimeType(fileName);
        String contentType2 = contentType;
        // Fallback order: the servlet context type, then srt or vtt subtitles, then the MediaUtils
        // lookup by extension, then video/ plus the extension, with mp4 used when there is none.
        if (TextUtils.isEmpty(contentType)) {
            String extension = FileUtils.getFileExtension(fileName);
            String extension2 = TextUtils.isEmpty(extension) ? "mp4" : extension;
            boolean subtitle = true;
            if (extension2 != null) {
                if (extension2.toLowerCase().equals("srt")) {
                    contentType2 = "text/srt";
                } else if (extension2.toLowerCase().equals("vtt")) {
                    contentType2 = "text/vtt";
                } else {
                    subtitle = false;
                }
            } else {
                subtitle = false;
            }
            if (!subtitle) {
                contentType2 = MediaUtils.getMimeFromExtension(extension2);
                if (TextUtils.isEmpty(contentType2)) {
                    contentType2 = "video/" + extension2;
                }
            }
        }
        // When the setting is on, x-matroska is reported as video/x-mkv, and mp2ts or vob as
        // video/mpeg; the match ignores case and surrounding spaces.
        if (AppSettings.getEnableOtherMimeTypes() && contentType2 != null) {
            String trimmedLowerCase = contentType2.toLowerCase().trim();
            if ("video/x-matroska".equals(trimmedLowerCase)) {
                contentType2 = "video/x-mkv";
            } else if ("video/mp2ts".equals(trimmedLowerCase) || "video/vob".equals(trimmedLowerCase)) {
                contentType2 = "video/mpeg";
            }
        }
        StringBuilder sb2 = new StringBuilder();
        sb2.append(str2);
        sb2.append(contentLength);
        String startMessage = sb2.toString();
        // The file's modification time is sent as the date.
        ContentServer.serveContent(request, response, isInclude, inputStream, contentLength, range, contentType2, ContentServer.formatDate(file.lastModified()), (String) null, -1, contentLength, true, 2592000);
        StringBuilder sb4 = new StringBuilder();
        sb4.append(str);
        sb4.append(contentLength);
        String finishMessage = sb4.toString();
    }

    /**
     * InputStream over a RandomAccessFile that can seek to an offset. The limit only affects what
     * available reports; reads go straight to the file.
     */
    public static class RandomAccessInputStream extends InputStream {
        /**
         * Negative means no limit.
         */
        private long limit = -1;
        private final RandomAccessFile raf;

        public RandomAccessInputStream(File f) throws FileNotFoundException {
            this(new RandomAccessFile(f, "r"));
        }

        public RandomAccessInputStream(RandomAccessFile raf2) {
            this.raf = raf2;
        }

        @Override
        public int available() throws IOException {
            // With limit 200, a 1000-byte file and the pointer at 100, this returns 100. The
            // result is clamped between zero and Integer.MAX_VALUE.
            long currentLimit = this.limit;
            if (currentLimit >= 0) {
                currentLimit = Math.min(currentLimit, this.raf.length());
            } else {
                currentLimit = this.raf.length();
            }
            return (int) Math.min(2147483647L, Math.max(currentLimit - this.raf.getFilePointer(), 0));
        }

        @Override
        public void close() throws IOException {
            this.raf.close();
        }

        public void setLimit(long newLimit) {
            this.limit = newLimit;
        }

        public void seekTo(long offset) throws IOException {
            this.raf.seek(offset);
        }

        @Override
        public int read(byte[] b) throws IOException {
            return this.raf.read(b);
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            return this.raf.read(b, off, len);
        }

        @Override
        public int read() throws IOException {
            return this.raf.read();
        }

        @Override
        public synchronized void reset() throws IOException {
            this.limit = -1;
            this.raf.seek(0);
        }
    }
}
