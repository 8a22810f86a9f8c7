/*
 * Drives a browser tab's WebView: decides which navigations to cancel, reroute or hold behind a
 * snackbar, sends GET resource loads through WebResourceHelper with two lazily built OkHttp
 * clients, and reacts to page start, page finish, errors, HTTP auth and SSL problems. Each page
 * start clears the old VideoCache tag and opens a new one, resets the blocked-ad counter, applies
 * a per-URL user agent and pauses the tab. onPageFinished later unpauses the tab and injects the
 * helper script. Several pieces of state are static and shared by every instance: the ad host
 * list, the single allowed ad host, the premium redirect flag and the sampled load times. Every
 * WebView callback catches any Throwable, logs and reports it, then rethrows it later on the UI
 * thread.
 */
package com.gardelia.video.castitall;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gardelia.video.castitall.db.CastDatabase;
import com.gardelia.video.castitall.db.Session2;
import com.gardelia.video.castitall.history.HistoryItem;
import com.gardelia.video.castitall.videolist.VideoCache;
import com.google.android.material.snackbar.Snackbar;
import com.garvelin.android.utils.AppSupport;
import com.garvelin.android.utils.DialogUtils;
import com.garvelin.android.utils.HttpClientUtils;
import com.garvelin.android.utils.PermissionUtils;
import com.garvelin.android.utils.UiUtils;

import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;

import unnamed.AlertDialogBuilder;
import unnamed.AnalyticsEvent;
import unnamed.AnalyticsManager;
import unnamed.ColorResolver;
import unnamed.IoScheduler;
import unnamed.PageLoadSampling;
import unnamed.PremiumPrompt;

public class BrowserWebClient extends WebViewClient {

    /**
     * JavaScript that appends a non-async script element with id ibScript, loading ibfunctions.js
     * from WebBrowser.jsLibraryPath. Running it twice on one page adds two such elements, so
     * callers that want at most one copy use CHECK_FUNCTIONS_SCRIPT.
     */
    public static final String INJECT_FUNCTIONS_SCRIPT = "var ibScript = document.createElement( 'script' );" +
            "ibScript.type = 'text/javascript';" +
            "ibScript.async = false;" +
            "ibScript.id = 'ibScript';" +
            "ibScript.src = '" + WebBrowser.jsLibraryPath + "ibfunctions.js'; document.body.appendChild(ibScript);";

    /**
     * Wraps the injection in a check for an existing element with id ibScript, so it can be
     * evaluated repeatedly on the same document without loading the library again.
     */
    public static final String CHECK_FUNCTIONS_SCRIPT = "if (document.getElementById('ibScript') == null){" + INJECT_FUNCTIONS_SCRIPT +"}";

    /**
     * True on Lollipop and later. flushCookies then calls CookieManager.flush; otherwise it falls
     * back to the older CookieSyncManager path.
     */
    public static final boolean USE_COOKIE_MANAGER = PermissionUtils.isLollipopOrLater;

    private static final String TAG = BrowserWebClient.class.getName();

    /**
     * Lower-cased host of currentUrl, or null when the URL could not be parsed. setCurrentUrl
     * reads it to decide WebResourceHelper.blockNonAds.
     */
    private String currentHost;

    /**
     * Set once the first net::ERR_CONNECTION_CLOSED triggers a reload. Nothing in this class
     * clears it, so each client retries that error at most once.
     */
    private boolean reloadedOnConnectionClosed = false;
    /**
     * Last URL passed to setCurrentUrl. It stays null until the first navigation or page start
     * records one.
     */
    private String currentUrl = null;
    /**
     * User agent chosen by applyUserAgent for the current URL. It is also handed to
     * WebResourceHelper.runHeaderCheck during navigation.
     */
    private String defaultUserAgent;
    /**
     * When non-empty, this overrides defaultUserAgent in WebSettings. It only takes effect on the
     * next applyUserAgent call, not when it is set.
     */
    private String customUserAgent;

    private WebViewController browserTab;
    private final WebSettings webSettings;
    private Bitmap favicon;

    /**
     * Both clients are built lazily and cached per instance. One follows redirects and the other
     * returns them unfollowed, and both go to WebResourceHelper on every intercepted request.
     */
    private OkHttpClient followingClient = null;
    private OkHttpClient nonFollowingClient = null;

    /**
     * Wall-clock time of the latest onPageStarted, or -1 before any. onPageFinished subtracts it
     * to get a load time.
     */
    private long pageStartTime = -1;
    private static final boolean DEBUG = PermissionUtils.isDebugBuild();
    /**
     * Load times shared by all instances. The list is only ever appended to, so the sampled
     * average covers every sampled page since the process started.
     */
    private static final List<Long> loadTimes = new ArrayList<>();
    /**
     * Refreshed from the premium check on each page start. Because it is static, the most recent
     * value applies to every tab's redirect check.
     */
    private static boolean redirectBlockEnabled = false;

    /**
     * Resets the shared WebResourceHelper.forceSync, which also appears in the analytics keys. It
     * then opens a page tag right away, so the tab has a tag before the first onPageStarted
     * replaces it.
     */
    public BrowserWebClient(WebViewController tab, WebSettings webSet) {
        browserTab = tab;
        webSettings = webSet;
        WebResourceHelper.forceSync = false;
        startTracking();
    }

    /**
     * A fresh WebResourceHelper is created per request and given both HTTP clients. The response
     * goes back to the WebView, where null means the WebView fetches the resource itself.
     */
    private WebResourceResponse interceptRequest(final WebView view,
                                                 String urlAsString,
                                                 Map<String, String> headers) {
        WebResourceHelper wrh = new WebResourceHelper();
        return wrh.shouldInterceptRequest(view, browserTab, "intercept",
                getNonFollowingHttpClient(), getFollowingHttpClient(), urlAsString, headers);
    }

    private void onUrlChanged(final WebView view, final String newUrl) {
        setCurrentUrl(newUrl);
    }

    /**
     * Zeroes the shared blocked-ad counter that getStateCount reports, then gives the tab the new
     * page tag along with this client.
     */
    private void trackPage(VideoCache.PageTag pageTag) {
        WebResourceHelper.blockedAdCount = 0;
        browserTab.assignTag(pageTag, this);

    }

    /**
     * Blanks X-Requested-With and adds no-cache headers before loading. A map supplied by the
     * caller is changed in place; a null map is replaced with a new one.
     */
    protected static void loadUrlWithNoCache(String url, WebView webView, Map<String,String> additionalHeaders) {
        if (additionalHeaders == null) {
            additionalHeaders = new HashMap<>();
        }
        additionalHeaders.put("X-Requested-With", "");
        additionalHeaders.put("Pragma", "no-cache");
        additionalHeaders.put("Cache-Control", "no-cache");
        webView.loadUrl(url, additionalHeaders);
    }

    /**
     * Shared decision for both shouldOverrideUrlLoading overloads. True means the WebView must not
     * load urlAsString itself, because it was reloaded with no-cache headers, stopped, sent back
     * or held behind a snackbar. False lets the load go ahead. request is null on the older
     * overload, so request headers are then unavailable.
     */
    private boolean handleUrlLoading(final WebView view, final String urlAsString, WebResourceRequest request) {
        long start = -1;
        if (DEBUG) {
            start = System.currentTimeMillis();
        }
        try {
            URL url;
            try {
                url = new URL(urlAsString.toLowerCase());
                final String host = url.getHost();
                // Plain-http hosts matched by isKissAnimeUrl, and any host matched by
                // isOpenLoadUrl, are reloaded through loadUrlWithNoCache. Returning true cancels
                // the original navigation.
                if  (((WebResourceHelper.isKissAnimeUrl(host) && url.getProtocol() != null && url.getProtocol().equals("http")) || WebResourceHelper.isOpenLoadUrl(host))) {
                    loadUrlWithNoCache(urlAsString, browserTab.getWebView(), null);
                    return true;
                } else if (!TextUtils.isEmpty(host)) {
                    final String lowerCasedDomain = host.toLowerCase();
                    // The one host the user let through from the snackbar skips the ad check
                    // entirely. Only a single host is remembered, and it is shared across tabs.
                    if (!lowerCasedDomain.equals(WebResourceHelper.allowedAdHost)) {
                        // binarySearch requires adBlockHosts to be sorted in natural String order;
                        // an unsorted list gives unreliable matches. A non-negative index means
                        // the exact lower-cased host is listed, so a subdomain of a listed host
                        // does not match here.
                        if (WebResourceHelper.adBlockHosts != null && Collections.binarySearch(WebResourceHelper.adBlockHosts, lowerCasedDomain) >= 0) {
                            if (AppSettings.getLogAdBlock()) {
                                Log.w(TAG, "Rd: AdBlock: Site could be blocked " + urlAsString);
                            }
                            // With premium and the redirect setting both on, the navigation is
                            // cancelled and a snackbar offers to open it anyway. Tapping the
                            // action records the host as allowed and loads the URL in the same
                            // view.
                            if (AppSettings.getRedirectAdBlock() && redirectBlockEnabled) {
                                final WebBrowser browser = browserTab.getBrowser();
                                final Snackbar snackbar = Snackbar.make(browser.findViewById(R.id.coordinator),
                                        R.string.redirect_blocked_bar_message,
                                        Snackbar.LENGTH_LONG).
                                        setAction(R.string.tap_to_open_blocked_redirect_bar_button, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                WebResourceHelper.allowedAdHost = lowerCasedDomain;
                                                try {
                                                    view.loadUrl(urlAsString);
                                                } catch (Throwable e) {
                                                    Log.w(TAG, "Error opening url", e);
                                                    AppSupport.logException(e);
                                                    Toast.makeText(browser, R.string.error_opening_redirect, Toast.LENGTH_LONG).show();
                                                }
                                            }
                                        });
                                snackbar.setActionTextColor(ColorResolver.getColor(browser, R.color.color_accent));
                                // The snackbar text is forced to white and ellipsized. The same
                                // styling is repeated for every snackbar in this class.
                                TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                                textView.setTextColor(Color.WHITE);
                                UiUtils.ellipsizeSnackbar(snackbar);
                                snackbar.show();
                                return true;
                            } else if (!redirectBlockEnabled) {
                                final WebBrowser browser = browserTab.getBrowser();
                                Snackbar snackbar = Snackbar.make(browser.findViewById(R.id.coordinator),
                                        R.string.website_redirected_to_ad,
                                        Snackbar.LENGTH_LONG).
                                        setAction(R.string.tap_to_block_ad_redirects,
                                                new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(final View v) {
                                                        PremiumPrompt.show(
                                                                browser, "redirect",
                                                                new PremiumPrompt.Listener() {
                                                                    @Override
                                                                    public void onPremiumGranted() {
                                                                        // isPremium is checked again after the prompt
                                                                        // reports a grant, before ad blocking is switched
                                                                        // on.
                                                                        if (browser.isPremium()) {
                                                                            AppSettings.setAdBlock(true);
                                                                            AppSettings.enableAdBlock(browser);
                                                                        }
                                                                    }
                                                                },
                                                                browser.getString(R.string.ad_block_requires_premium),
                                                                new DialogInterface.OnDismissListener() {
                                                                    @Override
                                                                    public void onDismiss(DialogInterface dialog) {
                                                                        browser.onDialogDismissed(dialog);
                                                                    }
                                                                }
                                                        );
                                                    }
                                                }
                                        );
                                snackbar.setActionTextColor(ColorResolver.getColor(browser, R.color.color_accent));
                                TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                                textView.setTextColor(Color.WHITE);
                                UiUtils.ellipsizeSnackbar(snackbar);
                                snackbar.show();
                            }
                        } else {
                            if (AppSettings.getLogAdBlock()) {
                                Log.w(TAG, "Rd: AdBlock: not an ad " + urlAsString);
                            }
                        }
                    }
                }
            } catch (MalformedURLException e) {
                Log.w(TAG, "Unable to check url domain", e);
                // This could be market:// so need to look for that
                if (urlAsString.toLowerCase().startsWith("market://")) {
                    Log.w(TAG, "Not redirecting to market url " + urlAsString);
                    browserTab.getWebView().stopLoading();
                    return true;
                }
                else if (urlAsString.startsWith("globoplay://")) {
                    // This second scheme check is case-sensitive. On a match, the tab goes back,
                    // posted to the UI thread. Any other unparseable scheme falls through and
                    // returns false.
                    Log.w(TAG, "Not redirecting to globo url " + urlAsString);
                    UiUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            browserTab.getWebView().goBack();
                        }
                    });
                    return true;
                }

            }
            // The URL is recorded only while none is known or when it equals the current one
            // exactly, so a navigation to a different URL leaves currentUrl unchanged here.
            // onPageStarted applies a similar test.
            if (currentUrl == null || currentUrl.equals(urlAsString)) {
                onUrlChanged(view, urlAsString);
            }
            try {
                Map<String, String> requestHeaders = null;
                // WebResourceRequest headers exist only on Lollipop and later; otherwise null goes
                // to runHeaderCheck. Any failure there is caught, so the method still returns
                // false.
                if (PermissionUtils.isLollipopOrLater && request != null) {
                    requestHeaders = request.getRequestHeaders();
                }
                WebResourceHelper.runHeaderCheck(requestHeaders, urlAsString, browserTab, defaultUserAgent);
            } catch (Throwable e) {
                if (DEBUG) {
                    Log.w(TAG, "Error checking headers.", e);
                }
            }
            return false;
        } finally {
            // Timing is logged in debug builds only, on every exit path, including the early
            // returns above.
            if (DEBUG) {
                long end = System.currentTimeMillis();
                AppSupport.logTiming(start, end, "webclient shouldoverrideurlloading", urlAsString);
            }
        }
    }

    private String trimTrailingSlash(String url) {
        String toReturn = url;

        if (url != null && url.endsWith("/") && url.length() > 2) {
            toReturn = url.substring(0, url.length()-1);
        }
        return toReturn;
    }

    /**
     * The client is cached for the life of this instance, so later changes to the proxy setting do
     * not reach it. The system proxy is bypassed only when the app proxy setting is off and
     * casting is supported.
     */
    private OkHttpClient getFollowingHttpClient() {
        if (followingClient == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            HttpClientUtils.configureClient(builder);
            if (!AppSettings.getProxyEnabled() && CastItAllApplication.isCastSupported()) {
                builder.proxy(Proxy.NO_PROXY);
            }
            builder.followRedirects(true);
            builder.followSslRedirects(true);
            followingClient = builder.build();
        }
        return followingClient;
    }

    /**
     * Configured like the following client, except that HTTP and HTTPS redirects are returned to
     * the caller instead of followed.
     */
    private OkHttpClient getNonFollowingHttpClient() {
        if (nonFollowingClient == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            HttpClientUtils.configureClient(builder);
            if (!AppSettings.getProxyEnabled() && CastItAllApplication.isCastSupported()) {
                builder.proxy(Proxy.NO_PROXY);
            }
            builder.followRedirects(false);
            builder.followSslRedirects(false);
            nonFollowingClient = builder.build();
        }
        return nonFollowingClient;
    }

    /**
     * Loads the script through a javascript: URL without checking for an earlier copy, unlike
     * injectCheckScript. Failures are reported to the application rather than rethrown.
     */
    private void injectFunctions() {
        try {
            browserTab.loadUrl("javascript:" + INJECT_FUNCTIONS_SCRIPT);
        } catch (Throwable e) {
            if (DEBUG) {
                Log.w(TAG, "Error inserting first function", e);
            }
            browserTab.getBrowser().getCastApplication().reportException(e);
        }

    }

    /**
     * Creates a tag stamped with the current time, registers it with VideoCache and makes it the
     * tab's active tag.
     */
    private void startTracking() {
        VideoCache.PageTag pageTag = new VideoCache.PageTag(
                System.currentTimeMillis());
        VideoCache.getInstance().addTag(pageTag);
        trackPage(pageTag);
    }

    /**
     * Returns the count of ads blocked since the last trackPage reset. The counter is static, so
     * any client starting a page resets it for all of them.
     */
    public int getStateCount() {
        return WebResourceHelper.blockedAdCount;
    }


    /**
     * Returns currentUrl, not the argument, unless url has a host that
     * WebResourceHelper.isNotIgnoredHost rejects, in which case it returns null. Unparseable URLs
     * and URLs without a host also give currentUrl.
     */
    public String getAllowedUrl(String url) {
        String toReturn = currentUrl;
        try {
            URI uri = new URI(url);
            String host = uri.getHost();
            if (host != null && !WebResourceHelper.isNotIgnoredHost(host)) {
                toReturn = null;
            }
        } catch (URISyntaxException e1) {
            if (DEBUG) {
                Log.w(TAG, "Invalid url " + url, e1);
            }

        }
        return toReturn;
    }

    public void setFavicon(Bitmap bitmap) {
        favicon = bitmap;
    }

    /**
     * Stops and destroys the view only when no tab in the browser still holds it. Errors are
     * logged and reported, not rethrown.
     */
    public void destroyWebView(WebView webView) {
        try {
            webView.getUrl();
            if (!browserTab.getBrowser().hasTabWithView(webView)) {
                //No tab using the view anymore, so we can clear it
                browserTab.getBrowser().stopWebView(webView);
                browserTab.getBrowser().destroyWebView(webView);
            }
        } catch (Throwable e) {
            if (DEBUG) {
                Log.w(TAG, "Error destroying webview", e);
            }
            AppSupport.logException(e);
        }


    }

    /**
     * Hides progress and unpauses the tab first. It then either retries a closed connection once
     * or, for an unsupported scheme in a closable tab, shows a dialog saying the site tried to
     * open an app.
     */
    public void onConnectionError(WebView view, String description, int errorCode) {
        browserTab.getBrowser().hideProgressBar(view);
        browserTab.setPaused(false);
        if (!reloadedOnConnectionClosed && "net::ERR_CONNECTION_CLOSED".equals(description)) {
            browserTab.getWebView().reload();
            reloadedOnConnectionClosed = true;
        } else if (errorCode == WebViewClient.ERROR_UNSUPPORTED_SCHEME && browserTab.canClose()) {
            DialogUtils.showErrorDialog(browserTab.getBrowser(), R.string.generic_error_dialog_title, R.string.website_trying_to_open_app);
        }

    }

    public void onTabStateChanged(boolean isVisible) {

    }

    public Bitmap getFavicon() {
        return favicon;
    }

    /**
     * Besides storing the URL, this recomputes the shared blockNonAds flag and the user agent.
     * blockNonAds becomes true when the host contains any skipHeaderHosts entry as a substring,
     * for example host m.example.org against entry example.org. If the URL cannot be parsed, the
     * flag keeps its earlier value.
     */
    void setCurrentUrl(String url) {
        this.currentUrl = url;
        try {
            URL currentURL = new URL(url);
            currentHost = currentURL.getHost().toLowerCase();
            String baseUrl = currentURL.getProtocol() + "://" + currentHost;
        } catch (MalformedURLException e) {
            if (DEBUG) {
                Log.w(TAG, "Unable to parse url " + url);
            }
            currentHost = null;
        }
        if (currentHost != null) {
            boolean isSkippedHost = false;
            for (String host: WebResourceHelper.skipHeaderHosts) {
                if (currentHost.contains(host)) {
                    isSkippedHost = true;
                    break;
                }
            }
            WebResourceHelper.blockNonAds = isSkippedHost;
        }
        // The per-URL agent is computed even when parsing failed, since getUserAgentForUrl
        // receives the raw string.
        String userAgentForUrl = UserAgentManager.getUserAgentForUrl(browserTab.getWebView(), url);
        applyUserAgent(userAgentForUrl);
    }

    public String getDefaultUserAgent() {
        return defaultUserAgent;
    }

    public void setCustomUserAgent(String customUserAgent) {
        this.customUserAgent = customUserAgent;
    }

    /**
     * Can be run repeatedly on the same page, because the script first checks for the ibScript
     * element.
     */
    public void injectCheckScript() {
        try {
            browserTab.loadUrl("javascript:" + CHECK_FUNCTIONS_SCRIPT);
        } catch (Throwable e) {
            if (DEBUG) {
                Log.w(TAG, "Error inserting first function", e);
            }
            browserTab.getBrowser().getCastApplication().reportException(e);
        }
    }

    /**
     * Before Lollipop, the sync runs either on the WebAuthHelper scheduler or on the calling
     * thread, depending on PermissionUtils.syncCookiesOnScheduler.
     */
    static void flushCookies() {
        if (USE_COOKIE_MANAGER) {
            CookieManager.getInstance().flush();
        } else {
            if (PermissionUtils.syncCookiesOnScheduler) {
                WebAuthHelper.getScheduler().execute(new Runnable() {
                    @Override
                    public void run() {
                        CookieSyncManager.getInstance().sync();
                    }
                });
            } else {
                CookieSyncManager.getInstance().sync();
            }

        }
    }

    /**
     * A null userAgent falls back to session.getUrl() when a Session2 exists; with no session,
     * defaultUserAgent becomes null. A non-empty custom agent is what the WebView actually uses.
     * For example, custom "X" and default "Y" sets "X", while defaultUserAgent still holds "Y".
     */
    protected void applyUserAgent(String userAgent) {
        Session2 session = Session2.getInstance();
        if (userAgent != null || session == null) {
            defaultUserAgent = userAgent;
        } else {
            defaultUserAgent = session.getUrl();
        }
        if (webSettings != null) {
            if (!TextUtils.isEmpty(customUserAgent)) {
                webSettings.setUserAgentString(customUserAgent);
            } else {
                webSettings.setUserAgentString(defaultUserAgent);
            }
        }
    }

    /**
     * Runs on each history change, including reloads. It updates the tab's title and last URL and
     * notifies the browser. For closable tabs, it records the visit on the IO scheduler, off the
     * calling thread.
     */
    @Override
    public void doUpdateVisitedHistory(final WebView view, final String url, boolean isReload) {
        try {
            super.doUpdateVisitedHistory(view, url, isReload);
            String title = view.getTitle();
            browserTab.setTitle(title);
            browserTab.setLastUrl(url);
            browserTab.getBrowser().onPageUpdated(view, url);
            if (browserTab.canClose()) {
                IoScheduler.getInstance().scheduleDirect(new HistoryUpdateTask(url, title));
            }
        } catch (final Throwable t) {
            Log.w(TAG, t);
            AppSupport.logException(t);
            UiUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sneakyThrow(t);
                }
            });
        }
    }

    public void injectScripts() {
        injectFunctions();
    }

    /**
     * Timing analytics run first. Script injection, unpausing, browser notification, hiding
     * progress and attaching video events follow in that order, then the form tweak for matched
     * hosts.
     */
    @Override
    public void onPageFinished(final WebView view, final String url) {
        try {
            AppSupport.logTiming(pageStartTime, System.currentTimeMillis(), "webclient pagefinished", url);
            // Samples are collected only before AppSettings reports initialization, and only when
            // PageLoadSampling selects this load.
            if (!AppSettings.getInitialized() && PageLoadSampling.isSampled()) {
                long end = System.currentTimeMillis();
                long time = end - pageStartTime;
                loadTimes.add(time);
                long total = 0;
                for (Long i: loadTimes) {
                    total += i;
                }
                // The list was appended to just above, so its size is at least one. For example,
                // samples of 300 and 500 ms give a total of 800 and an average of 400.
                long average = total / loadTimes.size();
                String message = "Timing - Average - " + average + " last took " + time;
                // withproxy is true only when the proxy setting is off and the URL does not start
                // with https; it selects the With_proxy_ key. Otherwise needsInterception chooses
                // between the other two keys. Every key ends in the forceSync value, for example
                // Took_false.
                boolean withproxy = !AppSettings.getProxyEnabled();
                withproxy = withproxy && !url.startsWith("https");
                AnalyticsEvent event = new AnalyticsEvent("PageLoadNew");
                event.putNumber("Took_" + WebResourceHelper.forceSync, time);
                if (withproxy) {
                    event.putNumber("With_proxy_" + WebResourceHelper.forceSync, time);
                } else {
                    if (!WebResourceHelper.needsInterception()) {
                        event.putNumber("With_intercept_" + WebResourceHelper.forceSync, time);
                    } else {
                        event.putNumber("Without_any_" + WebResourceHelper.forceSync, time);
                    }
                }
                if (url != null) {
                    try {
                        URL u = new URL(url);
                        event.putText("protocol_" + WebResourceHelper.forceSync, u.getProtocol());
                    } catch (MalformedURLException e) {
                        event.putText("protocol_" + WebResourceHelper.forceSync, "exception");
                    }
                } else {
                    event.putText("protocol_" + WebResourceHelper.forceSync, "null url");
                }

                AnalyticsManager.getInstance().logEvent(event);
            }
            injectScripts();
            browserTab.setPaused(false);
            browserTab.getBrowser().onPageFinished(view, url);
            browserTab.getBrowser().hideProgressBar(view);
            browserTab.attachVideoEvents();
            try {
                // For plain-http pages matched by isKissAnimeUrl, both search forms are switched
                // to GET. Failures here are only logged and do not reach the outer handler.
                URL currentURL = new URL(url.toLowerCase());
                String host = currentURL.getHost();
                if (WebResourceHelper.isKissAnimeUrl(host) && currentURL.getProtocol() != null && currentURL.getProtocol().equals("http")) {
                    view.loadUrl("javascript:document.getElementById('formSearch').setAttribute('method','get')");
                    view.loadUrl("javascript:document.getElementById('formAdvancedSearch').setAttribute('method','get')");
                }
            } catch (final Throwable t) {
                Log.w(TAG, t);
            }
        } catch (final Throwable t) {
            Log.w(TAG, t);
            AppSupport.logException(t);
            UiUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sneakyThrow(t);
                }

            });
        }
    }

    /**
     * Handles popup tabs, pauses the tab, loads the ad host list if it is empty, records the URL,
     * swaps the page tag and clears the old favicon, then calls super last.
     */
    @Override
    public void onPageStarted(final WebView view, String url, Bitmap favicon) {
        try {
            String message = "onPageStarted " + url;
            pageStartTime = System.currentTimeMillis();
            // An incognito tab not yet marked force-play is treated as a popup. Setting forcePlay
            // first means only its first page start shows the snackbar.
            if (browserTab.isIncognito() && !browserTab.isForcePlay()) {
                browserTab.setForcePlay(true);
                boolean possibleAd = false;
                try {
                    // The host is looked up exactly in the sorted ad list to choose between the
                    // ad-popup message and the plain popup message. Parse failures just leave
                    // possibleAd false.
                    String host = new URL(url.toLowerCase()).getHost();
                    if (WebResourceHelper.adBlockHosts != null && host != null && Collections.binarySearch(WebResourceHelper.adBlockHosts, host) >= 0) {
                        possibleAd = true;
                    }
                } catch (Throwable th) {
                    Log.w(TAG, "Popup: Error creating uri for " + url, th);
                }
                Snackbar snackbar = Snackbar.make(browserTab.getBrowser().findViewById(R.id.coordinator),
                        possibleAd ? R.string.ad_popup_blocked: R.string.popup_blocked,
                        Snackbar.LENGTH_LONG).
                        setAction(R.string.tap_to_open_popup, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                browserTab.attachTo();
                            }
                        }).addCallback(new Snackbar.Callback() {
                    @Override
                    public void onDismissed(Snackbar snackbar, final int event) {
                        UiUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Any dismissal other than tapping the action, such as a timeout
                                // or a swipe, destroys the popup's view.
                                if (event != DISMISS_EVENT_ACTION) {
                                    destroyWebView(view);
                                }
                            }
                        });
                    }
                });
                snackbar.setActionTextColor(ColorResolver.getColor(browserTab.getBrowser(), R.color.color_accent));
                TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                textView.setTextColor(Color.WHITE);
                UiUtils.ellipsizeSnackbar(snackbar);
                snackbar.show();
            }
            browserTab.setPaused(true);
            browserTab.getBrowser().onPageLoadStarted();
            // The ad list is loaded lazily on the first page start that finds it empty or missing,
            // and is then shared by every client.
            if (WebResourceHelper.adBlockHosts == null || WebResourceHelper.adBlockHosts.isEmpty()) {
                WebResourceHelper.adBlockHosts = AdBlockList.getBlockedHosts();
            }
            String trimmedUrl = trimTrailingSlash(url);
            if (currentUrl == null || currentUrl.equals(trimmedUrl)) {
                browserTab.onFavicon(url, favicon);
                onUrlChanged(view, url);
            }
            // Refreshes the shared premium flag that handleUrlLoading uses to choose between
            // blocking a redirect and offering premium.
            redirectBlockEnabled = CastItAllApplication.isPremium(view.getContext());

            // The WebView's tag is cast to VideoCache.PageTag. The old page's entries are cleared
            // before startTracking registers a new tag.
            Object tag = browserTab.getWebView().getTag();

            if (tag != null) {
                VideoCache.getInstance().clearTag((VideoCache.PageTag) tag);
            }

            startTracking();

            browserTab.onPageStarted(view, url);

            // Cleared so the previous page's favicon is not reported for the new one until
            // setFavicon is called again.
            this.favicon = null;
            super.onPageStarted(view, url, favicon);
        } catch (final Throwable t) {
            Log.w(TAG, t);
            AppSupport.logException(t);
            UiUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sneakyThrow(t);
                }
            });
        }

    }

    /**
     * Legacy error callback. It delegates to onConnectionError with the WebView error code and
     * description.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onReceivedError(WebView view, int errorCode,
                                String description, String failingUrl) {
        try {
            super.onReceivedError(view, errorCode, description, failingUrl);
            onConnectionError(view, description, errorCode);
        } catch (final Throwable t) {
            Log.w(TAG, t);
            AppSupport.logException(t);
            UiUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sneakyThrow(t);
                }
            });
        }

    }

    /**
     * Stored credentials are used without asking only when the handler allows it and both name and
     * password are present. Otherwise a dialog collects them, prefilled with any stored values.
     * Either path saves the pair in the WebView and through WebAuthHelper before proceeding.
     */
    @Override
    public void onReceivedHttpAuthRequest(final WebView view,
                                          final HttpAuthHandler handler, final String host,
                                          final String realm) {
        try {
            final Activity activity = browserTab.getBrowser();
            String[] userAndPassword = view.getHttpAuthUsernamePassword(host,
                    realm);
            boolean can = handler.useHttpAuthUsernamePassword();
            final String userName;
            final String password;
            if (userAndPassword != null && userAndPassword.length == 2) {
                userName = userAndPassword[0];
                password = userAndPassword[1];
            } else {
                userName = null;
                password = null;
            }
            if (can && userName != null && password != null) {
                view.setHttpAuthUsernamePassword(host, realm, userName, password);
                WebAuthHelper.putCredentials(host, userName, password);
                handler.proceed(userName, password);
            } else {
                String message = "Could not find user/pass for domain :" + host + " with realm = " + realm;
                AlertDialogBuilder builder = new AlertDialogBuilder(
                        activity);
                builder.setTitle(activity.getString(R.string.http_auth_title));
                final LinearLayout layout = new LinearLayout(activity);
                layout.setOrientation(LinearLayout.VERTICAL);
                final EditText username = new EditText(activity);
                username.setHint(activity
                        .getString(R.string.http_auth_username));
                username.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                layout.addView(username);
                final EditText passwordText = new EditText(activity);
                passwordText.setHint(activity
                        .getString(R.string.http_auth_password));
                passwordText.setInputType(InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                layout.addView(passwordText);
                if (!TextUtils.isEmpty(userName)) {
                    username.setText(userName);
                }

                if (!TextUtils.isEmpty(password)) {
                    passwordText.setText(password);
                }

                builder.setView(layout);

                builder.setPositiveButton(activity.getString(R.string.ok_dialog_button),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                String name = username.getText().toString();
                                String pass = passwordText.getText().toString();
                                view.setHttpAuthUsernamePassword(host, realm, name, pass);
                                WebAuthHelper.putCredentials(host, name, pass);
                                handler.proceed(name, pass);
                            }
                        });

                builder.setNegativeButton(activity.getString(R.string.cancel_dialog_button),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                handler.cancel();
                            }
                        });

                // The dialog is shown only while the activity is alive. If it is not, the handler
                // is neither proceeded nor cancelled here.
                if (activity instanceof Activity && UiUtils.isActivityAlive(activity)) {
                    builder.show();
                }

            }
        } catch (final Throwable t) {
            Log.w(TAG, t);
            AppSupport.logException(t);
            UiUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sneakyThrow(t);
                }
            });
        }

    }

    /**
     * Maps the primary SSL error to a message, then keys everything on the host of the failing
     * URL, or on the raw URL when it cannot be parsed. Hosts already in the ignore list proceed
     * silently; otherwise a dialog offers cancel, continue once, or continue and remember the
     * host.
     */
    @Override
    public void onReceivedSslError(WebView view, final SslErrorHandler handler,
                                   SslError error) {
        try {
            final WebBrowser browser = browserTab.getBrowser();
            final CastItAllApplication app = browser.getCastApplication();
            String errorString;
            int errorId = error.getPrimaryError();
            final String errorURL;
            switch (errorId) {
                case SslError.SSL_NOTYETVALID:
                case SslError.SSL_EXPIRED:
                case SslError.SSL_DATE_INVALID:
                    errorString = browser.getString(R.string.ssl_invalid_date);
                    break;
                case SslError.SSL_IDMISMATCH:
                    errorString = browser.getString(R.string.ssl_id_mismatch);
                    break;
                case SslError.SSL_UNTRUSTED:
                    errorString = browser.getString(R.string.ssl_untrusted);
                    break;
                case SslError.SSL_INVALID:
                    errorString = browser.getString(R.string.ssl_invalid);
                    break;
                default:
                    errorString = browser.getString(R.string.unknwon_error);
                    break;
            }
            URL url;
            String tempURL = error.getUrl();
            String temp = tempURL;
            try {
                url = new URL(tempURL);
                temp = url.getHost();
            } catch (MalformedURLException e) {
                Log.w(TAG, e);
                AppSupport.logException(e);
            }
            errorURL = temp;

            // Ignore entries are per host, so remembering one page lets every later URL on that
            // host through.
            if (CastDatabase.isSslIgnored(errorURL)) {
                String message = "Has ssl ignore for " + error.getUrl();
                handler.proceed();
                return;
            }

            AlertDialogBuilder builder = new AlertDialogBuilder(browser);
            builder.setCancelable(true);
            builder.setTitle(browser.getString(R.string.ssl_error_title));
            String message = browser.getString(R.string.ssl_error_message);
            message = message + "\n\n" + errorString + "\n\n" + errorURL;

            builder.setMessage(message);

            builder.setNegativeButton(R.string.cancel_dialog_button,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.dismiss();
                            handler.cancel();
                        }
                    });

            builder.setNeutralButton(R.string.continue_anyways,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.dismiss();
                            handler.proceed();
                        }
                    });

            builder.setPositiveButton(R.string.continue_dont_ask_again, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    handler.proceed();
                    CastDatabase.addSslIgnore(errorURL);
                }
            });

            // If the dialog cannot be shown, the error is reported and a toast explains it. The
            // handler is left undecided in that case, as it is when the activity is not alive.
            try {

                if (UiUtils.isActivityAlive(browser)) {
                    builder.show();
                }

            } catch (Throwable t) {
                if (DEBUG) {
                    Log.w(TAG, "Error showing dialog.", t);
                }
                app.reportException(t);
                Toast.makeText(app,
                        app.getString(R.string.message_for_error_displaying_ssl_dialog),
                        Toast.LENGTH_LONG).show();
            }
        } catch (final Throwable t) {
            Log.w(TAG, t);
            AppSupport.logException(t);
            UiUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sneakyThrow(t);
                }
            });
        }

    }

    /**
     * Only GET requests are intercepted; returning null for other methods lets the WebView perform
     * them itself. On an exception, null is returned as well.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public WebResourceResponse shouldInterceptRequest(final WebView view,
                                                      WebResourceRequest request) {
        try {
            if (DEBUG && PermissionUtils.isNougatOrLater) {
                request.isRedirect();
            }
            final String urlAsString = request.getUrl().toString();
            if (!"GET".equals(request.getMethod())) {
                //Not a get request. Ignore it
                return null;
            }
            return interceptRequest(view, urlAsString, request.getRequestHeaders());
        } catch (final Throwable t) {
            Log.w(TAG, t);
            AppSupport.logException(t);
            UiUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sneakyThrow(t);
                }
            });
        }
        return null;
    }

    /**
     * Pre-Lollipop overload. No method or headers are available, so every request goes to
     * interceptRequest with null headers.
     */
    @SuppressWarnings("deprecation")
    @Override
    public WebResourceResponse shouldInterceptRequest(final WebView view,
                                                      final String urlAsString) {
        try {
            return interceptRequest(view, urlAsString, (Map<String, String>) null);

        } catch (final Throwable t) {
            Log.w(TAG, t);
            AppSupport.logException(t);
            UiUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sneakyThrow(t);
                }
            });
        }
        return null;
    }

    /**
     * Delegates to handleUrlLoading with the request, so its headers can be checked. On an
     * exception, false is returned and the WebView loads the URL.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view,
                                            WebResourceRequest request) {
        try {
            if (DEBUG) {
                boolean isRedirect = false;
                if (PermissionUtils.isNougatOrLater) {
                    isRedirect = request.isRedirect();
                }
                String message = "gesture: " + request.hasGesture() + " isredirect " + isRedirect + " to  " + request.getUrl();
            }
            return handleUrlLoading(view, request.getUrl().toString(), request);
        } catch (final Throwable t) {
            Log.w(TAG, t);
            AppSupport.logException(t);
            UiUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sneakyThrow(t);
                }
            });
        }
        return false;
    }

    /**
     * Older overload. It passes no request, so handleUrlLoading checks the headers as null.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        try {
            return handleUrlLoading(view, url, null);
        } catch (final Throwable t) {
            Log.w(TAG, t);
            AppSupport.logException(t);
            UiUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sneakyThrow(t);
                }
            });
        }
        return false;
    }

    // Rethrows a checked or unchecked throwable without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void sneakyThrow(Throwable t) throws T {
        // Because T is erased, the cast performs no check. The original throwable propagates
        // unchanged, even a checked exception, with no throws clause needed at the call sites.
        throw (T) t;
    }

    /**
     * Holds the URL and title captured on the calling thread, so the database write can run later
     * on the IO scheduler.
     */
    private static class HistoryUpdateTask implements Runnable {
        private final String url;
        private final String title;

        public HistoryUpdateTask(String url, String title) {
            this.url = url;
            this.title = title;
        }

        @Override
        public void run() {
            // Each run records one visit as a most-visited entry.
            HistoryItem item = new HistoryItem(url, title);
            CastDatabase.recordMostVisited(item);
        }

    }
}
