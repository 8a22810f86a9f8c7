/*
 * Serves files from the app's bundled assets over HTTP, rooted at a fixed asset directory. service
 * handles every method itself. It picks whether a body is sent, refuses unsupported methods with
 * 501, refuses paths containing "/../", and redirects an empty or root path to index.html. Any
 * other path goes to serveAsset, which opens the asset, applies a Range header and hands the
 * stream to ContentServer.serveContent. An IOException on the way becomes a 404 sent through
 * ContentServer.sendErrorWithCors.
 */
package unnamed;

import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.garvelin.android.utils.AppSupport;
import com.garvelin.android.utils.PermissionUtils;

public class AssetServlet extends HttpServlet {
    private static final String TAG = AssetServlet.class.getName();

    /**
     * Prefix joined to the request's path info to form the asset path, and the directory the root
     * redirect points into.
     */
    private final String assetDir;

    public AssetServlet(String assetName, String assetDir) {
        this.assetDir = assetDir;
    }

    /**
     * Left empty because service is overridden and never reaches the HttpServlet dispatch that
     * would call these.
     */
    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) {
    }

    @Override
    protected void doHead(HttpServletRequest request, HttpServletResponse response) {
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) {
    }

    @Override
    public void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        if (PermissionUtils.isDebug()) {
            String requestLine = "Got request from " + req.getRemoteAddr() + " : " + req.getRemoteHost();

            Enumeration<String> headerNames = req.getHeaderNames();

            while (headerNames.hasMoreElements()) {
                String nextElement = headerNames.nextElement();

                String headerLine = "Header " + nextElement + ":" + req.getHeader(nextElement);

            }
        }
        boolean headOnly = false;

        // A forwarded or included request is served in full whatever its method, because this
        // check runs before the HEAD test.
        if (req.getMethod().equalsIgnoreCase("get")) {
            headOnly = false;
        } else if (req.getAttribute("javax.servlet.forward.request_uri") != null
                || req.getAttribute("javax.servlet.include.request_uri") != null) {
            headOnly = false;
        } else if (req.getMethod().equalsIgnoreCase("head")) {
            headOnly = true;
        } else {
            // Unsupported request method
            resp.sendError(HttpServletResponse.SC_NOT_IMPLEMENTED);
            return;
        }
        String path = req.getPathInfo();

        try {

            // Only the literal segment "/../" is refused; this exception, like any IOException in
            // the block, is turned into a 404 by the catch below.
            if (path != null && path.contains("/../")) {
                AppSupport.logException(new FileNotFoundException("Trying to using this path " + path));
                throw new FileNotFoundException();
            } else if (!TextUtils.isEmpty(path) && !"/".equals(path)) {
                // No separator is inserted: with assetDir "web" and path info "/css/a.css" the
                // asset opened is "web/css/a.css".
                serveAsset(req, resp, headOnly, assetDir + path);
            } else {
                // Null, empty or "/" path: with assetDir "web" the client is redirected to
                // "/web/index.html".
                resp.sendRedirect("/" + assetDir + "/index.html");
            }
        } catch (IOException ex) {
            Log.w(TAG, "Unable to serve file " + req.getRequestURI(), ex);
            ContentServer.sendErrorWithCors(resp, HttpServletResponse.SC_NOT_FOUND);
        }
    }

    private void serveAsset(HttpServletRequest req, HttpServletResponse resp, boolean headOnly,
                            String path) throws IOException {
        if (PermissionUtils.isDebug()) {
            String serveLine = "Going to serve " + path;
        }
        // A missing asset throws here, and service maps that IOException to 404.
        InputStream open = AppSupport.getHost().getApplication().getAssets().open(path, AssetManager.ACCESS_RANDOM);
        // The content size is taken from available() on the freshly opened stream.
        int available = open.available();
        long size = available;
        ContentServer.ByteRange r = ContentServer.parseRange(req, size);
        // For a body request with a Range, the stream is moved to the range start before
        // ContentServer reads from it; HEAD leaves it untouched.
        if (!headOnly && r != null) {
            open.skip(r.getStart());
            r.getEnd();
        }

        // An empty mime type is only logged; the content is still sent.
        String mimeType = req.getServletContext().getMimeType(path);

        if (TextUtils.isEmpty(mimeType)) {
            Log.w(TAG, "Null mime for " + path);
        }

        String startLine = "Start sending bytes " + available;

        ContentServer.serveContent(req, resp, headOnly, open, size, r, mimeType, ContentServer.formatDate(System.currentTimeMillis()), null, -1, size, true, 0);

        String finishLine = "Finished sending bytes " + available;
    }
}
