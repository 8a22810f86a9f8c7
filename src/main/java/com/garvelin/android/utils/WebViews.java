package com.garvelin.android.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;
import android.view.ViewConfiguration;
import android.webkit.WebView;

/**
 * Utility class to work with web views.
 */
public class WebViews {
    private static final String LOG_TAG = "n0";

    /**
     * Create a web view catching all error or returning null if there was an error while
     * creating the WebView.
     * @param context the context for the web view
     * @return null if there was an error creating the WebView
     */
    public static WebView createWebView(Context context) {
        try {
            WebView webView = new WebView(context){

                // The delayed runnable cannot call super.destroy() itself, since super there would
                // refer to the Runnable.
                private void superDestroy(){
                    super.destroy();
                }

                /**
                 * Delays the actual destroy until the zoom controls timeout has passed.
                 */
                @Override
                public void destroy() {

                    // destroy() returns before the WebView is released. If
                    // getZoomControlsTimeout() is 3000 ms, the real destroy runs 5000 ms later.
                    try {
                        //Wait for the zoom controls timeout plus an extra 2 seconds
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Runs from the message loop, so errors are logged instead of
                                    // thrown.
                                    superDestroy();
                                } catch (Throwable e) {
                                    Log.w(LOG_TAG, "Error on super.destroy()", e);
                                    AppSupport.logException(e);
                                }
                            }
                        }, ViewConfiguration.getZoomControlsTimeout() + 2000);
                    } catch (Throwable e) {
                        Log.w(LOG_TAG, "Error destroying webview", e);
                        AppSupport.logException(e);
                    }
                }
            };
            return webView;
        } catch(Throwable e){
            Log.w(LOG_TAG, "Error creating webview", e);
            // RuntimeExceptions are only logged locally; other throwables are also reported.
            if(! (e instanceof RuntimeException)){
                AppSupport.logException(e);
            }
            // Callers must handle a null WebView.
            return null;
        }
    }

    /**
     * Get rid of any views associated with the webview.
     * @param webView to destroy
     */
    public static void destroyWebView(WebView webView) {
        try {
            // A failure at any step skips the remaining steps and is only logged. For a view from
            // createWebView, destroy() is delayed.
            webView.onPause();
            webView.clearView();
            webView.freeMemory();
            webView.destroy();
        } catch (Throwable e) {
            AppSupport.logException(e);
            Log.w(LOG_TAG, e);
        }
    }

    /**
     * Use the configuration context if available
     * @param context the base context
     * @return the provided context or the configuration context if available
     */
    public static Context withConfiguration(Context context) {
        // Without the support flag the base context comes back unchanged.
        if(!PermissionUtils.SUPPORTS_CONFIG_CONTEXT){
            return context;
        }
        Context c = context;
        try {
            Configuration config = new Configuration();
            c = context.createConfigurationContext(config);
        } catch (NoSuchMethodError e) {
            Log.w(LOG_TAG, e);
            AppSupport.logException(e);
            //Fallback
        }
        return c;
    }
}
