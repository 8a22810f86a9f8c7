/*
 * Adapts java.net.URLConnection to the download library's connection interface. ConnectionFactory
 * builds one wrapper per location, and all of them share the same options. The constructor opens
 * the connection, through the proxy if one is set, and applies any timeouts. Callers add headers
 * and set the method before execute, then read the code, headers and stream; ending closes the
 * input stream. HTTP-only operations return false or 0 when the URL is not HTTP.
 */
package unnamed;

import com.liulishuo.filedownloader.connection.FileDownloadConnection;
import com.liulishuo.filedownloader.util.FileDownloadHelper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

public class UrlConnectionWrapper implements FileDownloadConnection {

    /**
     * Opened in the constructor but not yet connected. execute, or any response accessor, connects
     * it.
     */
    protected URLConnection connection;

    public UrlConnectionWrapper(String location, ConnectionOptions options) throws IOException {
        this(new URL(location), options);
    }

    public UrlConnectionWrapper(URL url, ConnectionOptions options) throws IOException {
        // Null options leave both the proxy choice and the timeouts at the platform defaults.
        if (options != null && options.proxy != null) {
            connection = url.openConnection(options.proxy);
        } else {
            connection = url.openConnection();
        }
        if (options != null) {
            // A null timeout leaves the connection's own default in place.
            if (options.readTimeout != null) {
                connection.setReadTimeout(options.readTimeout);
            }
            if (options.connectTimeout != null) {
                connection.setConnectTimeout(options.connectTimeout);
            }
        }
    }

    @Override
    public void addHeader(String name, String value) {
        // URLConnection rejects request properties once connected, so headers must be added before
        // execute.
        connection.addRequestProperty(name, value);
    }

    @Override
    public String getResponseHeaderField(String name) {
        return connection.getHeaderField(name);
    }

    @Override
    public Map<String, List<String>> getRequestHeaderFields() {
        // URLConnection throws IllegalStateException for this once connected.
        return connection.getRequestProperties();
    }

    @Override
    public boolean setRequestMethod(String method) throws ProtocolException {
        // For non-HTTP URLs such as file: URLs, nothing is set and false is returned. An unknown
        // method name makes HttpURLConnection throw ProtocolException.
        boolean result = false;
        if (connection instanceof HttpURLConnection) {
            HttpURLConnection httpConnection = (HttpURLConnection) connection;
            httpConnection.setRequestMethod(method);
            result = true;
        }
        return result;
    }

    @Override
    public Map<String, List<String>> getResponseHeaderFields() {
        return connection.getHeaderFields();
    }

    @Override
    public boolean dispatchAddResumeOffset(String offsetMethod, long length) {
        // Never applies a resume offset, whatever offsetMethod and length are passed.
        return false;
    }

    @Override
    public int getResponseCode() throws IOException {
        // Stays 0 for non-HTTP URLs. For HTTP, the call connects if needed and yields -1 when the
        // response is not valid HTTP.
        int responseCode = 0;
        if (connection instanceof HttpURLConnection) {
            HttpURLConnection httpConnection = (HttpURLConnection) connection;
            responseCode = httpConnection.getResponseCode();
        }
        return responseCode;
    }

    @Override
    public void execute() throws IOException {
        connection.connect();
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return connection.getInputStream();
    }

    @Override
    public void ending() {
        try {
            // Fetching the stream here may itself open the connection. An IOException is ignored,
            // but unchecked exceptions still propagate.
            connection.getInputStream().close();
        } catch (IOException e) {
            //DO nothing
        }
    }

    /**
     * All three fields may be null, which keeps the URLConnection defaults. Although private, the
     * enclosing class can read them because it holds this nested class.
     */
    public static class ConnectionOptions {

        private Proxy proxy;
        private Integer connectTimeout;
        private Integer readTimeout;

    }

    public static class ConnectionFactory implements FileDownloadHelper.ConnectionCreator {

        private final ConnectionOptions options;

        /**
         * Null options mean every created connection uses the default proxy and timeouts.
         */
        public ConnectionFactory() {
            this(null);
        }

        public ConnectionFactory(ConnectionOptions options) {
            this.options = options;
        }

        @Override
        public FileDownloadConnection create(String location) throws IOException {
            // Makes a fresh wrapper, and so a fresh URLConnection, on each call.
            return new UrlConnectionWrapper(location, options);
        }

    }

}
