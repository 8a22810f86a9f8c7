/*
 * When a feature check passes, hands ParseOutputSink's instance an interceptor. For each request,
 * the interceptor passes the URL and headers to WebResourceHelper with the tag 'serviceworker' and
 * two lazily built OkHttp clients, one that follows redirects and one that does not. Both clients
 * share the same base configuration and the same proxy-bypass rule. If the loaded classes do not
 * match the calls made here, the error is logged and construction finishes without an interceptor.
 */
package com.gardelia.video.castitall;

import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import com.garvelin.android.utils.AppSupport;
import com.garvelin.android.utils.HttpClientUtils;
import com.garvelin.android.utils.PermissionUtils;

import java.net.Proxy;

import okhttp3.OkHttpClient;

import unnamed.MediaUrlChecker;
import unnamed.ParseOutputSink;
import unnamed.WebResourceInterceptor;

class ServiceWorkerInterceptor {

    private static final String TAG;
    /**
     * Both clients are built on first use by their getters and reused for later requests; each
     * stays null until then.
     */
    private OkHttpClient nonRedirectClient;
    private OkHttpClient redirectClient;

    static {
        PermissionUtils.isDebug();
        TAG = ServiceWorkerInterceptor.class.getSimpleName();
    }

    public ServiceWorkerInterceptor(){
        // An interceptor is created only when this feature check passes; otherwise the object
        // holds no clients and the constructor does nothing else.
        if (MediaUrlChecker.isSupported("SERVICE_WORKER_BASIC_USAGE")) {
            try {
                ParseOutputSink.getInstance().accept(new WebResourceInterceptor() {
                    @Override
                    public WebResourceResponse interceptRequest(WebResourceRequest request) {
                        // Passes null for the first two arguments, the source tag 'serviceworker',
                        // and the clients built lazily by the getters below.
                        return new WebResourceHelper().shouldInterceptRequest(null, null, "serviceworker",
                                getNonRedirectClient(), getRedirectClient(), request.getUrl().toString(),
                                request.getRequestHeaders());

                    }
                });
            } catch(IncompatibleClassChangeError c){
                AppSupport.logException(c);
                Log.w(TAG, c);
            }
        }
    }

    /**
     * Lazily builds the client that follows both plain redirects and redirects between HTTP and
     * HTTPS.
     */
    private OkHttpClient getRedirectClient() {
        if (redirectClient == null) {
            OkHttpClient.Builder b = new OkHttpClient.Builder();
            HttpClientUtils.configureClient(b);
            // Bypasses any proxy only when the app's proxy setting is off and casting is
            // supported, the same rule the other client uses.
            if (!AppSettings.getProxyEnabled() && CastItAllApplication.isCastSupported()) {
                b.proxy(Proxy.NO_PROXY);
            }
            b.followRedirects(true);
            b.followSslRedirects(true);
            redirectClient = b.build();
        }
        return redirectClient;
    }


    /**
     * Same as the redirect client but with both kinds of redirect turned off, so WebResourceHelper
     * receives 3xx responses itself.
     */
    private OkHttpClient getNonRedirectClient() {
        if (nonRedirectClient == null) {
            OkHttpClient.Builder b = new OkHttpClient.Builder();
            HttpClientUtils.configureClient(b);
            if (!AppSettings.getProxyEnabled() && CastItAllApplication.isCastSupported()) {
                b.proxy(Proxy.NO_PROXY);
            }
            b.followRedirects(false);
            b.followSslRedirects(false);
            nonRedirectClient = b.build();
        }
        return nonRedirectClient;
    }
}
