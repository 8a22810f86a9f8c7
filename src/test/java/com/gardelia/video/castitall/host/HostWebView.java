package com.gardelia.video.castitall.host;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The host's part of a WebView that Robolectric's WebView leaves out (robolectric.properties names
 * this shadow): an http(s) address that the app loads is fetched and goes through the app's own
 * WebViewClient and WebChromeClient as a WebView's loading does, later on the main looper. An
 * answer that is no page (a video, a playlist) goes to the download listener. A page: onPageStarted,
 * shouldInterceptRequest for the page (its response, when the app gives one, is read in place of the
 * fetched page) and for each src address in it, doUpdateVisitedHistory, onReceivedTitle with its
 * title, onProgressChanged(100), onPageFinished. No script runs; javascript: addresses leave the page
 * (getUrl, getTitle) as it is, and goBack loads the page before.
 */
@Implements(WebView.class)
public class HostWebView extends ShadowWebView {
    private static final Pattern SRC = Pattern.compile("\\ssrc\\s*=\\s*[\"']([^\"']+)[\"']", Pattern.CASE_INSENSITIVE);
    private static final Pattern TITLE = Pattern.compile("<title[^>]*>(.*?)</title>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    @RealObject private WebView view;
    private String page;
    private String title;
    /** Loads asked so far: a load that a later one replaced before it began is dropped, as a WebView stops it. */
    private int loads;

    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> headers) {
        super.loadUrl(url, headers);
        if (url.startsWith("http://") || url.startsWith("https://")) {
            int load = ++loads;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (load == loads) open(url, true);
            });
        }
    }

    @Implementation
    @Override
    protected void goBack() {
        boolean back = canGoBack();
        super.goBack();
        if (back) {
            String url = copyBackForwardList().getCurrentItem().getUrl();
            int load = ++loads;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (load == loads) open(url, false);
            });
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

    private void open(String url, boolean push) {
        if (wasDestroyCalled()) return;
        WebViewClient client = getWebViewClient() != null ? getWebViewClient() : new WebViewClient();
        WebChromeClient chrome = getWebChromeClient();
        String agent = view.getSettings().getUserAgentString();
        HttpURLConnection fetch = null;
        String type = null;
        IOException error = null;
        try {
            fetch = (HttpURLConnection) new URL(url).openConnection();
            fetch.setRequestProperty("User-Agent", agent);
            fetch.getResponseCode();
            type = fetch.getContentType();
        } catch (IOException e) {
            error = e;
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
        page = url;
        title = null;
        client.onPageStarted(view, url, null);
        String html = "";
        WebResourceResponse own = client.shouldInterceptRequest(view, request(url, true, agent, null));
        try (InputStream in = own != null && own.getData() != null ? own.getData()
                : error != null ? null : fetch.getResponseCode() >= 400 ? fetch.getErrorStream() : fetch.getInputStream()) {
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
                WebResourceResponse part = src.startsWith("http") ? client.shouldInterceptRequest(view, request(src, false, agent, url)) : null;
                if (part != null && part.getData() != null) part.getData().close();
            } catch (IOException e) {
                // an address that isn't one: the WebView asks for nothing
            }
        }
        client.doUpdateVisitedHistory(view, url, false);
        Matcher t = TITLE.matcher(html);
        if (t.find()) {
            title = t.group(1).trim();
            if (chrome != null) chrome.onReceivedTitle(view, title);
        }
        if (chrome != null) chrome.onProgressChanged(view, 100);
        client.onPageFinished(view, url);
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
