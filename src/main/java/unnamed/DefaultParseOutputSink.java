package unnamed;

import android.webkit.ServiceWorkerController;

/**
 * Hands the interceptor to the WebView's service worker controller, which then sends every
 * service worker request through it.
 */
class DefaultParseOutputSink extends ParseOutputSink {
    @Override
    public void accept(WebResourceInterceptor output) {
        ServiceWorkerController.getInstance().setServiceWorkerClient(new InterceptingWorkerClient(output));
    }
}
