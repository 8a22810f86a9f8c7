/*
 * Tears down the WebView held by a PageLoadWebViewClient: it stops any loading, pauses the view
 * and destroys it, after which that WebView must not be used.
 */
package unnamed;

class StopWebViewRunnable implements Runnable {
    final PageLoadWebViewClient pageLoadWebViewClient;

    StopWebViewRunnable(PageLoadWebViewClient pageLoadWebViewClient) {
        this.pageLoadWebViewClient = pageLoadWebViewClient;
    }

    @Override
    public void run() {
        pageLoadWebViewClient.webView.stopLoading();
        pageLoadWebViewClient.webView.onPause();
        pageLoadWebViewClient.webView.destroy();
    }
}
