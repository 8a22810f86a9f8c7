/*
 * Adapts an OkHttp client to the file downloader's connection interface. Headers accumulate on a
 * request builder. execute builds the request once and runs the call synchronously, storing the
 * response that the response getters read, so getResponseCode and getInputStream throw until
 * execute has run. ending clears both request and response. The nested factory builds a single
 * OkHttpClient lazily and shares it across every connection it creates.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import com.liulishuo.filedownloader.connection.FileDownloadConnection;
import com.liulishuo.filedownloader.util.FileDownloadHelper;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpConnection2 implements FileDownloadConnection {
    private final Request.Builder requestBuilder;
    /**
     * Built once, on the first request-header query or execute; headers added after that are not
     * in it until ending clears it.
     */
    private Request request;
    private Response response;
    final OkHttpClient client;

    public HttpConnection2(String url, OkHttpClient client2) {
        this(new Request.Builder().url(url), client2);
    }

    HttpConnection2(Request.Builder requestBuilder2, OkHttpClient client2) {
        requestBuilder = requestBuilder2;
        client = client2;
    }

    @Override
    public void addHeader(String key, String value) {
        requestBuilder.addHeader(key, value);
    }

    @Override
    public Map<String, List<String>> getRequestHeaderFields() {
        if (request == null) {
            request = requestBuilder.build();
        }
        return request.headers().toMultimap();
    }

    @Override
    public Map<String, List<String>> getResponseHeaderFields() {
        // Returns null rather than an empty map before execute or after ending.
        if (response == null) {
            return null;
        }
        return response.headers().toMultimap();
    }

    @Override
    public int getResponseCode() {
        if (response != null) {
            return response.code();
        }
        throw new IllegalStateException("Please invoke #execute first!");
    }

    @Override
    public void execute() throws IOException {
        if (request == null) {
            request = requestBuilder.build();
        }
        // The call is synchronous and blocks until the response headers arrive.
        response = client.newCall(request).execute();
    }

    @Override
    public InputStream getInputStream() {
        if (response != null) {
            return response.body().byteStream();
        }
        throw new IllegalStateException("Please invoke #execute first!");
    }

    @Override
    public String getResponseHeaderField(String name) {
        return response == null ? null : response.header(name);
    }

    @Override
    public boolean dispatchAddResumeOffset(String contentType, long minSizeInBytes) {
        return false;
    }

    @Override
    public boolean setRequestMethod(String method) {
        return false;
    }

    @Override
    public void ending() {
        request = null;
        response = null;
    }

    public static class HttpConnectionFactory implements FileDownloadHelper.ConnectionCreator {
        private OkHttpClient client;
        private OkHttpClient.Builder clientBuilder;

        public HttpConnectionFactory() {

        }

        public HttpConnectionFactory(OkHttpClient.Builder clientBuilder2) {
            clientBuilder = clientBuilder2;
        }

        @Override
        public FileDownloadConnection create(String url) {
            // Double-checked under the class lock so concurrent first calls build one client; the
            // builder is dropped once used.
            if (client == null) {
                synchronized (HttpConnectionFactory.class) {
                    if (client == null) {
                        client = clientBuilder != null ? clientBuilder.build() : new OkHttpClient();
                        clientBuilder = null;
                    }
                }
            }
            return new HttpConnection2(url, client);
        }
    }
}
