package com.gardelia.video.castitall.host;

import android.content.Context;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.HttpAuthHandler;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.htmlunit.HttpMethod;
import org.htmlunit.StringWebResponse;
import org.htmlunit.WebClient;
import org.htmlunit.WebConnection;
import org.htmlunit.WebConsole;
import org.htmlunit.WebRequest;
import org.htmlunit.WebResponse;
import org.htmlunit.WebResponseData;
import org.htmlunit.WebWindow;
import org.htmlunit.WebWindowEvent;
import org.htmlunit.WebWindowListener;
import org.htmlunit.corejs.javascript.BaseFunction;
import org.htmlunit.corejs.javascript.EvaluatorException;
import org.htmlunit.corejs.javascript.Scriptable;
import org.htmlunit.corejs.javascript.ScriptableObject;
import org.htmlunit.corejs.javascript.ScriptStackElement;
import org.htmlunit.html.DomElement;
import org.htmlunit.html.HtmlPage;
import org.htmlunit.javascript.HtmlUnitScriptable;
import org.htmlunit.javascript.background.JavaScriptJob;
import org.htmlunit.javascript.background.JavaScriptJobManager;
import org.htmlunit.util.NameValuePair;
import org.htmlunit.util.UrlUtils;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowJsResult;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BiPredicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * The host's part of a WebView that Robolectric's WebView leaves out (robolectric.properties names
 * this shadow): an http(s) address that the app loads is fetched and goes through the app's own
 * WebViewClient and WebChromeClient as a WebView's loading does, later on the main looper. An
 * answer that is no page (a video, a playlist) goes to the download listener. A page: onPageStarted,
 * shouldInterceptRequest for the page (its response, when the app gives one, is read in place of the
 * fetched page) and for each src address in it, doUpdateVisitedHistory, onReceivedTitle with its
 * title, onProgressChanged(100), onPageFinished. The page's scripts and the javascript: addresses
 * that the app loads run in a browser engine (HtmlUnit) holding the page, whose console lines go to
 * onConsoleMessage with the script that wrote them; their requests go through shouldInterceptRequest.
 * javascript: addresses leave the page (getUrl, getTitle) as it is; reload loads the page again and goBack the page before.
 * As a WebView's: the page's alert, confirm and prompt go to onJsAlert, onJsConfirm and onJsPrompt,
 * and the script waits for the answer (the scripts run on a thread of the page's own, see script);
 * a 401 with Basic goes to onReceivedHttpAuthRequest, an https certificate that this machine doesn't
 * trust to onReceivedSslError, each with a handler whose proceed fetches again; a navigation that the
 * page starts (a script setting location, a meta refresh) goes through navigate; a request for full
 * screen (the page's requestFullscreen, or the video's full-screen button: fullScreen) goes to
 * onShowCustomView with a FullScreen view, which back leaves through onHideCustomView. The page's
 * timers run in real time as its other scripts do (see timers), and pauseTimers holds those of every
 * page until resumeTimers. A page that shows a video without poster asks for the default one (see poster).
 */
@Implements(WebView.class)
public class HostWebView extends ShadowWebView {
    private static final Pattern SRC = Pattern.compile("\\ssrc\\s*=\\s*[\"']([^\"']+)[\"']", Pattern.CASE_INSENSITIVE);
    private static final Pattern TITLE = Pattern.compile("<title[^>]*>(.*?)</title>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern BASIC = Pattern.compile("Basic\\s+realm=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);

    @RealObject private WebView view;
    private String page;
    private String title;
    /** Loads asked so far (see load). */
    private int loads;
    private WebClient engine;
    private volatile HtmlPage dom;
    /** Whether the page has loaded (onPageFinished). */
    private volatile boolean finished;
    /** The thread that runs the page's scripts, and the dialogs of the page whose answer they wait for. */
    private ExecutorService scripts;
    private final AtomicInteger asking = new AtomicInteger();
    private final Set<JsResult> waiting = ConcurrentHashMap.newKeySet();
    /** The credentials that the user gave for a host (its authority) and the https hosts whose certificate the user let through. */
    private final Map<String, String> credentials = new ConcurrentHashMap<>();
    private final Set<String> trusted = ConcurrentHashMap.newKeySet();
    /** The full-screen view that shows, or null. */
    private FullScreen full;
    /** The page's parts that shouldInterceptRequest answered while the page loaded, for the engine. */
    private final Map<String, byte[]> parts = new HashMap<>();
    /** The javascript: addresses that the page has run, in order. */
    public final Set<String> ran = new LinkedHashSet<>();
    /** The thread that wakes the pages' timers in real time (see wake). */
    private static final ScheduledExecutorService TIMERS = Executors.newSingleThreadScheduledExecutor(work -> {
        Thread thread = new Thread(work, "page timers");
        thread.setDaemon(true);
        return thread;
    });
    /** Whether pauseTimers holds the pages' timers, and the WebViews whose timers came due meanwhile. */
    private static boolean paused;
    private static final Set<HostWebView> held = new LinkedHashSet<>();
    /** The page's timers' next wake-up, or null. */
    private Future<?> wake;
    /** The last page that asked for the default video poster. */
    private HtmlPage postered;

    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> headers) {
        super.loadUrl(url, headers);
        if (url.startsWith("http://") || url.startsWith("https://")) {
            load(url, true);
        } else if (url.startsWith("javascript:")) {
            new Handler(Looper.getMainLooper()).post(() -> {
                HtmlPage page = dom;
                if (page == null || wasDestroyCalled()) return;
                ran.add(url);
                script(() -> page.executeJavaScript(url.substring("javascript:".length())), () -> { });
            });
        }
    }

    @Implementation
    @Override
    protected void reload() {
        super.reload();
        if (page != null) load(page, false);
    }

    @Implementation
    @Override
    protected void destroy() {
        super.destroy();
        for (JsResult result : waiting) result.cancel();
        if (engine != null) {
            scripts.shutdown();
            engine.close();
        }
    }

    /** As Android's, for every WebView: the pages' timers wait (see timers) until resumeTimers. */
    @Implementation
    protected void pauseTimers() {
        paused = true;
    }

    /** The pages' timers go on, those that came due meanwhile first, later on the main looper. */
    @Implementation
    protected void resumeTimers() {
        paused = false;
        for (HostWebView timed : held) timed.wake(0);
        held.clear();
    }

    /**
     * The page's timers (setTimeout, setInterval), which the engine keeps in its window's job
     * manager: the one that is due runs as the page's other scripts do (script), its title going to
     * onReceivedTitle as a WebView's does, and the next one wakes them in real time. While paused
     * they wait for resumeTimers. A replaced page's timers go with it (the engine drops them); a
     * destroyed WebView's, or an ended app's (a test before this one), run no more.
     */
    private void timers() {
        HtmlPage page = dom;
        if (page == null || wasDestroyCalled() || view.getContext().getApplicationContext() != RuntimeEnvironment.getApplication()) return;
        if (paused) {
            held.add(this);
            return;
        }
        JavaScriptJobManager jobs = page.getEnclosingWindow().getJobManager();
        JavaScriptJob job = jobs.getEarliestJob();
        long due = job == null ? 0 : job.getTargetExecutionTime() - System.currentTimeMillis();
        if (due > 0) {
            wake(due);
        } else if (job != null) {
            script(() -> jobs.runSingleJob(job), () -> {
                WebChromeClient chrome = getWebChromeClient();
                String now = page.getTitleText();
                if (page != dom || wasDestroyCalled() || now.isEmpty() || now.equals(title)) return;
                title = now;
                if (chrome != null) chrome.onReceivedTitle(view, now);
            });
        }
    }

    /** Wakes the page's timers on the main looper after delay ms of real time, in place of the wake-up asked before. */
    private void wake(long delay) {
        if (wake != null) wake.cancel(false);
        wake = TIMERS.schedule(() -> new Handler(Looper.getMainLooper()).post(this::timers), delay, TimeUnit.MILLISECONDS);
    }

    /** The page's text as it shows, on one line ("" while no page shows). */
    public String shows() {
        HtmlPage page = dom;
        return page == null || page.getBody() == null ? "" : page.getBody().asNormalizedText().replaceAll("\\s+", " ").trim();
    }

    /** The user starts the page's first video or audio: the events that the page's element fires. False when it has none. */
    public boolean play() {
        DomElement media = media();
        if (media == null) return false;
        script(() -> {
            media.fireEvent("play");
            media.fireEvent("playing");
        }, () -> { });
        return true;
    }

    /** The user taps the full-screen button of the page's first video or audio. False when it has none. */
    public boolean fullScreen() {
        DomElement media = media();
        if (media != null) fullScreen(media);
        return media != null;
    }

    private DomElement media() {
        HtmlPage page = dom;
        Object media = page == null ? null : page.querySelector("video, audio");
        return media instanceof DomElement ? (DomElement) media : null;
    }

    /** The element asks for full screen: the WebChromeClient gets a full-screen view of it, later on the main looper, unless one shows. */
    private void fullScreen(DomElement element) {
        String src = element.getAttribute("src").isEmpty() ? element.getNodeName() : UrlUtils.resolveUrl(element.getPage().getUrl(), element.getAttribute("src"));
        new Handler(Looper.getMainLooper()).post(() -> {
            WebChromeClient chrome = getWebChromeClient();
            if (chrome == null || full != null || wasDestroyCalled()) return;
            FullScreen shown = new FullScreen(view.getContext(), src);
            full = shown;
            chrome.onShowCustomView(shown, () -> {
                if (full == shown) full = null;
            });
        });
    }

    /** The view of an element in full screen (its picture: its address), which back leaves as a WebView's does. */
    public final class FullScreen extends FrameLayout {
        FullScreen(Context context, String shows) {
            super(context);
            TextView picture = new TextView(context);
            picture.setText("full screen: " + shows);
            addView(picture);
            setFocusable(true);
        }

        @Override
        public boolean onKeyUp(int keyCode, KeyEvent event) {
            if (keyCode != KeyEvent.KEYCODE_BACK || full != this) return super.onKeyUp(keyCode, event);
            getWebChromeClient().onHideCustomView();
            return true;
        }
    }

    /**
     * The page's script or meta refresh goes to another address: the app's navigation, on the main
     * looper after delay ms, unless another load comes first. One that the page asks for before it
     * has loaded replaces it in the history (as the HTML standard's navigation does), so back goes
     * to the page before it.
     */
    private void pageLoad(URL to, long delay) {
        int load = loads;
        boolean replace = !finished;
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (load == loads) navigate(to.toString(), replace);
        }, delay);
    }

    /** A navigation that the page starts (a link, a script setting location, a meta refresh): the app's shouldOverrideUrlLoading first, then the load if it lets it through. */
    public void navigate(String url, boolean replace) {
        WebViewClient client = getWebViewClient();
        if (wasDestroyCalled()) return;
        if (client != null && client.shouldOverrideUrlLoading(view, request(url, true, view.getSettings().getUserAgentString(), getUrl()))) return;
        if (replace) {
            load(url, false); // the entry of the page that it replaces stays, and loads it again
        } else {
            view.loadUrl(url);
        }
    }

    @Implementation
    @Override
    protected void goBack() {
        boolean back = canGoBack();
        super.goBack();
        if (back) {
            load(copyBackForwardList().getCurrentItem().getUrl(), false);
        }
    }

    @Implementation
    @Override
    protected String getUrl() {
        return page != null ? page : super.getUrl();
    }

    @Implementation
    @Override
    protected String getTitle() {
        return title != null ? title : getUrl();
    }

    /** Opens the address later on the main looper, unless a later load replaces it before it begins, as a WebView stops it. */
    private void load(String url, boolean push) {
        int load = ++loads;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (load == loads) open(url, push);
        });
    }

    private void open(String url, boolean push) {
        if (wasDestroyCalled()) return;
        WebViewClient client = getWebViewClient() != null ? getWebViewClient() : new WebViewClient();
        WebChromeClient chrome = getWebChromeClient();
        String agent = view.getSettings().getUserAgentString();
        HttpURLConnection fetch = null;
        String type = null;
        IOException error = null;
        X509Certificate[] refused = new X509Certificate[1];
        int code = -1;
        try {
            fetch = connect(new URL(url), refused);
            code = fetch.getResponseCode();
            type = fetch.getContentType();
        } catch (IOException e) {
            error = e;
        }
        if (refused[0] != null) { // as a WebView: the app decides whether the page loads
            client.onReceivedSslError(view, new SslErrorHandler() {
                @Override
                public void proceed() {
                    trusted.add(authority(url));
                    load(url, push);
                }

                @Override
                public void cancel() {
                }
            }, new SslError(SslError.SSL_UNTRUSTED, refused[0], url));
            return;
        }
        Matcher basic = BASIC.matcher(fetch == null ? "" : String.valueOf(fetch.getHeaderField("WWW-Authenticate")));
        if (code == 401 && basic.lookingAt()) {
            fetch.disconnect();
            client.onReceivedHttpAuthRequest(view, new HttpAuthHandler() {
                @Override
                public void proceed(String user, String password) {
                    credentials.put(authority(url), "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8)));
                    load(url, push);
                }

                @Override
                public void cancel() {
                }
            }, Uri.parse(url).getHost(), basic.group(1));
            return;
        }
        if (type != null && !type.startsWith("text/") && !type.startsWith("image/") && !type.contains("html") && !type.contains("json")) {
            DownloadListener listener = getDownloadListener();
            if (listener != null) {
                listener.onDownloadStart(url, agent, fetch.getHeaderField("Content-Disposition"), type.split(";")[0].trim(), fetch.getContentLengthLong());
            }
            fetch.disconnect();
            return;
        }
        if (push) pushEntryToHistory(url);
        finished = false;
        parts.clear();
        ran.clear();
        page = url;
        title = null;
        client.onPageStarted(view, url, null);
        String html = "";
        WebResourceResponse own = client.shouldInterceptRequest(view, request(url, true, agent, null));
        try (InputStream in = own != null && own.getData() != null ? own.getData()
                : error != null ? null : code >= 400 ? fetch.getErrorStream() : fetch.getInputStream()) {
            html = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            error = e;
        }
        if (fetch != null) fetch.disconnect();
        if (error != null && own == null) {
            client.onReceivedError(view, WebViewClient.ERROR_CONNECT, error.toString(), url);
        }
        for (Matcher m = SRC.matcher(html); m.find(); ) {
            try {
                String src = new URL(new URL(url), m.group(1).trim()).toString();
                byte[] part = src.startsWith("http") ? data(client.shouldInterceptRequest(view, request(src, false, agent, url))) : null;
                if (part != null) parts.put(src, part);
            } catch (IOException e) {
                // an address that isn't one: the WebView asks for nothing
            }
        }
        String body = html;
        WebClient engine = engine();
        int load = loads;
        script(() -> {
            try {
                dom = null;
                dom = (HtmlPage) engine.loadWebResponseInto(new StringWebResponse(body, new URL(url)), engine.getCurrentWindow());
            } catch (IOException | RuntimeException e) {
                // a page that the engine can't read runs no script
            }
        }, () -> {
            if (load != loads || wasDestroyCalled()) return; // another page replaced it while its script waited for the user
            client.doUpdateVisitedHistory(view, url, false);
            Matcher t = TITLE.matcher(body);
            if (t.find()) {
                title = t.group(1).trim();
                if (chrome != null) chrome.onReceivedTitle(view, title);
            }
            if (chrome != null) chrome.onProgressChanged(view, 100);
            finished = true;
            client.onPageFinished(view, url);
        });
    }

    /**
     * Runs the engine's work (the page's scripts) on the page's script thread, and then next; the
     * main thread waits for it, as the WebView goes on when the page's scripts end. While a script
     * waits for the user's answer to a dialog (ask), the main thread goes on (the app shows the
     * dialog), and next comes on the main looper once the work has ended. Then the page's poster
     * is asked for and its timers wake, as the work may have added a video or set timers.
     */
    private void script(Runnable work, Runnable next) {
        Future<?> done = scripts.submit(work);
        Runnable then = () -> {
            next.run();
            poster();
            wake(0);
        };
        while (!done.isDone() && asking.get() == 0) LockSupport.parkNanos(1_000_000L);
        if (done.isDone()) then.run();
        else scripts.execute(() -> new Handler(Looper.getMainLooper()).post(then));
    }

    /** As a WebView once it shows a video without poster (written in the page or added by a script): getDefaultVideoPoster, once a page. */
    private void poster() {
        HtmlPage page = dom;
        WebChromeClient chrome = getWebChromeClient();
        if (page == null || page == postered || chrome == null || wasDestroyCalled() || page.querySelector("video:not([poster])") == null) return;
        postered = page;
        chrome.getDefaultVideoPoster();
    }

    /** A dialog of the page's script: the WebChromeClient gets it on the main looper, and the script waits for the answer (cancel when the app shows none). */
    private JsPromptResult ask(BiPredicate<WebChromeClient, JsPromptResult> show) {
        CompletableFuture<JsResult> answer = new CompletableFuture<>();
        JsPromptResult result = new JsPromptResult(answer::complete);
        waiting.add(result);
        asking.incrementAndGet();
        new Handler(Looper.getMainLooper()).post(() -> {
            WebChromeClient chrome = getWebChromeClient();
            if (chrome == null || wasDestroyCalled() || !show.test(chrome, result)) result.cancel();
        });
        try { // Robolectric's JsResult shadow keeps a cancel to itself (wasCancelled) instead of telling the receiver
            while (!answer.isDone() && !((ShadowJsResult) Shadow.extract(result)).wasCancelled()) LockSupport.parkNanos(10_000_000L);
        } finally {
            asking.decrementAndGet();
            waiting.remove(result);
        }
        return result;
    }

    /** A connection as the WebView's network makes it: its user agent, the credentials given for the host, the certificates let through (one refused goes into refused). */
    private HttpURLConnection connect(URL url, X509Certificate[] refused) throws IOException {
        HttpURLConnection fetch = (HttpURLConnection) url.openConnection();
        fetch.setRequestProperty("User-Agent", view.getSettings().getUserAgentString());
        String auth = credentials.get(authority(url.toString()));
        if (auth != null) fetch.setRequestProperty("Authorization", auth);
        if (fetch instanceof HttpsURLConnection) {
            boolean all = trusted.contains(authority(url.toString()));
            if (all) ((HttpsURLConnection) fetch).setHostnameVerifier((host, session) -> true);
            ((HttpsURLConnection) fetch).setSSLSocketFactory(trusting(all, refused));
        }
        return fetch;
    }

    /** TLS that trusts what this machine trusts, or every certificate (all); a certificate that it refuses goes into refused. */
    private static SSLSocketFactory trusting(boolean all, X509Certificate[] refused) throws IOException {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            X509TrustManager machine = (X509TrustManager) factory.getTrustManagers()[0];
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(null, new TrustManager[] {new X509TrustManager() {
                public void checkClientTrusted(X509Certificate[] chain, String auth) {
                }

                public void checkServerTrusted(X509Certificate[] chain, String auth) throws CertificateException {
                    try {
                        machine.checkServerTrusted(chain, auth);
                    } catch (CertificateException e) {
                        if (all) return;
                        refused[0] = chain[0];
                        throw e;
                    }
                }

                public X509Certificate[] getAcceptedIssuers() {
                    return machine.getAcceptedIssuers();
                }
            }}, null);
            return tls.getSocketFactory();
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private static String authority(String url) {
        return Uri.parse(url).getAuthority();
    }

    private WebClient engine() {
        if (engine != null) return engine;
        scripts = Executors.newSingleThreadExecutor(work -> {
            Thread thread = new Thread(work, "page scripts");
            thread.setDaemon(true);
            return thread;
        });
        engine = new WebClient() {
            /** The page sets its location (or a link in it is followed): the app's navigation, unless only the fragment changes. */
            @Override
            public void download(WebWindow window, String target, WebRequest asked, boolean checkHash, String attachment, String description) {
                URL to = asked.getUrl();
                if (asked.getHttpMethod() != HttpMethod.GET || to.getRef() != null && UrlUtils.sameFile(to, window.getEnclosedPage().getUrl())) {
                    super.download(window, target, asked, checkHash, attachment, description);
                } else {
                    pageLoad(to, 0);
                }
            }
        };
        engine.getOptions().setCssEnabled(false);
        engine.getOptions().setThrowExceptionOnScriptError(false);
        engine.getOptions().setThrowExceptionOnFailingStatusCode(false);
        engine.getOptions().setPrintContentOnFailingStatusCode(false);
        engine.setWebConnection(new WebConnection() {
            @Override
            public WebResponse getResponse(WebRequest asked) throws IOException {
                String url = asked.getUrl().toString();
                byte[] body = parts.get(url);
                WebViewClient client = getWebViewClient();
                if (body == null && client != null) body = data(client.shouldInterceptRequest(view, request(url, false, view.getSettings().getUserAgentString(), page)));
                int code = 200;
                if (body == null) {
                    HttpURLConnection fetch = connect(asked.getUrl(), new X509Certificate[1]);
                    code = fetch.getResponseCode();
                    try (InputStream in = code >= 400 ? fetch.getErrorStream() : fetch.getInputStream()) {
                        body = in == null ? new byte[0] : in.readAllBytes();
                    }
                }
                String type = url.endsWith(".js") ? "text/javascript" : "text/html";
                return new WebResponse(new WebResponseData(body, code, "", Collections.singletonList(new NameValuePair("Content-Type", type))), asked, 0);
            }

            @Override
            public void close() {
            }
        });
        engine.setRefreshHandler((from, to, seconds) -> pageLoad(to, seconds * 1000L)); // a meta refresh
        engine.setAlertHandler((from, message) -> ask((chrome, result) -> chrome.onJsAlert(view, from.getUrl().toString(), message, result)));
        engine.setConfirmHandler((from, message) -> ask((chrome, result) -> chrome.onJsConfirm(view, from.getUrl().toString(), message, result)).getResult());
        engine.setPromptHandler((from, message, value) -> {
            JsPromptResult result = ask((chrome, asked) -> chrome.onJsPrompt(view, from.getUrl().toString(), message, value, asked));
            return result.getResult() ? result.getStringResult() : null;
        });
        engine.addWebWindowListener(new WebWindowListener() {
            /** A new page: before its scripts run, its elements get requestFullscreen, which HtmlUnit lacks. */
            @Override
            public void webWindowContentChanged(WebWindowEvent event) {
                Scriptable window = event.getWebWindow().getScriptableObject();
                if (!(event.getNewPage() instanceof HtmlPage) || window == null) return;
                ScriptableObject.putProperty(ScriptableObject.getClassPrototype(window, "Element"), "requestFullscreen", new BaseFunction() {
                    @Override
                    public Object call(org.htmlunit.corejs.javascript.Context cx, Scriptable scope, Scriptable self, Object[] args) {
                        if (self instanceof HtmlUnitScriptable && ((HtmlUnitScriptable) self).getDomNodeOrNull() instanceof DomElement) {
                            fullScreen((DomElement) ((HtmlUnitScriptable) self).getDomNodeOrNull());
                        }
                        return cx.evaluateString(scope, "Promise.resolve()", "requestFullscreen", 1, null);
                    }
                });
            }

            @Override
            public void webWindowOpened(WebWindowEvent event) {
            }

            @Override
            public void webWindowClosed(WebWindowEvent event) {
            }
        });
        engine.getWebConsole().setLogger(new WebConsole.Logger() {
            public boolean isTraceEnabled() { return false; }
            public void trace(Object message) { }
            public boolean isDebugEnabled() { return true; }
            public void debug(Object message) { console(message, ConsoleMessage.MessageLevel.DEBUG); }
            public boolean isInfoEnabled() { return true; }
            public void info(Object message) { console(message, ConsoleMessage.MessageLevel.LOG); }
            public boolean isWarnEnabled() { return true; }
            public void warn(Object message) { console(message, ConsoleMessage.MessageLevel.WARNING); }
            public boolean isErrorEnabled() { return true; }
            public void error(Object message) { console(message, ConsoleMessage.MessageLevel.ERROR); }
        });
        return engine;
    }

    /** The body of a response that the app gave, or null when it gave none. */
    private static byte[] data(WebResourceResponse response) throws IOException {
        if (response == null || response.getData() == null) return null;
        try (InputStream in = response.getData()) {
            return in.readAllBytes();
        }
    }

    /** A console line of the page, handed to the WebChromeClient later on the main looper with the script and line that wrote it. */
    private void console(Object message, ConsoleMessage.MessageLevel level) {
        ScriptStackElement[] stack = new EvaluatorException("").getScriptStack();
        String source = stack.length > 0 ? stack[0].fileName : page;
        int line = stack.length > 0 ? stack[0].lineNumber : 0;
        new Handler(Looper.getMainLooper()).post(() -> {
            WebChromeClient chrome = getWebChromeClient();
            if (chrome != null && !wasDestroyCalled()) chrome.onConsoleMessage(new ConsoleMessage(String.valueOf(message), source, line, level));
        });
    }

    /** A GET as the WebView hands it to shouldInterceptRequest and shouldOverrideUrlLoading. */
    public static WebResourceRequest request(String url, boolean page, String agent, String referer) {
        Map<String, String> headers = new HashMap<>();
        if (agent != null) headers.put("User-Agent", agent);
        if (referer != null) headers.put("Referer", referer);
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return page; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return page; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return headers; }
        };
    }
}
