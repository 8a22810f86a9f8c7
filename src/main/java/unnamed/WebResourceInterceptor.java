package unnamed;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

/**
 * Subclasses choose the response returned for an intercepted web request.
 */
public abstract class WebResourceInterceptor {
    /**
     * Intercept the request and return a response.
     *
     * @param request The request to be intercepted
     */
    public abstract WebResourceResponse interceptRequest(WebResourceRequest request);
}
