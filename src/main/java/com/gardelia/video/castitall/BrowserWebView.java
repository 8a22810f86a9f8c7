/*
 * Extends the platform WebView with crash containment and a custom long-press menu. The
 * constructor can wrap the context through WebViews.withConfiguration, applies the default
 * user-agent profile and sets whether zoom controls show. It keeps a weak link to the hosting
 * WebBrowser when the context is one. destroy() defers the real teardown on the main handler so
 * visible zoom controls can time out first, and the dispatch and drawChild overrides log and
 * report throwables instead of letting them escape. onCreateContextMenu reads the hit-test result
 * and adds cast, save, open-in-tab or bookmark items that call back into the WebBrowser.
 */
package com.gardelia.video.castitall;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.gardelia.video.castitall.download.DownloadHelper;
import com.gardelia.video.castitall.download.DownloadType;
import com.gardelia.video.castitall.videolist.WebVideo;
import com.connectsdk.core.MediaInfo;
import com.garvelin.android.utils.AppSupport;
import com.garvelin.android.utils.DialogUtils;
import com.garvelin.android.utils.FileUtils;
import com.garvelin.android.utils.ImageCacheFiles;
import com.garvelin.android.utils.MediaUtils;
import com.garvelin.android.utils.UiUtils;
import com.garvelin.android.utils.WebViews;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

class BrowserWebView extends WebView {

    /**
     * Used to log debugging messages.
     */
    private static final String TAG = BrowserWebView.class.getSimpleName();

    /**
     * Weak so the view does not keep the hosting WebBrowser alive. It stays null when the
     * constructor's context is not a WebBrowser, and then no custom context menu items are added.
     */
    private WeakReference<WebBrowser> browserRef = null;

    public BrowserWebView(Context ctx, boolean useBrowserContext, boolean hideZoomControls) {
        // The instanceof check below tests the caller's context, not the possibly wrapped one
        // given to super, so wrapping does not hide the WebBrowser.
        super(wrapContext(ctx, useBrowserContext));
        if (ctx instanceof WebBrowser) {
            browserRef = new WeakReference<>((WebBrowser) ctx);
        }
        UserAgentManager.ensureDefaultProfile(this, 0);
        WebSettings settings = getSettings();
        if (settings != null) {
            // The flag is inverted: hideZoomControls true turns the on-screen zoom buttons off,
            // which also lets destroy() run with no delay.
            settings.setDisplayZoomControls(!hideZoomControls);
        }
    }

    private static Context wrapContext(Context ctx, boolean useBrowserContext) {
        if (useBrowserContext) {
            return WebViews.withConfiguration(ctx);
        } else {
            return ctx;
        }
    }

    /**
     * Gives the deferred Runnable in destroy() a way to run the inherited WebView.destroy() rather
     * than this override, which would only post another task.
     */
    private void superDestroy() {
        super.destroy();
    }

    @Override
    public void destroy() {

        try {
            final Handler handler = UiUtils.getMainHandler();
            // Wait for the zoom controls to time out before pausing and destroying the view
            WebSettings settings = getSettings();
            // The delay is the zoom-controls timeout plus one second when controls are shown or
            // settings are unavailable, and zero when they are hidden. For example, a 3000 ms
            // timeout would give 4000 ms.
            long delay = 0L;
            if (settings != null) {
                if (settings.getDisplayZoomControls()) {
                    delay = ViewConfiguration.getZoomControlsTimeout() + 1000L;
                } else {
                    delay = 0L;
                }
            } else {
                delay = ViewConfiguration.getZoomControlsTimeout() + 1000L;
            }
            // Teardown happens later on the main thread, with onPause() first and then the real
            // destroy. Callers must not assume the view is destroyed when this method returns.
            handler.postDelayed(new Runnable() {


                @Override
                public void run() {
                    try {
                        onPause();
                        superDestroy();
                    } catch (Throwable e) {
                        Log.w(TAG, "Error on super.destroy()", e);
                        AppSupport.logException(e);
                    }
                }
            }, delay);
        } catch (Throwable e) {
            // Reached if getting the handler or settings, or posting the task, throws; in that
            // case this call does not destroy the view.
            Log.w(TAG, "Error destroying webview", e);
            AppSupport.logException(e);
        }
    }

    @Override
    public void dispatchWindowSystemUiVisiblityChanged(int visibility) {
        // Throwables from the platform dispatch are logged, passed to AppSupport.logException and
        // then dropped.
        try {
            super.dispatchWindowSystemUiVisiblityChanged(visibility);
        } catch (Throwable t) {
            Log.w(TAG, t);
            AppSupport.logException(t);
        }
    }

    @Override
    public void dispatchWindowVisibilityChanged(int visibility) {
        try {
            super.dispatchWindowVisibilityChanged(visibility);
        } catch (Throwable t) {
            Log.w(TAG, t);
            AppSupport.logException(t);
        }
    }


    @Override
    protected boolean drawChild(Canvas canvas, View child, long arg2) {
        // Starts as true, which is the value returned when the child's draw throws; invalidate()
        // then asks for a fresh draw pass.
        boolean res = true;
        try {
            res = super.drawChild(canvas, child, arg2);
        } catch (Throwable t) {
            Log.w(TAG, t);
            AppSupport.logException(t);
            invalidate();
        }
        return res;
    }

    @Override
    protected void onCreateContextMenu(ContextMenu menu) {
        super.onCreateContextMenu(menu);
        // Items are added only while the WebBrowser is still reachable. The hit test's extra
        // string is the image or link URL that each listener below captures.
        final WebBrowser browser = browserRef != null ? browserRef.get() : null;
        if (browser != null) {
            WebView.HitTestResult result = getHitTestResult();
            final String extra = result.getExtra();
            int type = result.getType();
            if (!TextUtils.isEmpty(extra)) {
                byte[] buf = null;

                if (type == WebView.HitTestResult.IMAGE_TYPE
                        || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    // Menu options for an image.
                    // Retrieving the URL of it
                    final byte[] bufCopy;
                    final String sub;
                    {
                        String tempsub = null;
                        //Check if it is data url
                        if (extra.startsWith("data:image/")) {
                            //data:image/png;base64,REST...
                            int subEnd = extra.indexOf(";") >= 0 ? extra.indexOf(";") : extra.indexOf(",");
                            // The type ends at the first ';' or, without one, at the first ','.
                            // For data:image/png;base64,... the first '/' is at index 10 and ';'
                            // is at index 14, so sub is substring(11, 14) = png. With neither
                            // separator, sub stays null.
                            tempsub = subEnd >= 0 ? extra.substring(extra.indexOf("/") + 1, subEnd) : null;
                            if (tempsub == null) {
                                tempsub = null;
                            }
                            //Parse image
                            try {
                                // Everything after the first comma is decoded with Base64 DEFAULT
                                // flags. Malformed input is only logged, which leaves buf null so
                                // the menu items fall back to the raw URL.
                                buf = Base64.decode(extra.substring(extra.indexOf(",") + 1), 0);
                            } catch (IllegalArgumentException e) {
                                Log.w(TAG, e);
                            }
                        }
                        bufCopy = buf;
                        sub = tempsub;
                    }

                    menu.add(0, 10001, 0,
                            R.string.browser_context_menu_cast_image).setOnMenuItemClickListener(
                            new MenuItem.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem item) {
                                    // Casts the cache file path when the data URL was decoded and
                                    // saved, and otherwise the raw extra. If saving fails, an
                                    // error dialog is shown but the cast still goes ahead with the
                                    // raw extra. The MIME type always comes from extra, not from
                                    // the cache path.
                                    String ext = extra;
                                    if (bufCopy != null) {
                                        try {
                                            //Store the cache file
                                            File savedToCacheFile = ImageCacheFiles.saveToCacheFile(browser, bufCopy, sub);
                                            ext = savedToCacheFile.getAbsolutePath();
                                        } catch (IOException e) {
                                            AppSupport.logException(e);
                                            Log.w(TAG, e);
                                            DialogUtils.showErrorDialog(browser, R.string.generic_error_dialog_title, R.string.generic_error_contact_support);
                                        }
                                    }
                                    // Wraps the image as a WebVideo carrying the page URL and
                                    // title, with the literal "context" as the last argument, and
                                    // hands it to the browser to play or list.
                                    WebVideo toBrowse = new WebVideo(MediaInfo.MediaType.IMAGE, null,
                                            false, getUrl(), getTitle(),
                                            "context");
                                    toBrowse.addSource(ext, MediaUtils.getMimeFromExtension(extra), -1L);
                                    browser.playVideoOrShowList(toBrowse);
                                    return true;
                                }
                            });
                    menu.add(0, 1004, 0,
                            R.string.browser_context_menu_save_image).setOnMenuItemClickListener(
                            new MenuItem.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem item) {
                                    // Uses the same cache fallback as the cast item. The MIME type
                                    // is built as image/ plus the file extension of extra, and the
                                    // resulting path or URL goes to DownloadHelper as an image
                                    // download.
                                    String toCache = extra;
                                    if (bufCopy != null) {
                                        try {
                                            //Store file in cache
                                            File savedToCacheFile = ImageCacheFiles.saveToCacheFile(browser, bufCopy, sub);
                                            toCache = savedToCacheFile.getAbsolutePath();
                                        } catch (IOException e) {
                                            AppSupport.logException(e);
                                            Log.w(TAG, e);
                                            DialogUtils.showErrorDialog(browser, R.string.generic_error_dialog_title, R.string.generic_error_contact_support);
                                        }
                                    }

                                    WebVideo image = new WebVideo(MediaInfo.MediaType.IMAGE, null, false, getUrl(), getTitle(), "context");
                                    image.addSource(toCache, "image/" + FileUtils.getFileExtension(extra), -1L);
                                    DownloadHelper.startDownload(browser, image, toCache, DownloadType.IMAGE);
                                    return true;
                                }
                            });
                } else if ((type == WebView.HitTestResult.SRC_ANCHOR_TYPE || type == WebView.HitTestResult.ANCHOR_TYPE) && browser != null) {
                    //Open in new tab option
                    menu.add(0, 10002, 0, R.string.open_in_new_tab).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            if (browser != null) {
                                browser.openInNewTab(extra, false);
                            }
                            return true;
                        }
                    });
                    // For link hits, extra is the anchor href. This item bookmarks it, passing
                    // null as the second argument.
                    menu.add(0, 1005, 0, R.string.bookmark_link).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            if (browser != null) {
                                browser.addBookmark(extra, null);
                            }
                            return true;
                        }
                    });
                }
            }
            // For an image inside a link, extra holds the image source, so the link href is
            // fetched separately through requestFocusNodeHref. That call answers asynchronously,
            // putting the href in the message's data bundle under the url key.
            if (browser != null && type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                // Created without a Looper argument, so it binds to the thread building the menu.
                // The open-in-new-tab item is added only when the reply arrives with a non-empty
                // url.
                final Handler handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        String url = (String) msg.getData().get("url");
                        if (!TextUtils.isEmpty(url)) {
                            //Open in new tab option
                            menu.add(0, 10003, 0, R.string.open_in_new_tab).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

                                @Override
                                public boolean onMenuItemClick(MenuItem item) {
                                    if (browser != null) {
                                        browser.openInNewTab(url, false);
                                    }
                                    return true;
                                }
                            });
                        }
                        super.handleMessage(msg);
                    }
                };

                Message msgFocusNode = handler.obtainMessage();
                requestFocusNodeHref(msgFocusNode);
            }
        }
    }
}
