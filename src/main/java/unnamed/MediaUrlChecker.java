package unnamed;

import androidx.webkit.WebViewFeature;

public class MediaUrlChecker {
    /**
     * The argument is a WebView feature name (WebViewFeature); it counts as supported when the
     * platform or the installed WebView has it.
     */
    public static boolean isSupported(String url) {
        return WebViewFeature.isFeatureSupported(url);
    }
}
