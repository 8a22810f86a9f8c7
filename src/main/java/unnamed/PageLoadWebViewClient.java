/*
 * WebView client that, once the page has finished loading, schedules StopWebViewRunnable on the
 * main handler to stop and destroy that same WebView 10000 ms later.
 */
package unnamed;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garvelin.android.utils.UiUtils;

class PageLoadWebViewClient extends WebViewClient {
    final WebView webView;

    PageLoadWebViewClient(SubtitleSearcher subtitleSearcher, WebView webView) {
        this.webView = webView;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // release the WebView a while after the page has loaded
        UiUtils.getMainHandler().postDelayed(new StopWebViewRunnable(this), 10000L);
    }
}
