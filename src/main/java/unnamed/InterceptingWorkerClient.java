package unnamed;

import android.webkit.ServiceWorkerClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

// Intercepts all service worker requests and passes them to a web resource interceptor
public class InterceptingWorkerClient extends ServiceWorkerClient {
    private final WebResourceInterceptor interceptor;

    public InterceptingWorkerClient(final WebResourceInterceptor interceptor) {
        super();
        this.interceptor = interceptor;
    }

    /**
     * Every service worker request goes to the interceptor, and its response, null included, is
     * returned to WebView unchanged.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(final WebResourceRequest request) {
        return this.interceptor.interceptRequest(request);
    }
}
