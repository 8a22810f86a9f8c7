/*
 * Turns JSON messages that injected page scripts write to the console into WebVideo entries, and
 * handles the WebView chrome callbacks for one browser tab: script dialogs, popups, geolocation
 * prompts, fullscreen views, icons and load progress. onConsoleMessage picks the library's log
 * messages, snapshots the tab's URL, title, page tag and poster, and hands them to a background
 * executor. handleConsoleMessage then branches on the message "type" into processVideoList,
 * handleVideoJson, handleSegmentsJson or tab updates. Found videos reach the UI thread through
 * postVideoList, which files them under the WebView's page tag in VideoCache, and postVideo, which
 * hands one video to the browser to play. Blob sources from known sites go to Rx pipelines that
 * run on workerScheduler and deliver on the main thread, holding this client only weakly.
 * lastVideoList, the two URL maps and the static lastSegmentsJson carry state between messages,
 * and clearState resets part of it.
 */
package com.gardelia.video.castitall;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import com.gardelia.video.castitall.db.CastDatabase;
import com.gardelia.video.castitall.db.UserAgentPreset;
import com.gardelia.video.castitall.videolist.VideoCache;
import com.gardelia.video.castitall.videolist.WebVideo;
import com.connectsdk.core.MediaInfo;
import com.google.android.material.snackbar.Snackbar;
import com.garvelin.android.utils.AppSupport;
import com.garvelin.android.utils.DailymotionFetcher;
import com.garvelin.android.utils.DialogUtils;
import com.garvelin.android.utils.HttpClientUtils;
import com.garvelin.android.utils.PermissionUtils;
import com.garvelin.android.utils.StringUtils;
import com.garvelin.android.utils.UiUtils;
import com.garvelin.android.utils.VimeoParser;
import com.garvelin.android.utils.YoutubeVideoExtractor;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AlertDialogBuilder;
import unnamed.AppDialog;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observer;
import unnamed.BackgroundExecutor;
import unnamed.ColorResolver;
import unnamed.DialogAction;
import unnamed.MainThreadScheduler;
import unnamed.PayloadJsonParser;

public class VideoWebChromeClient extends WebChromeClient {

    final static String TAG = VideoWebChromeClient.class.getName();
    /**
     * Runs each ConsoleMessageTask off the WebView callback thread, so JSON parsing and file
     * writing never block it. The field is static, so every tab's client queues work on the same
     * executor.
     */
    private static final BackgroundExecutor consoleExecutor = new BackgroundExecutor();
    /**
     * Passed to subscribeOn for the YouTube, Dailymotion, Vimeo and blob lookups, and used
     * directly by loadEmbeddedPayload; being static, it is shared by every instance.
     */
    private static final BackgroundExecutor workerScheduler = new BackgroundExecutor();
    public static final int PAYLOAD_OFFSET = 14;
    /**
     * Read once when the class loads and never reassigned in this class, so every debug-only Log
     * call below follows the setting as it was at startup.
     */
    private static boolean debugLogging = PermissionUtils.isDebugEnabled();
    private WebViewController tab = null;
    /**
     * Set by onVideoDetected and cleared by onPageLoadStarted; while true, onProgressChanged skips
     * both the 50%/80% script injection and the check script at 100%. It is volatile so a write
     * from one thread is seen by the progress callback on another.
     */
    private volatile boolean videoDetected = false;
    /**
     * Together with progress80Reported, makes injectScripts run at most once per threshold between
     * calls to resetProgressFlags.
     */
    private boolean progress50Reported = false;
    private boolean progress80Reported = false;
    /**
     * Decoded lazily by getDefaultVideoPoster the first time the WebView supplies no poster, then
     * reused by every instance because the field is static.
     */
    public static Bitmap defaultPoster = null;
    /**
     * Non-null while a fullscreen view from onShowCustomView is attached; onShowCustomView rejects
     * any second view until onHideCustomView clears this back to null.
     */
    private View customView;
    private CustomViewCallback customViewCallback;
    /**
     * The prompt currently on screen for a geolocation request; onGeolocationPermissionsHidePrompt
     * and dismissGeolocationPrompt dismiss it.
     */
    private Dialog geolocationDialog = null;
    /**
     * The WebView callback waiting for an answer; answerGeolocationPermission invokes it at most
     * once and then drops it.
     */
    private GeolocationPermissions.Callback geolocationCallback = null;
    /**
     * Set when a user allows location without having the app permission; dismissGeolocationPrompt
     * and the dialog's dismiss listener check it.
     */
    private String pendingGeoOrigin = null;
    /**
     * The user-agent warning dialog; while it is showing, showUserAgentIssueDialog builds no
     * second one, and its dismiss listener clears the field.
     */
    private AppDialog jsDialog;
    /**
     * Loaded from AdBlockList on the first popup and loaded again on later popups while it is
     * still empty.
     */
    private List<String> popupUserAgents = null;
    /**
     * Set by the dialog's show listener, so the user-agent warning appears at most once for the
     * life of this client.
     */
    private boolean userAgentIssueShown = false;
    /**
     * The last list that a site handler both listed and auto-played; a later result equal to it is
     * listed again but not played again. clearState resets it.
     */
    private List<WebVideo> lastVideoList = null;
    private WebBrowser browser;
    /**
     * Maps a lowercased page URL to the HLS URL that handleBlobVideo confirmed for it, so the same
     * page is not probed twice. It is written from the worker thread and emptied by clearState.
     */
    private Map<String, String> resolvedVimeoUrls = new HashMap<>();
    /**
     * Maps a lowercased page URL to the time in milliseconds of its last HLS probe, so one page is
     * probed at most once every 30 seconds. It is wrapped as a synchronized map because the blob
     * callables run on worker threads.
     */
    private Map<String, Long> lastFetchTimes = Collections.synchronizedMap(new HashMap<String, Long>());
    /**
     * The text of the last segments JSON that was turned into a playlist file. It is static, so an
     * identical payload from any tab is skipped until some client calls clearState.
     */
    private static String lastSegmentsJson = null;

    /**
     * browser is the activity used for dialogs, toasts, fullscreen and video callbacks; tab
     * supplies the current URL, title, user agent, web client and WebView.
     */
    public VideoWebChromeClient(WebBrowser browser, WebViewController tab) {
        this.browser = browser;
        this.tab = tab;
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    static <T extends Throwable> void rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable, checked or not, is thrown
        // unchanged; callers let the compiler infer an unchecked T, which is why no throws clause
        // is needed inside Runnables.
        throw (T) thrown;
    }

    /**
     * Returns null for a null child, on KitKat and later, and whenever any reflection step fails,
     * because every exception is swallowed.
     */
    private String getFullScreenVideoUri(View focusedChild) {
        Uri fullScreenUri = null;
        // Reads the uri of the fullscreen video through reflection, only possible before KitKat
        try {
            if (focusedChild != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                // The reflection path goes from the focused video surface to its enclosing
                // instance through the synthetic this$0 field, then reads the private mUri field
                // declared on that enclosing type's superclass.
                String container = "android.webkit.HTML5VideoFullScreen$VideoSurfaceView";
                Class<?> containerClazz = Class.forName(container);
                Field outerField = containerClazz.getDeclaredField("this$0");
                outerField.setAccessible(true);
                Object view = outerField.get(focusedChild);
                Field javaField = outerField.getType().getSuperclass().getDeclaredField("mUri");
                javaField.setAccessible(true);
                fullScreenUri = (Uri) javaField.get(view);
            }
        } catch (Exception e) {}
        if (fullScreenUri != null) {
            return fullScreenUri.toString();
        } else {
            return null;
        }
    }

    /**
     * Returns mimeType unchanged when videoType is empty. Otherwise videoType is lowercased and
     * trimmed: "HLS" gives application/x-mpegurl, "dash" gives application/dash+xml, "mp4" gives
     * video/mp4, and a value that already has a slash, such as "audio/mpeg", is used as it is.
     */
    private String resolveMimeType(String mimeType, String videoType) {
        if (!TextUtils.isEmpty(videoType)) {
            videoType = videoType.toLowerCase().trim();
            switch (videoType) {
                case "hls":
                    mimeType = "application/x-mpegurl";
                    break;
                case "dash":
                    mimeType = "application/dash+xml";
                    break;
                default:
                    if (!videoType.contains("/")) {
                        //Assume video
                        mimeType = "video/" + videoType;
                    } else {
                        mimeType = videoType;
                    }
                    break;
            }
        }
        return mimeType;
    }

    private static String resolveUrl(String urlPath, String fromBaseUrl, String fromBaseUrl2, String scheme) {
        if (urlPath == null) {
            return null;
        }
        if (!urlPath.startsWith("http") && fromBaseUrl != null && fromBaseUrl2 != null && scheme != null) {
            if (urlPath.startsWith("//")) {
                urlPath = scheme + "://" + urlPath.replaceFirst("//", "");
            } else if (urlPath.startsWith("/")) {
                //Starts from the base
                urlPath = fromBaseUrl + urlPath;
            } else {
                //Starts from the parent
                urlPath = fromBaseUrl2 + urlPath;
            }
        }
        return urlPath;
    }

    /**
     * A non-null "mimeType" wins over "videoType"; when both are absent, JSON null or the text
     * "null", the result is null.
     */
    private String getMimeType(JSONObject jsonVideo) throws JSONException {
        String mimeType = null;
        if (hasNonNullValue(jsonVideo, "mimeType")) {
            mimeType = jsonVideo.optString("mimeType");
        } else if (hasNonNullValue(jsonVideo, "videoType")) {
            mimeType = resolveMimeType(null, jsonVideo.optString("videoType"));
        }
        return mimeType;
    }

    /**
     * The video's own "poster" wins; when it is absent, empty or the text "null", posterSrcUrl,
     * which is the tab's stored poster, is used instead. Either one is then made absolute with
     * resolveUrl.
     */
    private static String extractPoster(JSONObject jsonVideo, String fromBaseUrl, String fromBaseUrl2,
                                        String scheme, String posterSrcUrl) {
        String poster = jsonVideo.optString("poster", null);
        if ((TextUtils.isEmpty(poster) || "null".equals(poster)) && !TextUtils.isEmpty(posterSrcUrl)) {
            poster = posterSrcUrl;
        }
        poster = resolveUrl(poster, fromBaseUrl, fromBaseUrl2, scheme);
        return poster;
    }

    /**
     * Runs on consoleExecutor through ConsoleMessageTask, so the page URL, title, tag and poster
     * are the values captured when the message arrived, not the tab's current ones. A message that
     * is not JSON or has no "type", and any JSONException thrown by the handlers below, ends in
     * the catch at the bottom and is only logged in debug builds.
     */
    void handleConsoleMessage(final ConsoleMessage consoleMessage, final String pageUrl,
                                      final String fetchedTitle, final Object tag, final String posterSrcUrl) {
        String message = consoleMessage.message();
        try {
            final JSONObject json = new JSONObject(message);
            String type = json.getString("type");
            switch (type) {
                case "videoList":
                    processVideoJsonObject(json, pageUrl, fetchedTitle, tag, posterSrcUrl);
                    break;
                case "log":
                    // Page log messages are ignored
                    break;
                case "videoPlaying":
                    handleVideoJson(json, pageUrl, fetchedTitle, posterSrcUrl);
                    break;
                // Posted to the UI thread because the tab is otherwise used from the main thread,
                // while this method runs on the console executor.
                case "functionsLoaded":
                    //Enable autoplay
                    UiUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tab.setAutoplayEnabled(true);
                        }
                    });
                    break;
                // pageInfo carries the page's poster and title. The poster is resolved against
                // "from" and stored with tab.setReferer, which is where onConsoleMessage later
                // reads posterSrcUrl and playVideoDetailed reads posterUrl.
                case "pageInfo":
                    String poster = null;
                    if (json.has("poster")) {
                        poster = json.getString("poster");
                        if (!"null".equals(poster)) {
                            String from = json.getString("from");
                            URL url;
                            String fromBaseUrl2 = null;
                            String scheme = null;
                            String fromBaseUrl = null;

                            try {
                                if (from != null) {
                                    url = new URL(from);
                                    int port = url.getPort() >= 0 ? url.getPort() : url.getDefaultPort();
                                    scheme = url.getProtocol();
                                    fromBaseUrl = scheme + "://" + url.getHost() + ":" + port;
                                    // File.getParent trims the last path segment, so path
                                    // /a/b/p.html gives /a/b, and the slash added below makes it
                                    // /a/b/.
                                    fromBaseUrl2 = fromBaseUrl + new File(url.getPath()).getParent();
                                    if (!fromBaseUrl2.endsWith("/")) {
                                        fromBaseUrl2 += "/";
                                    }
                                }
                            } catch (Throwable e) {
                                if (debugLogging) {
                                    Log.w(TAG, "url error " + from, e);
                                }
                                AppSupport.logException(new Exception("Cant parse "+from, e));
                            }

                            poster = resolveUrl(poster, fromBaseUrl, fromBaseUrl2, scheme);
                        }
                    }
                    // hasPoster is false when no poster key was present or it held the text
                    // "null", even after resolution; in that case the stored poster is left alone.
                    final boolean hasPoster = poster != null && !"null".equals(poster.trim());
                    final boolean hasTitle = json.has("title");
                    if (hasPoster || hasTitle) {
                        final String posterFinal = poster;
                        UiUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (hasPoster) {
                                    tab.setReferer(posterFinal);
                                }
                                if (hasTitle) {
                                    try {
                                        String title = json.getString("title");
                                        // The script sends the text "null" when the page has no
                                        // title; that value is not shown as the tab title.
                                        if (!"null".equals(title)) {
                                            tab.setCustomTitle(title);
                                        }
                                    } catch (JSONException e) {
                                        AppSupport.logException(e);
                                        Log.w(TAG,e);
                                    }
                                }
                            }
                        });
                    }
                    break;
                // Segment lists are handled by handleSegmentsJson, which writes a local playlist
                // file and lists it as a direct video.
                case "m3u8Segments":
                    handleSegmentsJson(json, pageUrl, fetchedTitle, tag, posterSrcUrl);
                    break;
                default:
                    if (debugLogging) {
                        Log.w(TAG, "Unrecognized log " + message);
                    }
            }
        } catch (JSONException e) {
            if (debugLogging) {
                Log.w(TAG, "Not json " + message);
            }
        }
    }

    /**
     * Adds the popup WebView to the browser and tells the user with a toast, on the UI thread; a
     * failure is reported to the application and not rethrown.
     */
    private void openPopupInBrowser(final WebView popupWebView) {
        UiUtils.runOnUiThreadSafely(new Runnable() {
            @Override
            public void run() {
                try {
                    browser.addWebViewPopup(popupWebView, true, false, null, true);
                    Toast.makeText(browser, R.string.popup_opened, Toast.LENGTH_LONG).show();
                } catch (final Throwable e) {
                    if (debugLogging) {
                        Log.w(TAG, "Error adding popup to browser.", e);
                    }
                    browser.getCastApplication().reportException(e);
                }
            }
        });
    }

    /**
     * Looks up YouTube streams for pageUrl in the background and lists them as one WebVideo.
     * playRightAway is true for a videoPlaying event and false when called from a video list.
     * finalPageUrl becomes the WebVideo's page URL, while pageUrl is what the callable parses and
     * what postVideo uses to fill the referrer.
     */
    protected static void handleYoutubeVideo(final VideoWebChromeClient videoWebChromeClient, final String finalPageUrl,
                                             final String pageUrl, final String finalPoster, final boolean playRightAway,
                                             final String finalFetchedTitle, final boolean fetchedTitleLocked,
                                             String userAgent) {
        // Skip www-embed-player.js script urls
        if (!pageUrl.endsWith("www-embed-player.js")) {
            //Create weak reference to avoid leaks
            final WeakReference<VideoWebChromeClient> videoWebChromeClientWeakReference = new WeakReference<>(videoWebChromeClient);

            // Worked out on the calling thread before subscribing, so the background lookup uses
            // the proxy and cast settings as they were when the video was seen.
            final boolean castAvailable = isCastAvailable();

            // The callable runs on workerScheduler and onNext is delivered on the main thread,
            // where postVideoList and postVideo may touch views.
            Observable.fromCallable(new YoutubeStreamsCallable(pageUrl, userAgent, castAvailable)
                ).observeOn(MainThreadScheduler.mainThread()).subscribeOn(workerScheduler).subscribe(new Observer<Map<String, String>>() {
                    @Override
                    public void onNext(Map<String, String> streams) {
                        if (streams != null && !streams.isEmpty()) {
                            final List<WebVideo> videos = new ArrayList<>();
                            WebVideo parent = new WebVideo(MediaInfo.MediaType.VIDEO,
                                    finalPoster, true, finalPageUrl, finalFetchedTitle, "yt");
                            parent.setLocked(fetchedTitleLocked);
                            // Each entry in the returned map becomes one source of a single parent
                            // WebVideo, with no known size (-1).
                            for (String format : streams.keySet()) {
                                parent.addSource(format,streams.get(format), -1);
                            }
                            videos.add(parent);

                            // The weak reference lets a closed tab's client be collected while the
                            // lookup is running; when that has happened, the video is still saved
                            // to VideoCache's proxy list below.
                            VideoWebChromeClient videoWebChromeClient1 =
                                    videoWebChromeClientWeakReference.get();
                            if (videoWebChromeClient1 != null) {
                                videoWebChromeClient1.postVideoList(finalPageUrl, videos);
                                if (playRightAway) {
                                    // Comparing against lastVideoList keeps a repeated playing
                                    // event, for example after seeking, from starting the same
                                    // video again; the list is still posted above.
                                    if (videoWebChromeClient1.lastVideoList != null && videoWebChromeClient1.lastVideoList.equals(videos)) {
                                        // Same videos already posted
                                    } else {
                                        videoWebChromeClient1.lastVideoList = videos ;
                                        videoWebChromeClient1.postVideo(parent, pageUrl);
                                    }
                                }
                            } else {
                                VideoCache.getInstance().addProxyVideo(parent);
                            }
                        }

                    }

                @Override
                public void onComplete() {
                }

                @Override
                public void onSubscribe(Disposable disposable) {

                }
                @Override
                public void onError(Throwable e) {
                    // Errors are logged and reported only; nothing is shown to the user and no
                    // video is added.
                    Log.w(TAG, e);
                    AppSupport.logException(new Exception("youtube check",e));
                }
            });
        }
    }

    /**
     * Works out a video id from the URL and fetches its streams; channel, user, account feed and
     * site-select paths give no id.
     */
    private static class YoutubeStreamsCallable implements Callable<Map<String, String>> {

        private final String pageUrl;
        private final String userAgent;
        private final boolean forCast;

        public YoutubeStreamsCallable(String pageUrl, String userAgent, boolean forCast) {
            this.pageUrl = pageUrl;
            this.userAgent = userAgent;
            this.forCast = forCast;
        }

        @Override
        public Map<String, String> call() throws MalformedURLException {
            URL url = new URL(pageUrl);
            String path =url.getPath();
            String query = url.getQuery();
            String videoId = null;
            if (!TextUtils.isEmpty(path) && !path.startsWith("/channel") && !path.startsWith("/select_site")
                    && !path.startsWith("/user") && !path.startsWith("/feed/account") && !path.startsWith("iframe_api")) {
                // An embed path uses its last segment as the id, so /embed/abc gives "abc"; a last
                // segment of "live_stream" gives no id.
                if (path.toLowerCase().contains("embed")) {
                    String check = new File(path).getName();
                    if (!check.equals("live_stream")) {
                        videoId = check;
                    }
                } else if (query != null && query.contains("v=")) {
                    String[] splitPath = query.split("&");

                    for (String param : splitPath) {
                        if (param.startsWith("v=")) {
                            String possibleId = param.substring(param.indexOf("=") + 1);
                            if (possibleId.length() > 1) {
                                videoId = possibleId;
                            }
                            break;
                        }
                    }
                } else if (path.toLowerCase().contains("get_video_info")) {
                    String[] splitPath = query.split("&");

                    for (String param : splitPath) {
                        String paramName = "video_id=";
                        if (param.startsWith(paramName)) {
                            String possibleId = param.substring(param.indexOf("=") + 1);
                            if (possibleId.length() > 1) {
                                videoId = possibleId;
                            }
                            break;
                        }
                    }
                }
            }
            Map<String, String> fetchedYoutubeStreams = null;
            if (videoId != null) {
                // Ids equal to "embed" or containing "-embed" come from embed script pages rather
                // than videos and are only logged.
                if ("embed".equals(videoId) || videoId.contains("-embed")) {
                    if (debugLogging) {
                        Log.w(TAG, "Ignoring id " + videoId + " for " + url);
                    }
                } else {
                    fetchedYoutubeStreams = fetchWithCookies(url, videoId, userAgent, forCast);

                }
            }
            // Never returns null; an empty map tells onNext there is nothing to list.
            Map<String, String> playAttemptUrls = fetchedYoutubeStreams;
            if (playAttemptUrls == null) {
                playAttemptUrls = new HashMap<>();
            }
            return playAttemptUrls;
        }
    }

    /**
     * Cast is treated as available only when the proxy setting is off and the device supports
     * casting; that flag is passed to each extractor.
     */
    private static boolean isCastAvailable() {
        // Cast is available when the proxy is off and the device supports it
        return !AppSettings.getProxyEnabled() && CastItAllApplication.isCastSupported();
    }

    /**
     * Forwards the page's cookies, when any exist, as a Cookie header so the extractor sees the
     * same session as the WebView.
     */
    private static Map<String, String> fetchWithCookies(URL url, String videoId,
                                                        String userAgent, boolean forCast) {
        String cookie = WebAuthHelper
                .getCookie2(url.toString(), false);
        Map<String, String> headers = new HashMap<>();
        if (!TextUtils.isEmpty(cookie)) {
            headers.put("Cookie", cookie);
        }
        return YoutubeVideoExtractor.getVideoLinks(videoId,headers,userAgent, forCast);
    }

    /**
     * Same flow as handleYoutubeVideo for Dailymotion, except that frameUrl, when not null,
     * becomes the WebVideo's page URL instead of finalPageUrl, and referer is passed to the
     * fetcher.
     */
    protected static void handleDailymotionVideo(final VideoWebChromeClient videoWebChromeClient,
                                                 final String finalPageUrl, final String pageUrl,
                                                 final String finalPoster, final boolean playRightAway,
                                                 final String finalFetchedTitle, final boolean fetchedTitleLocked,
                                                 String userAgent, String referer, final String frameUrl) {
        //Create weak reference to avoid leaks
        final WeakReference<VideoWebChromeClient> videoWebChromeClientWeakReference = new WeakReference<>(videoWebChromeClient);

        final boolean castAvailable = isCastAvailable();

        Observable.fromCallable(new DailymotionCallable(pageUrl, userAgent, referer, castAvailable)
        ).observeOn(MainThreadScheduler.mainThread()).subscribeOn(workerScheduler).subscribe(new Observer<List<DailymotionFetcher.VideoLink>>() {
            @Override
            public void onNext(List<DailymotionFetcher.VideoLink> streams) {
                if (streams != null && !streams.isEmpty()) {
                    VideoWebChromeClient videoWebChromeClient1 =
                            videoWebChromeClientWeakReference.get();
                    final List<WebVideo> videos = new ArrayList<>();
                    String fromUrl = frameUrl;
                    if (fromUrl == null) {
                        fromUrl = finalPageUrl;
                    }
                    WebVideo parent = new WebVideo(MediaInfo.MediaType.VIDEO,
                            finalPoster, true, fromUrl, finalFetchedTitle, "dailymotion");
                    parent.setLocked(fetchedTitleLocked);
                    // Each link becomes one source using the link's own type; the first link
                    // marked private sets the parent as cached, and later ones leave it that way.
                    for (DailymotionFetcher.VideoLink link : streams) {
                        String mimeType = link.getType();
                        parent.addSource(link.getUrl(), mimeType, -1);
                        if (link.isPrivate() && !parent.getCached()) {
                            parent.setCached(true);
                        }
                    }
                    videos.add(parent);

                    if (videoWebChromeClient1 != null) {
                        videoWebChromeClient1.postVideoList(finalPageUrl, videos);
                        if (playRightAway) {
                            if (videoWebChromeClient1.lastVideoList != null && videoWebChromeClient1.lastVideoList.equals(videos)) {
                                // Same videos already posted
                            } else {
                                videoWebChromeClient1.lastVideoList = videos;
                                videoWebChromeClient1.postVideo(parent, pageUrl);
                            }
                        }
                    } else {
                        VideoCache.getInstance().addProxyVideo(parent);
                    }
                }
            }
            @Override
            public void onComplete() {

            }
            @Override
            public void onSubscribe(Disposable disposable) {

            }

            @Override
            public void onError(Throwable e) {
                Log.w(TAG, e);
                AppSupport.logException(new Exception("dailymotion",e));
            }
        });
    }

    /**
     * Works out the Dailymotion video id and fetches its links with the page's cookie, user agent
     * and referer.
     */
    private static class DailymotionCallable implements Callable<List<DailymotionFetcher.VideoLink>> {

        private final String pageUrl;
        private final boolean forCast;
        private final String referer;
        private final String userAgent;

        public DailymotionCallable(String pageUrl, String userAgent, String referer, boolean forCast) {
            this.pageUrl = pageUrl;
            this.forCast = forCast;
            this.referer = referer;
            this.userAgent = userAgent;
        }

        @Override
        public List<DailymotionFetcher.VideoLink> call() throws MalformedURLException {
            URL url = new URL(pageUrl);
            String path = url.getPath();
            String query = url.getQuery();
            // The last path segment is the default id; for a path like /video/x7abc/extra,
            // splitting on "/" gives "", "video", "x7abc", "extra", so index 2 ("x7abc") is used
            // instead.
            String videoId = new File(path).getName();
            if (path.startsWith("/video/")) {
                String[] split = path.split("/");
                if (split.length > 2) {
                    videoId = split[2];
                }
            }
            String cookie = WebAuthHelper
                    .getCookie2(url.toString(), false);
            AppSupport.logMessage("Going to look info dailymotion video " + pageUrl);
            List<DailymotionFetcher.VideoLink> fetchedLinks =
                    DailymotionFetcher
                            .INSTANCE
                            .fetchLinks(videoId,cookie == null ? "" : cookie,forCast,userAgent,referer);
            if (fetchedLinks != null) {
                return fetchedLinks;
            }
            return new ArrayList<>();
        }
    }

    /**
     * Works only once per tag: the first call marks it cleared and turns off the browser's
     * new-videos indicator; later calls do nothing.
     */
    private void markTagHandled(final VideoCache.PageTag tag) {
        if (!tag.isCleared()) {
            tag.setCleared(true);
            browser.setHasNewVideos(false);
        }
    }

    /**
     * Runs on the UI thread. It fills a missing user agent and referrer from the tab when pageUrl
     * is given, then calls onVideoFound before onVideoPosted, so the browser has the video before
     * it is told a video was posted.
     */
    private void postVideo(final WebVideo parent, final String pageUrl) {
        UiUtils.runOnUiThreadSafely(new Runnable() {
            @Override
            public void run() {
                if (pageUrl != null) {
                    fillVideoDefaults(parent, pageUrl);
                }
                browser.onVideoFound(parent);
                browser.onVideoPosted();
            }
        });
    }

    /**
     * Wraps one direct video URL in a WebVideo, lists it under videoUrl, which is the frame or
     * page it came from, and usually starts it. currentTime and duration are in whatever unit the
     * page script sends; -1 means unknown.
     */
    private void addDirectVideo(final String finalVideo, final String posterSrcUrl, final String pageUrl,
                                final String pageTitle, final boolean pageTitleLocked,
                                final List<String> subtitles,
                                String videoUrl, long currentTime, long duration) {
        if (finalVideo.equals("http://telecincopmd-a.akamaihd.net/player/mini.mp4") ||
                finalVideo.equals("https://s.glbimg.com/vi/p3/black.mp4")) {
            //Invalid useless videos
            return;
        }
        // The source label "playVideoRightAway" marks videos that came from a playing event or a
        // generated playlist rather than from a page scan.
        final WebVideo parent = new WebVideo(MediaInfo.MediaType.VIDEO,
                posterSrcUrl, true, pageUrl, pageTitle, "playVideoRightAway");

        parent.setLocked(pageTitleLocked);
        parent.addSubtitles(subtitles);
        parent.addSourceWithTimes(finalVideo, null, -1, duration, currentTime);
        // The frame URL serves both as referrer and as origin, so later requests for the stream
        // look like they come from the page that played it.
        parent.setReferrer(videoUrl);
        parent.setOriginFromUrl(videoUrl);
        List<WebVideo> videos = new ArrayList<>();
        videos.add(parent);

        postVideoList(videoUrl, videos);

        // Videos hosted under gstatic images or video paths are listed but not played
        // automatically.
        if (finalVideo.contains("gstatic.com/images") || (finalVideo.contains("gstatic.com/video"))) {
            // Ignoring playing video
        } else {
            postVideo(parent, finalVideo);
        }

    }

    /**
     * Turns a segments JSON into a VOD m3u8 file in the cache and lists it as a direct video. It
     * is skipped when the JSON text equals the last one handled by any instance.
     */
    private void handleM3u8Segments(final String pageUrl, final String fetchedTitle,
                                    final JSONObject segmentsJson, String fromBaseUrl,
                                    String poster, String lastPageTitle)
            throws JSONException {

        if (lastSegmentsJson == null || !lastSegmentsJson.equals(segmentsJson.toString())) {

            // Defaults: target duration 20, media sequence 0, and 10 for a segment without "d".
            // For td 6, ms 0 and one segment with d 6 the file reads #EXTM3U,
            // #EXT-X-PLAYLIST-TYPE:VOD, #EXT-X-TARGETDURATION:6, #EXT-X-VERSION:4,
            // #EXT-X-MEDIA-SEQUENCE:0, then #EXTINF:6.0, the segment URL and #EXT-X-ENDLIST.
            int targetDuration = segmentsJson.optInt("td", 20);
            int mediaSequence = segmentsJson.optInt("ms", 0);
            JSONArray segments = segmentsJson.optJSONArray("sg");
            try {
                if (segments != null) {
                    //Create m3u8 file and start playing it
                    StringBuffer output = new StringBuffer();
                    output.append("#EXTM3U\n#EXT-X-PLAYLIST-TYPE:VOD\n#EXT-X-TARGETDURATION:" + targetDuration +
                            "\n#EXT-X-VERSION:4\n#EXT-X-MEDIA-SEQUENCE:" + mediaSequence + "\n");
                    for (int i = 0; i < segments.length(); i++) {
                        JSONObject segment = segments.getJSONObject(i);
                        double duration = segment.optDouble("d", 10);
                        String url = segment.optString("u", null);
                        // Segments without "u" are dropped silently, so the playlist can have
                        // fewer entries than "sg".
                        if (url != null) {
                            output.append("\n#EXTINF:" + duration);
                            // The "u" value is base64-decoded and appended to a fixed host prefix
                            // to make each segment URL.
                            output.append("\nhttps://lh3.googleusercontent.com/d/" + StringUtils.base64Decode(url));
                        }
                    }
                    output.append("\n#EXT-X-ENDLIST");

                    File cacheDir2 = AppSupport.getCacheDir2();

                    File baseDir = new File(cacheDir2, "m3u8s");
                    baseDir.mkdirs();
                    // A random ten-character name keeps playlists from different pages from
                    // overwriting each other in the shared m3u8s folder.
                    File newFile = new File(baseDir, StringUtils.randomAlphanumeric(10) + ".m3u8");
                    FileWriter fileWriter = new FileWriter(newFile);
                    fileWriter.write(output.toString().toCharArray());
                    fileWriter.close();
                    String title = fetchedTitle;
                    boolean lockedTitle = false;
                    // A title sent with the segments replaces the fetched title and is locked so
                    // it is not replaced later.
                    if (!TextUtils.isEmpty(lastPageTitle)) {
                        title = lastPageTitle;
                        lockedTitle = true;
                    }
                    // The local file path becomes the video URL, and fromBaseUrl, which callers
                    // pass as the raw "from" URL, becomes the referrer, origin and list key in
                    // addDirectVideo.
                    addDirectVideo(newFile.getAbsolutePath(), poster, pageUrl, title, lockedTitle, null, fromBaseUrl, -1, -1);
                    // Recorded only after the file was written and the video listed, so a write
                    // that fails with IOException lets the same JSON be tried again.
                    lastSegmentsJson = segmentsJson.toString();
                    File[] filesList = baseDir.listFiles();
                    Log.w(TAG, "Have " + filesList.length + " m3u8 cached files");
                    for (File cachedSegment : filesList) {
                        // The cutoff is 72 hours, that is 259,200,000 ms before now; older
                        // playlist files are only marked with deleteOnExit, so they are removed
                        // when the process exits, not here.
                        long time = System.currentTimeMillis() - (72 * 60 * 60 * 1000);
                        if (cachedSegment.lastModified() < time) {
                            //72 hours
                            Log.w(TAG, "Marking m3u8 for deleting on exit " + cachedSegment.getAbsolutePath());
                            cachedSegment.deleteOnExit();
                        }
                    }
                } else {
                    Log.w(TAG, "Segments missing on json " + segmentsJson);
                }
            } catch (IOException e) {
                AppSupport.logException(e);
                Log.w(TAG, "Ignoring exception ", e);
            }

        } else {
            Log.w(TAG, "Already parsed segments");
        }
    }

    /**
     * Handles blob videos from sites without a dedicated extractor by guessing an HLS playlist at
     * /hls/{id}/{id}.playlist.m3u8 on the page's host and checking it with a request. An empty
     * result means nothing was found, was throttled, or the page had no id.
     */
    private void handleBlobVideo(final String pageUrl, final String fetchedTitle,
                                 final boolean lockedTitle, final String poster,
                                 final boolean playRightAway, final String userAgent, final String referer) {
        final WeakReference<VideoWebChromeClient> thisRef = new WeakReference<>(this);
        isCastAvailable();
        Observable.fromCallable(
                new Callable<String>() {
                    @Override
                    public String call() {
                        String lowCase = pageUrl.toLowerCase();
                        String videoUrl = null;
                        // A page whose playlist was already confirmed returns at once without a
                        // request.
                        if (resolvedVimeoUrls.containsKey(lowCase)) {
                            videoUrl = resolvedVimeoUrls.get(lowCase);
                            if (videoUrl != null) {
                                return videoUrl;
                            }
                        }
                        if (lastFetchTimes.containsKey(lowCase)) {
                            Long fetchTime = lastFetchTimes.get(lowCase);
                            // Throttles probes to one per page every 30 seconds: after an attempt
                            // at time 0, a call at 10 s returns "" straight away, while a call at
                            // 31 s removes the old entry and probes again.
                            if (fetchTime + 30 * 1000 < System.currentTimeMillis()) {
                                lastFetchTimes.remove(lowCase);
                            } else {
                                //less than 30 seconds
                                return "";
                            }
                        }
                        try {
                            //Try to figure blob video out
                            //Builds {scheme}://{host}/hls/{ID}/{ID}.playlist.m3u8
                            Uri parsedUrl = Uri.parse(lowCase);
                            String id = parsedUrl.getQueryParameter("id");
                            if (TextUtils.isEmpty(id)) {
                                id = parsedUrl.getQueryParameter("mid");
                            }
                            if (TextUtils.isEmpty(id)) {
                                // This early return still passes through the finally block below,
                                // so a page without an id is also throttled for 30 seconds.
                                return "";
                            }
                            Uri.Builder builder = new Uri.Builder();
                            builder.scheme(parsedUrl.getScheme())
                                    .encodedAuthority(parsedUrl.getEncodedAuthority())
                                    .path("/hls/" + id + "/" + id + ".playlist.m3u8");
                            String hlsUrl = builder.build().toString();
                            Map<String, String> headers = new HashMap<>();

                            String cookie = WebAuthHelper.getCookie2(pageUrl,false);

                            if (!TextUtils.isEmpty(cookie)) {
                                headers.put("Cookie",cookie);
                            }
                            if (!TextUtils.isEmpty(userAgent)) {
                                headers.put("User-Agent",userAgent);
                            }
                            if (!TextUtils.isEmpty(referer)) {
                                headers.put("Referer",referer);
                            }
                            // The guessed playlist is used only if a request with the page's
                            // cookie, user agent and referer succeeds; only a success is cached.
                            if (HttpClientUtils.isRequestSuccessful(hlsUrl, headers)) {
                                videoUrl = hlsUrl;
                                resolvedVimeoUrls.put(lowCase, videoUrl);
                            } else {
                                Log.w(TAG, "Did not work " + hlsUrl + " from " + pageUrl);
                            }
                        } finally {
                            lastFetchTimes.put(lowCase, System.currentTimeMillis());
                            if (videoUrl == null) {
                                videoUrl = "";
                            }
                        }
                        return videoUrl;
                    }
                }
        ).observeOn(MainThreadScheduler.mainThread()).subscribeOn(workerScheduler).subscribe(new Observer<String>() {
                    @Override
                    public void onNext(String videoUrl) {
                        // An empty string means no playlist was found, so nothing is listed.
                        if (!TextUtils.isEmpty(videoUrl)) {
                            VideoWebChromeClient videoWebChromeClient1 = thisRef.get();
                            final WebVideo parent = new WebVideo(MediaInfo.MediaType.VIDEO,
                                    poster, true, pageUrl, fetchedTitle, "vimeo");
                            parent.setLocked(lockedTitle);
                            parent.addSource(videoUrl, "application/x-mpegurl", -1);
                            if (videoWebChromeClient1 != null) {
                                // showVideo lists the video under its referrer.
                                videoWebChromeClient1.showVideo(parent);
                                if (playRightAway) {
                                    // When auto-play is asked for, the playlist URL itself is
                                    // passed as pageUrl, so the referrer is filled from the web
                                    // client's allowed URL for it.
                                    videoWebChromeClient1.postVideo(parent, videoUrl);
                                }
                            } else {
                                VideoCache.getInstance().addProxyVideo(parent);
                            }
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.w(TAG, e);
                        AppSupport.logException(new Exception("blobvideo",e));
                    }
                }
        );
    }

    private void logMalformedUrl(String s, MalformedURLException e) {
        // Logging of malformed urls is disabled
    }

    /**
     * Runs on the UI thread and files the videos under the page tag of the tab's WebView as it is
     * when the runnable runs. A WebView without a tag is reported as an exception and the videos
     * are dropped.
     */
    private void postVideoList(final String pageUrl, final List<WebVideo> videos) {
        UiUtils.runOnUiThreadSafely(new Runnable() {
            @Override
            public void run() {
                Object tag = getWebViewTag();
                if (tag == null) {
                    AppSupport.logException(new Exception("Video list without tag"));
                } else {
                    VideoCache.PageTag pageTag = (VideoCache.PageTag) tag;
                    VideoCache.getInstance().addVideosToTag(pageTag, videos);
                }
            }
        });
    }

    /**
     * Carries one console message with the page state captured on the WebView thread to the
     * console executor; the field named tab holds the WebView's page tag.
     */
    static class ConsoleMessageTask implements Runnable {
        private final VideoWebChromeClient client;
        private final ConsoleMessage message;
        private final String pageUrl;
        private final String pageTitle;
        private final Object tab;
        private final String posterSrcUrl;

        public ConsoleMessageTask(VideoWebChromeClient client, ConsoleMessage consoleMessage,
                                  String pageUrl, String pageTitle, Object webViewTag, String posterSrcUrl) {
            this.client = client;
            this.message = consoleMessage;
            this.pageUrl = pageUrl;
            this.pageTitle = pageTitle;
            this.tab = webViewTag;
            this.posterSrcUrl = posterSrcUrl;
        }

        @Override
        public void run() {
            client.handleConsoleMessage(this.message, this.pageUrl, this.pageTitle, this.tab, this.posterSrcUrl);
        }
    }

    /**
     * Does nothing unless the message has a "segments" object. "from" is only needed to resolve a
     * relative poster; the raw "from" string is what handleM3u8Segments receives as the video's
     * source URL.
     */
    private void handleSegmentsJson(JSONObject json, String pageUrl, String fetchedTitle, Object tag, String posterSrcUrl) throws JSONException {
        if (json.has("segments")) {
            JSONObject segmentsJson = json.getJSONObject("segments");
            String from = json.optString("from", null);
            String scheme = null;
            String fromBaseUrl2 = null;
            String fromBaseUrl = null;

            try {
                if (from != null) {
                    URL url = new URL(from);
                    int port = url.getPort() >= 0 ? url.getPort() : url.getDefaultPort();
                    scheme = url.getProtocol();
                    fromBaseUrl = scheme + "://" + url.getHost() + ":" + port;
                    fromBaseUrl2 = fromBaseUrl + new File(url.getPath()).getParent();
                    if (!fromBaseUrl2.endsWith("/")) {
                        fromBaseUrl2 += "/";
                    }
                }
            } catch (MalformedURLException e) {

                if (debugLogging) {
                    Log.w(TAG, "url error " + from, e);
                }
                AppSupport.logException(new Exception("Cant parse "+from, e));
            }
            String poster = extractPoster(json, fromBaseUrl, fromBaseUrl2, scheme, posterSrcUrl);
            String pageTitle = json.optString("title", null);
            // The message's own "title", when not empty, becomes the locked title in
            // handleM3u8Segments.
            handleM3u8Segments(pageUrl, fetchedTitle, segmentsJson, from, poster, pageTitle);
        }
    }

    /**
     * Handles a videoPlaying event. "video" and "from" are required, and a missing one throws a
     * JSONException that handleConsoleMessage catches. A non-empty "title" replaces fetchedTitle
     * and locks it.
     */
    private void handleVideoJson(JSONObject json, String pageUrl, String fetchedTitle, String posterSrcUrl) throws JSONException {
        String videoSrc = json.getString("video");
        String fromSrc = json.getString("from");
        String fromBaseUrl2 = null;
        String scheme = null;
        String fromBaseUrl = null;

        try {
            if (fromSrc != null) {
                URL url = new URL(fromSrc);
                int port = url.getPort() >= 0 ? url.getPort() : url.getDefaultPort();
                scheme = url.getProtocol();
                fromBaseUrl = scheme + "://" + url.getHost() + ":" + port;
                fromBaseUrl2 = fromBaseUrl + new File(url.getPath()).getParent();
                if (!fromBaseUrl2.endsWith("/")) {
                    fromBaseUrl2 += "/";
                }
            }
        } catch (MalformedURLException e) {

            if (debugLogging) {
                Log.w(TAG, "url error " + fromSrc, e);
            }
            AppSupport.logException(new Exception("Cant parse "+fromSrc, e));
        }
        String poster = extractPoster(json, fromBaseUrl, fromBaseUrl2, scheme, posterSrcUrl);
        String fetchedTitle2 = null;
        if (json.has("title")) {
            fetchedTitle2 = json.getString("title");
        }
        boolean lockedTitle = false;
        if (!TextUtils.isEmpty(fetchedTitle2)) {
            fetchedTitle = fetchedTitle2;
            lockedTitle = true;
        }
        // Each text track is made absolute against "from"; a track that still lacks http is
        // reported but is kept in the list.
        List<String> subtitles = new ArrayList<>();
        if (json.has("textTracks") && !json.isNull("textTracks")) {
            JSONArray textTracks = json.getJSONArray("textTracks");
            for (int i = 0; i < textTracks.length(); i++) {
                String currentTrack = textTracks.getString(i);
                currentTrack = resolveUrl(currentTrack, fromBaseUrl, fromBaseUrl2, scheme);
                if (currentTrack != null && !currentTrack.toLowerCase().startsWith("http")) {
                    AppSupport.logException(new Exception("Got track url without http " + currentTrack));
                }
                subtitles.add(currentTrack);
            }
        }
        // Braces and quotes are encoded only when the URL does not parse, so a valid URL passes
        // through unchanged.
        videoSrc = cleanUrl(videoSrc);
        // Blob URLs cannot be fetched from outside the page. YouTube is detected from the frame
        // URL, while Vimeo and Dailymotion are detected from the blob URL's text; each goes to its
        // extractor with auto-play on.
        if (videoSrc.startsWith("blob:")) {
            if (fromSrc.toLowerCase().contains("youtube")) {
                handleYoutubeVideo(this, fromSrc, fromSrc, poster, true, fetchedTitle, lockedTitle,
                        tab.getClientInfo());
            } else if (videoSrc.contains("vimeo")) {
                handleVimeoVideo(this, fromSrc, fromSrc, poster, true, fetchedTitle, lockedTitle,
                        tab.getClientInfo(), tab.getWebClient().getAllowedUrl(fromSrc), pageUrl);
            } else if (videoSrc.contains("dailymotion")) {
                handleDailymotionVideo(this, fromSrc, fromSrc, poster, true, fetchedTitle, lockedTitle,
                        tab.getClientInfo(), tab.getWebClient().getAllowedUrl(fromSrc), pageUrl);
            } else {
                if (debugLogging) {
                    Log.w(TAG, "Ignoring video playing event for " + videoSrc);
                }

                // Any other blob goes to the HLS guess, and the page tag is marked handled, but
                // only if VideoCache already holds videos for it.
                handleBlobVideo(fromSrc, fetchedTitle, lockedTitle, poster, true,
                        tab.getClientInfo(), tab.getWebClient().getAllowedUrl(fromSrc));
                markCurrentTagHandled();
            }
        } else if (videoSrc.startsWith("data:video")) {
            // Inline data:video sources are reported and not listed.
            AppSupport.logException(new Exception("Got data:video from " + fromSrc));
        } else if (!TextUtils.isEmpty(videoSrc)) {
            // Both times stay -1 when absent, JSON null, the text "null" or not readable as a
            // long; a failed read is reported and the video is still added.
            long currentTime = -1;
            if (json.has("currentTime") && json.get("currentTime") != null &&
                    !"null".equals(json.getString("currentTime"))) {
                try {
                    currentTime = json.getLong("currentTime");
                } catch (Throwable e) {
                    AppSupport.logException(new Exception(json.toString(), e));
                    Log.w(TAG,e);
                }
            }
            long duration = -1;
            if (json.has("duration") && json.get("duration") != null &&
                    !"null".equals(json.get("duration").toString())) {
                try {
                    duration = json.getLong("duration");
                } catch (Throwable e) {
                    AppSupport.logException(new Exception(json.get("duration").toString(), e));
                    Log.w(TAG,e);
                }
            }
            addDirectVideo(videoSrc, poster, pageUrl, fetchedTitle, lockedTitle,
                    subtitles, fromSrc, currentTime, duration);
        }
    }

    /**
     * Fetches Vimeo sources. A player config URL (one that contains /video/, config? and s=) is
     * fetched as it is; any other URL is reduced to its file name as the video id.
     */
    private static class VimeoCallable implements Callable<List<VimeoParser.VimeoVideo>> {

        private final String pageUrl;
        private final boolean forCast;
        private final String referer;
        private final String userAgent;

        public VimeoCallable(String pageUrl, String userAgent, String referer, boolean forCast) {
            this.pageUrl = pageUrl;
            this.forCast = forCast;
            this.referer = referer;
            this.userAgent = userAgent;
        }

        @Override
        public List<VimeoParser.VimeoVideo> call() throws MalformedURLException {

            List<VimeoParser.VimeoVideo> fetchedVimeoVideos = null;
            String cookie = WebAuthHelper
                    .getCookie2(pageUrl, false);
            if (pageUrl.contains("/video/") && pageUrl.contains("config?") && pageUrl.contains("s=")) {
                fetchedVimeoVideos = VimeoParser.getVimeoVideosForUrl(pageUrl, cookie, forCast, userAgent, referer);
            } else {
                String videoId = VimeoParser.getFileNameFromUrl(pageUrl);
                fetchedVimeoVideos = VimeoParser.getVimeoVideos(videoId,cookie,forCast,userAgent, referer);
            }
            // A null result becomes an empty list, so onNext never receives null.
            if (fetchedVimeoVideos != null) {
                return fetchedVimeoVideos;
            }
            return new ArrayList<>();
        }
    }
    /**
     * Same flow as handleDailymotionVideo for Vimeo. In addition, each stream's known size is
     * saved to CastDatabase under its URL, and a stream with privacyDisabled marks the parent as
     * cached.
     */
    protected static void handleVimeoVideo(final VideoWebChromeClient videoWebChromeClient, final String finalPageUrl,
                                           final String pageUrl, final String finalPoster, final boolean playRightAway,
                                           final String finalFetchedTitle, final boolean fetchedTitleLocked, String userAgent,
                                           String referer,
                                           final String frameUrl) {

        //Create weak reference to avoid leaks
        final WeakReference<VideoWebChromeClient> videoWebChromeClientWeakReference = new WeakReference<>(videoWebChromeClient);

        final boolean castAvailable = isCastAvailable();

        Observable.fromCallable(new VimeoCallable(pageUrl, userAgent, referer, castAvailable)
        ).observeOn(MainThreadScheduler.mainThread()).subscribeOn(workerScheduler).subscribe(new Observer<List<VimeoParser.VimeoVideo>>() {
            @Override
            public void onNext(List<VimeoParser.VimeoVideo> streams) {
                if (streams != null && !streams.isEmpty()) {
                    VideoWebChromeClient videoWebChromeClient1 =
                            videoWebChromeClientWeakReference.get();
                    final List<WebVideo> videos = new ArrayList<>();
                    String fromUrl = frameUrl;
                    if (fromUrl == null) {
                        fromUrl = finalPageUrl;
                    }
                    WebVideo parent = new WebVideo(MediaInfo.MediaType.VIDEO,
                            finalPoster, true, fromUrl, finalFetchedTitle, "vimeo");
                    parent.setLocked(fetchedTitleLocked);
                    for (VimeoParser.VimeoVideo vimeoVideo : streams) {
                        String mimeType = vimeoVideo.mime;
                        parent.addSource(vimeoVideo.url, mimeType, -1);
                        Point videoSize = vimeoVideo.size;
                        if (videoSize != null) {
                            CastDatabase.saveVideoSize(vimeoVideo.url, videoSize.x, videoSize.y, false);
                        }
                        if (vimeoVideo.privacyDisabled && !parent.getCached()) {
                            parent.setCached(true);
                        }
                    }
                    videos.add(parent);
                    if (videoWebChromeClient1 != null) {
                        videoWebChromeClient1.postVideoList(finalPageUrl, videos);
                        if (playRightAway) {
                            if (videoWebChromeClient1.lastVideoList != null && videoWebChromeClient1.lastVideoList.equals(videos)) {
                                // Same videos already posted
                            } else {
                                videoWebChromeClient1.lastVideoList = videos;
                                videoWebChromeClient1.postVideo(parent, pageUrl);
                            }
                        }
                    } else {
                        VideoCache.getInstance().addProxyVideo(parent);
                    }
                }
            }

            @Override
            public void onComplete() {
            }
            @Override
            public void onSubscribe(Disposable disposable) {

            }

            @Override
            public void onError(Throwable e) {
                Log.w(TAG, e);
                AppSupport.logException(new Exception("vimeo",e));
            }

        });
    }

    /**
     * Fills only what is missing: the tab's user agent when the video has none, and the web
     * client's allowed URL for videoUrl as referrer when it has none. With no tab it does nothing.
     */
    private void fillVideoDefaults(WebVideo parent, String videoUrl) {
        if (tab != null) {
            if (parent.getUserAgent() == null) {
                parent.setUserAgent(tab.getClientInfo());
            }

            BrowserWebClient webClient = tab.getWebClient();

            if (parent.getReferrer() == null && webClient != null) {
                String allowedUrl = webClient.getAllowedUrl(videoUrl);
                parent.setReferrer(allowedUrl);
            }
        }
    }

    /**
     * Handles a videoList message: one WebVideo per entry, holding all of that entry's usable
     * sources, posted together under "from". A missing "from" falls back to pageUrl, and a
     * non-empty "title" is locked while otherwise the fetched title is used.
     */
    private void processVideoList(JSONObject json, boolean retryOnError, String pageUrl, String fetchedTitle,
                                  Object tag, String posterSrcUrl) throws JSONException {
        try {
            String from;
            if (json.has("from")) {
                from = json.getString("from");
            } else {
                from = pageUrl;
            }
            String scheme = null;
            String fromBaseUrl = null;
            String fromBaseUrl2 = null;
            if (from != null) {
                try {
                    URL url = new URL(from);
                    int port = url.getPort() >= 0 ? url.getPort() : url.getDefaultPort();
                    scheme = url.getProtocol();
                    fromBaseUrl = scheme + "://" + url.getHost() + ":" + port;
                    String path = url.getPath();
                    // Unlike the other handlers, a path ending in "/" is kept whole and an empty
                    // path becomes "/": /a/b/ gives base /a/b/, /a/b/p.html gives /a/b/, and an
                    // empty path gives /.
                    if (TextUtils.isEmpty(path)) {
                        path = "/";
                    } else if (!path.endsWith("/")) {
                        path = new File(path).getParent();
                    }
                    fromBaseUrl2 = fromBaseUrl + path;
                    if (!fromBaseUrl2.endsWith("/")) {
                        fromBaseUrl2 += "/";
                    }
                } catch (Throwable e) {
                    if (debugLogging) {
                        Log.w(TAG, "url error " + from, e);
                    }
                    AppSupport.logException(new Exception("Cant parse " + from, e));
                }
            }
            String title = null;
            if (json.has("title")) {
                title = json.getString("title");
            }
            boolean lockedTitle = false;
            if (TextUtils.isEmpty(title)) {
                title = fetchedTitle;
            } else {
                lockedTitle = true;
            }
            JSONArray videoList = json.getJSONArray("videoList");
            List<WebVideo> videos = new ArrayList<>();
            boolean jwPlayerFound = false;
            boolean streamcloudFound = false;
            for (int i = 0; i < videoList.length(); i++) {
                JSONObject jsonVideo = videoList.getJSONObject(i);
                String poster = extractPoster(jsonVideo, fromBaseUrl, fromBaseUrl2, scheme, posterSrcUrl);
                // Each entry gets its own WebVideo with the page URL, the shared title and the
                // entry's own poster.
                WebVideo parent = new WebVideo(MediaInfo.MediaType.VIDEO,
                        poster, true, pageUrl, title, "processVideosJSON");
                parent.setLocked(lockedTitle);
                if (jsonVideo.has("textTracks") && !jsonVideo.isNull("textTracks")) {
                    List<String> subtitles = new ArrayList<>();
                    JSONArray textTracks = jsonVideo.getJSONArray("textTracks");
                    for (int j = 0; j < textTracks.length(); j++) {
                        String currentTrack = resolveUrl(textTracks.getString(j), fromBaseUrl, fromBaseUrl2, scheme);
                        if (currentTrack != null && !currentTrack.toLowerCase().startsWith("http")) {
                            AppSupport.logException(new Exception("Got track url without http " + currentTrack));
                        }
                        subtitles.add(currentTrack);
                    }
                    parent.addSubtitles(subtitles);
                }
                if (jsonVideo.has("sources")) {
                    JSONArray sources = jsonVideo.getJSONArray("sources");
                    for (int j = 0; j < sources.length(); j++) {
                        try {
                            if (sources.get(j) == null) {
                                continue;
                            }
                            JSONObject source = sources.getJSONObject(j);
                            if (!source.has("source")) {
                                continue;
                            }
                            String sourceUrl = source.getString("source");
                            // A blob source starts the matching site lookup with auto-play off and
                            // adds nothing to this entry, so an entry made only of blobs is not
                            // posted below; the lookup posts its own list when done.
                            if (sourceUrl.startsWith("blob:")) {
                                if (from.toLowerCase().contains("youtube")) {
                                    handleYoutubeVideo(this, from, from, poster, false, title, lockedTitle,
                                            tab.getClientInfo());
                                } else if (from.toLowerCase().contains("vimeo")) {
                                    handleVimeoVideo(this, from, from, poster, false, title, lockedTitle,
                                            tab.getClientInfo(), tab.getWebClient().getAllowedUrl(from), pageUrl);
                                } else if (from.toLowerCase().contains("dailymotion")) {
                                    handleDailymotionVideo(this, from, from, poster, false, title, lockedTitle,
                                            tab.getClientInfo(), tab.getWebClient().getAllowedUrl(from), pageUrl);
                                } else {
                                    // The whole message is logged, indented by 4, before the HLS
                                    // guess, so unknown blob pages can be studied in the logs.
                                    AppSupport.logMessage(json.toString(4));
                                    handleBlobVideo(from, title, lockedTitle, poster, false,
                                            tab.getClientInfo(), tab.getWebClient().getAllowedUrl(from));
                                }
                            } else {
                                // Non-blob sources are made absolute against "from", then get
                                // brace and quote encoding if they do not parse as a URI.
                                String videoUrl = cleanUrl(resolveUrl(sourceUrl, fromBaseUrl, fromBaseUrl2, scheme));
                                if (videoUrl.startsWith("data:jsonVideo")) {
                                    AppSupport.logException(new Exception("Got data:jsonVideo from " + from));
                                    continue;
                                }
                                if (videoUrl.equalsIgnoreCase("http://telecincopmd-a.akamaihd.net/player/mini.mp4")
                                        || videoUrl.equals("https://s.glbimg.com/vi/p3/black.mp4")) {
                                    //Invalid useless videos
                                    continue;
                                }
                                String label = source.has("label") ? source.getString("label") : null;
                                boolean jwPlayer = false;
                                // A source flagged jwplayer records that a JW Player was seen; if
                                // its URL is on streamcloud.eu as well, the page tag is marked
                                // handled after posting.
                                if (source.has("jwplayer")) {
                                    jwPlayer = source.getBoolean("jwplayer");
                                    if (jwPlayer) {
                                        jwPlayerFound = true;
                                        if (videoUrl.toLowerCase().contains("streamcloud.eu")) {
                                            streamcloudFound = true;
                                        }
                                    }
                                }
                                String mimeType = getMimeType(source);
                                if (videoUrl != null && !videoUrl.toLowerCase().startsWith("http")) {
                                    AppSupport.logException(new Exception("Got source url without http " + videoUrl));
                                }
                                String resolvedUrl = resolveUrl(videoUrl, fromBaseUrl, fromBaseUrl2, scheme);
                                long currentTime = -1;
                                // Times stay -1 unless the source has a value that is not null and
                                // not the text "null"; a value that is not a number throws, and
                                // the catch below skips that one source.
                                if (hasNonNullValue(source, "currentTime")) {
                                    currentTime = source.getLong("currentTime");
                                }
                                long duration = -1;
                                if (hasNonNullValue(source, "duration")) {
                                    duration = source.getLong("duration");
                                }
                                parent.addSourceFull(resolvedUrl, mimeType, -1, label, jwPlayer, duration, currentTime);
                                // Each added source sets the entry's referrer and origin to
                                // "from", so the last source processed decides them.
                                if (from != null) {
                                    parent.setReferrer(from);
                                    parent.setOriginFromUrl(from);
                                }
                                fillVideoDefaults(parent, resolvedUrl);
                            }
                        } catch (Exception e) {
                            if (debugLogging) {
                                Log.w(TAG, "Exception looping json " + sources.toString(), e);
                            }
                        }
                    }
                }
                // Entries with no usable sources are dropped, and contains, which uses
                // WebVideo.equals, keeps an entry equal to one already listed from being added
                // twice.
                if (!parent.getOtherSources().isEmpty() && !videos.contains(parent)) {
                    videos.add(parent);
                }
            }
            if (!videos.isEmpty()) {
                postVideoList(from, videos);
                if (jwPlayerFound && streamcloudFound && tag != null) {
                    markTagHandled((VideoCache.PageTag) tag);
                }
            }
            // Called after every successfully parsed message, even when no video was found.
            VideoListEvents.onVideoListProcessed();
        } catch (JSONException e) {
            if (debugLogging) {
                Log.w(TAG, "Not json " + json.toString(), e);
            }
            // The video list may arrive as a string, parse it and try once more
            String videoListString = json.getString("videoList");
            JSONArray array = new JSONArray(videoListString);
            JSONObject retryJson = new JSONObject();
            retryJson.put("videoList", array);
            // retryOnError is false on the second pass, so a list that fails again is reported
            // instead of retried forever.
            if (retryOnError) {
                processVideoList(retryJson, false, pageUrl, fetchedTitle, tag, posterSrcUrl);
            } else {
                browser.getCastApplication().reportException(e);
            }
        }
    }

    /**
     * False for an absent key, JSON null (whose text is "null") and the string "null", since the
     * page scripts send all three for missing values.
     */
    private boolean hasNonNullValue(JSONObject json, String key) throws JSONException {
        return json.has(key) && json.get(key) != null && !"null".equals(json.get(key).toString());
    }

    /**
     * Entry point for videoList messages; it allows one retry when the list arrives as a JSON
     * string.
     */
    private void processVideoJsonObject(JSONObject json, String pageUrl, String fetchedTitle, Object tag, String posterSrcUrl) throws JSONException {
        processVideoList(json, true, pageUrl, fetchedTitle, tag, posterSrcUrl);
    }

    /**
     * A URL that fails URI parsing has {, } and " replaced by %7B, %7D and %22, so a{b}c becomes
     * a%7Bb%7Dc; other characters are left alone.
     */
    private static String cleanUrl(String url) {
        try {
            URI uri = new URI(url);
        } catch (URISyntaxException e) {
            if (debugLogging) {
                Log.w(TAG, "URL " + url + " is invalid, will clean it up ", e);
            }
            url = url.replace("{", "%7B").replace("}", "%7D").replace("\"","%22");
            if (debugLogging) {
                Log.w(TAG, "New url " + url);
            }
        }
        return url;
    }

    private void logPopupEvent(String msg) {
        // Popup logging is disabled
    }

    /**
     * Returns the WebView's tag, which the rest of this class treats as a VideoCache.PageTag, or
     * null when the tab has no WebView.
     */
    private Object getWebViewTag() {
        WebView webView = tab.getWebView();
        return webView == null ? null : webView.getTag();
    }

    /**
     * Called when progress reports 0, after progress 100 and when a new non-javascript URL starts
     * loading.
     */
    private void resetProgressFlags() {
        progress50Reported = false;
        progress80Reported = true;
    }


    private void markCurrentTagHandled() {
        // Marks the current page tag as handled when it already has videos
        UiUtils.runOnUiThreadSafely(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread so the tag is read from the WebView on the thread that
                // owns it.
                Object tag = getWebViewTag();
                if (tag != null) {
                    VideoCache.PageTag pageTag = (VideoCache.PageTag) tag;
                    if (VideoCache.getInstance().hasVideos(pageTag)) {
                        markTagHandled(pageTag);
                    }
                }
            }
        });
    }

    /**
     * Forgets the last auto-played list, the confirmed HLS URLs and the last segments text; the
     * 30-second probe times in lastFetchTimes are kept. Clearing the static lastSegmentsJson
     * affects every instance.
     */
    public void clearState() {
        lastVideoList = null;
        resolvedVimeoUrls.clear();

        lastSegmentsJson = null;


    }

    /**
     * A video with no sources is ignored; otherwise it is listed under its referrer.
     */
    public void showVideo(WebVideo webVideo) {
        if (webVideo != null) {
            if (!webVideo.getOtherSources().isEmpty()) {
                postVideoList(webVideo.getReferrer(), Arrays.asList(webVideo));
            }
        }
    }

    /**
     * Once set, onProgressChanged stops injecting scripts until onPageLoadStarted clears the flag
     * for the next page.
     */
    public void onVideoDetected(String videoSrc) {
        videoDetected = true;
    }

    /**
     * Passes null user agent, referrer and origin, so playVideoDetailed fills the first two from
     * the tab.
     */
    public void playVideo(String videoUrl, String mimeType, long size, boolean playDirect,
                          String pageUrl, String pageTitle, String source) {

        playVideoDetailed(videoUrl, mimeType, size, playDirect, null, null, null,
                pageUrl, pageTitle, source);
    }

    /**
     * Lists a video the browser found itself, without playing it. The poster is the tab's stored
     * poster from the last pageInfo message, and the media type comes from the mime type or,
     * failing that, the file name.
     */
    public void playVideoDetailed(String videoUrl, String mimeType, long size,
                                  boolean playDirect, String userAgent, String referrer,
                                  String origin, String pageUrl, String pageTitle, String source) {
        String posterUrl = tab.getReferer();
        WebVideo parent = new WebVideo(MediaInfo.MediaType.getTypeFromMimeTypeOrFilename(mimeType,
                videoUrl), posterUrl, playDirect,
                    pageUrl, pageTitle, source);

        if (videoUrl.toLowerCase().contains("livefilestore.com") &&
                videoUrl.toLowerCase().contains("=dash")) {
            //Do this before adding the default source below
            URL url = null;
            try {
                url = new URL(videoUrl);
                StringBuilder builder = new StringBuilder();
                builder.append(url.getProtocol()).append("://").append(url.getHost()).append(":");
                builder.append(url.getPort() >= 0 ? url.getPort() : url.getDefaultPort());
                builder.append(url.getPath()).append("?download&psid=1");
                parent.addSource(builder.toString(), "video/mp4", size);
            } catch (MalformedURLException e) {
                logMalformedUrl("Error getting url ", e);
                AppSupport.logException(e);
            }
        }

        parent.addSource(videoUrl,mimeType, size);
        List<WebVideo> videos = Arrays.asList(parent);
        // The given user agent and referrer are set even when null, and fillVideoDefaults then
        // fills whichever of the two is still missing.
        parent.setUserAgent(userAgent);
        parent.setReferrer(referrer);

        if (userAgent == null || referrer == null) {
            fillVideoDefaults(parent, videoUrl);
        }

        // An explicit origin wins; otherwise the origin is derived from the referrer when one was
        // passed in, not from a filled-in default.
        if (origin != null) {
            parent.setOrigin(origin);
        } else if (referrer != null) {
            parent.setOriginFromUrl(referrer);
        }

        postVideoList(videoUrl, videos);
    }

    /**
     * Fetches videoSrc on the worker thread with the given headers plus Referer set to videoUrl.
     * It looks for the first data-payload="..." attribute in the body, base64-decodes the text up
     * to the closing quote, parses it, and passes the JSON to handleM3u8Segments with videoSrc as
     * both page and source URL.
     */
    public void loadEmbeddedPayload(String videoSrc, String videoUrl, Map<String, String> headers) {
        workerScheduler.execute(() -> {
            Map<String, String> fetchHeaders = new HashMap<>(headers);
            fetchHeaders.put("Referer", videoUrl);
            Response response = HttpClientUtils.fetchResponse(videoSrc, fetchHeaders);
            if (response != null) {
                try {
                    String body = response.body().string();

                    String dataPayload = "data-payload=\"";
                    int i = body.indexOf(dataPayload);
                    // A body without the attribute, or a payload that parses to null, produces
                    // nothing; failures reading the body are only logged.
                    if (i != -1) {
                        int startPayloadPos = i + dataPayload.length();
                        String payload = body.substring(startPayloadPos);
                        payload = payload.substring(0, payload.indexOf("\""));
                        payload = StringUtils.base64Decode(payload);
                        PayloadJsonParser parser = new PayloadJsonParser();
                        JSONObject jsonObject = parser.parse(payload);

                        if (jsonObject != null) {
                            try {
                                handleM3u8Segments(videoSrc, null, jsonObject, videoSrc, null, null);
                            } catch (JSONException e) {
                                Log.w(TAG, e);
                            }
                        }
                    }

                } catch (IOException e) {
                    Log.w(TAG, e);
                }
            }
        });
    }

    /**
     * Answers the pending geolocation request at most once: the callback is cleared after use, so
     * later calls, such as one from the dialog's dismiss listener, do nothing.
     */
    public void answerGeolocationPermission(String origin, boolean allow, boolean retain) {
        if (geolocationCallback != null) {
            geolocationCallback.invoke(origin, allow, retain);
            geolocationCallback = null;
            pendingGeoOrigin = null;
        }
    }

    /**
     * Clears pendingGeoOrigin before dismissing, so the dialog's dismiss listener does not send a
     * second answer.
     */
    public void dismissGeolocationPrompt(boolean denyOnDismiss) {
        if (pendingGeoOrigin != null) {
            pendingGeoOrigin = null;
            if (geolocationDialog != null) {
                geolocationDialog.dismiss();
            }
        }
    }

    /**
     * Offers, at most once per client, to switch to the Firefox 56 Android 8 preset when the page
     * failed to load its cast object; nothing is shown if that preset is already the user agent or
     * the dialog is already on screen.
     */
    protected void showUserAgentIssueDialog() {
        UiUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!userAgentIssueShown &&  !tab.getClientInfo().equals(UserAgentPreset.FIREFOX_56_ANDROID_8.getUserAgent())) {
                    if (jsDialog == null || !jsDialog.isShowing()) {
                        AppDialog.DialogBuilder builder = new AppDialog.DialogBuilder(browser);
                        builder.title(R.string.webpage_user_agent_issue_title);
                        builder.content(R.string.webpage_user_agent_issue_message);
                        builder.positiveText(R.string.yes_dialog_button);
                        builder.negativeText(R.string.no_dialog_button);

                        builder.onNegative(new AppDialog.DialogButtonListener() {
                            @Override
                            public void onClick(AppDialog dialog, DialogAction which) {
                                dialog.dismiss();
                            }
                        });

                        builder.onPositive(new AppDialog.DialogButtonListener() {
                            @Override
                            public void onClick(AppDialog dialog, DialogAction which) {
                                dialog.dismiss();
                                // The preset is applied before the scripts are refreshed and the
                                // page reloaded, so the reloaded page sees the new user agent.
                                UserAgentManager.applyDeviceProfile(UserAgentPreset.FIREFOX_56_ANDROID_8);
                                tab.refreshScripts();
                                //Reload the page
                                tab.getWebView().reload();
                            }
                        });
                        builder.dismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                jsDialog = null;
                            }
                        });
                        builder.showListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface dialog) {
                                userAgentIssueShown = true;
                            }
                        });
                        jsDialog = builder.build();

                        DialogUtils.showDialogSafely(jsDialog, browser);
                    }
                }
            }
        });


    }

    /**
     * javascript: URLs do not start a new page, so they keep the detection flag and progress flags
     * of the current page.
     */
    public void onPageLoadStarted(String url) {
        boolean isJavascriptUrl = url.contains("javascript:");
        if (!isJavascriptUrl) {
            videoDetected = false;
            resetProgressFlags();
        }
    }

    /**
     * The WebView asks for a poster when a video element appears, so this call also serves as the
     * hook for attaching video events. It returns the WebView's own poster when there is one,
     * otherwise a play icon decoded once and kept in the static defaultPoster.
     */
    @Override
    public Bitmap getDefaultVideoPoster() {
        try {
            if (debugLogging) Log.w(TAG, "Get video poster");

            tab.attachVideoEvents();
            try {
                Bitmap videoPoster = super.getDefaultVideoPoster();
                if (videoPoster != null) {
                    return videoPoster;
                }
                Log.w(TAG, "Got null poster");
            } catch (NullPointerException e) {
                Log.w(TAG, e);
            }
        } catch (NullPointerException npe) {
            Log.w(TAG, npe);
            AppSupport.logException(npe);
        } catch (Throwable e) {
            Log.w(TAG, e);
            AppSupport.logException(e);
            final Throwable finalE = e;
            UiUtils.runOnUiThread(() -> {
                throw new IllegalStateException("Got exception on getDefaultVideoPoster", finalE);
            });
        }
        if (defaultPoster == null) {
            defaultPoster = BitmapFactory.decodeResource(
                    AppSupport.getHost().getApplication().getResources(),
                    R.drawable.ic_play_circle_outline_black_48dp);
        }

        return defaultPoster;
    }

    @Override
    public View getVideoLoadingProgressView() {
        if (debugLogging) {
            Log.w(TAG, "LOADING screen request");
        }
        // Same hook as getDefaultVideoPoster: a loading view request means a video is starting, so
        // video events are attached first.
        tab.attachVideoEvents();
        return super.getVideoLoadingProgressView();
    }

    /**
     * Only LOG-level messages that come from the injected library, judged by the source id or by
     * an "ibMessage":true marker, are parsed, and that happens on consoleExecutor. A matching
     * ERROR-level message about the cast property brings up the user-agent dialog. Every call
     * returns super's result and records its timing.
     */
    @Override
    public boolean onConsoleMessage(final ConsoleMessage consoleMessage) {
        long startTime = System.currentTimeMillis();
        boolean toReturn;
        try {
            if (consoleMessage != null) {
                if (consoleMessage != null && consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.LOG
                        && consoleMessage.sourceId() != null
                        && (consoleMessage.sourceId().contains(WebBrowser.jsLibraryPath) || consoleMessage.sourceId().contains("ibjslib") || (consoleMessage.message() != null && consoleMessage.message().contains("\"ibMessage\":true")))
                        ) {
                    // Page URL, title, tag and poster are captured here on the WebView thread,
                    // because the tab may have moved on by the time the task runs.
                    final String pageUrl = tab.getCurrentUrl();
                    final String pageTitle = tab.fetchTitle(true);
                    final Object tag = getWebViewTag();
                    final String posterSrcUrl = tab.getReferer();
                    consoleExecutor.execute(new ConsoleMessageTask(this, consoleMessage, pageUrl, pageTitle, tag, posterSrcUrl));
                } else if (consoleMessage != null && consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
                    if ("Uncaught TypeError: Cannot read property 'cast' of undefined".equals(consoleMessage.message())) {
                        if (debugLogging) {
                            Log.w(TAG, "Found error loading cast property. Will recommend reload of page.");
                        }
                        showUserAgentIssueDialog();
                    }
                }
            }
            toReturn = super.onConsoleMessage(consoleMessage);
        } catch (final Throwable e) {
            Log.w(TAG, e);
            AppSupport.logException(e);
            UiUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rethrowUnchecked(e);
                }
            });
            toReturn = super.onConsoleMessage(consoleMessage);
        } finally {
            long endTime = System.currentTimeMillis();
            AppSupport.logTiming(startTime, endTime, "onConsoleMessage", null);
        }
        return toReturn;
    }



    @Override
    public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {
        try {

            // The blocked-host list is loaded only when it is null or empty.
            if (popupUserAgents == null || popupUserAgents.isEmpty()) {
                popupUserAgents = AdBlockList.getBlockedHosts();
            }
            logPopupEvent("Popup: Got popup with user gesture " + userGesture);

            // Popups need a user gesture unless the setting allows them without one. Without a
            // WebView in the transport, the page gets no window, but resultMsg is still sent so
            // the WebView is not left waiting.
            if (userGesture || AppSettings.getAllowPopupWithoutGesture()) {
                final WebView webView = new WebView(browser);
                final boolean newPopupWindowOpenMode = AppSettings.getPopupBehavior();
                // In the new-window mode, creating a WebViewController is enough to attach one to
                // the popup WebView; otherwise the popup is added to the browser and a toast is
                // shown.
                if (newPopupWindowOpenMode) {
                    //Create new WebViewController with the webview so
                    //the WebViewController gets assigned to the web view
                    new WebViewController(browser, webView, true, false, null);
                    WebView.WebViewTransport transport2 = (WebView.WebViewTransport) resultMsg.obj;
                    /**
                     * A new WebView represented by this WebViewTransport object
                     * will be created inside the transport object by the client.
                     */
                    transport2.setWebView(webView);

                    resultMsg.sendToTarget();
                } else {
                    WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                    /**
                     * By setting a WebView, the request will be
                     * sent to and picked up by the WebView.
                     */
                    transport.setWebView(webView);

                    openPopupInBrowser(webView);
                    resultMsg.sendToTarget();
                }

            } else {
                resultMsg.sendToTarget();
            }
        } catch (final Throwable e) {
            // Every path, the error path included, sends resultMsg once and returns true, so the
            // WebView always receives an answer for the window request.
            browser.getCastApplication().reportException(e);
            if (debugLogging) {
                Log.w(TAG, "Popup: Error creating window", e);
            }
            resultMsg.sendToTarget();
        }
        return true;
    }

    @Override
    public void onGeolocationPermissionsHidePrompt() {
        try {
            if (geolocationDialog != null) {
                geolocationDialog.dismiss();
            }
        } catch (final Throwable e) {
            Log.w(TAG, e);
            AppSupport.logException(e);
            UiUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rethrowUnchecked(e);
                }
            });
        }
    }

    /**
     * When geolocation is disabled in the app, the request is denied at once without being
     * remembered. Otherwise a dialog offers allow (remembered), decline (not remembered) and
     * decline forever (remembered denial).
     */
    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, final GeolocationPermissions.Callback callback) {
        try {
            if (PermissionUtils.geolocationEnabled) {
                AlertDialogBuilder builder = new AlertDialogBuilder(browser);
                builder.setTitle(R.string.website_location_request_title);
                builder.setMessage(browser.getString(R.string.website_location_request_message, origin));
                builder.setPositiveButton(R.string.allow_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Both branches allow the request; when the app lacks location permission,
                        // the origin is also kept in pendingGeoOrigin.
                        if (PermissionUtils.hasLocationPermission(browser)) {
                            answerGeolocationPermission(origin, true, true);
                        } else {
                            answerGeolocationPermission(origin, true, true);
                            pendingGeoOrigin = origin;
                        }

                    }
                });
                builder.setNegativeButton(R.string.decline_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        answerGeolocationPermission(origin, false, false);
                    }
                });
                builder.setNeutralButton(R.string.decline_forever_for_site_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        answerGeolocationPermission(origin, false, true);
                    }
                });
                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (pendingGeoOrigin != null) {
                            answerGeolocationPermission(origin, false, false);
                        }
                        geolocationDialog = null;
                    }
                });

                // The dialog is shown, and the callback stored, only while the activity is alive;
                // an older prompt is dismissed before the new one replaces it.
                if (UiUtils.isActivityAlive(browser)) {
                    if (geolocationDialog != null) {
                        geolocationDialog.dismiss();
                    }
                    geolocationDialog = builder.create();
                    geolocationCallback = callback;
                    geolocationDialog.show();
                }
            } else {
                answerGeolocationPermission(origin, false, false);
            }
        } catch (final Throwable e) {
            Log.w(TAG, e);
            AppSupport.logException(e);
            UiUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rethrowUnchecked(e);
                }
            });
        }
    }

    /**
     * Leaves fullscreen, clears keep-screen-on and hides the container, even when no custom view
     * is attached; a view that is attached is then removed, the WebView is told through its
     * callback, and customView is cleared so a new fullscreen view is accepted.
     */
    @Override
    public void onHideCustomView() {
        try {
            browser.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            //Put back control of the ui
            browser.exitFullScreen();
            FrameLayout l = browser.getFullScreenContainer();
            l.setVisibility(View.GONE);
            if (customView == null)
                return;

            customView.setVisibility(View.GONE);
            l.removeView(customView);
            customViewCallback.onCustomViewHidden();
            customView = null;
        } catch (final Throwable e) {
            Log.w(TAG, "error hiding custom webview. ", e);
            AppSupport.logException(e);
            UiUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rethrowUnchecked(e);
                }
            });
        }
    }

    /**
     * Blocked alerts show only a snackbar with an action that turns blocking off. Otherwise an
     * OK-only dialog is shown, and a ticked "no more" box saves the block setting when the dialog
     * is dismissed.
     */
    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        try {
            if (debugLogging) {
                Log.w(TAG, "JS alert " + message);
            }

            if (AppSettings.getJavascriptAlertBlock()) {
                Snackbar snackbar = Snackbar.make(browser.findViewById(R.id.coordinator), R.string.blocked_javascript_alert, Snackbar.LENGTH_LONG)
                        .setAction(R.string.disable_js_block, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AppSettings.setJavascriptAlertBlock(false);
                            }
                        })
                        .setActionTextColor(ColorResolver.getColor(browser, R.color.color_accent));
                View snackbarView = snackbar.getView();
                // We'll get more control over the TextView by using its own reference
                TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
                textView.setTextColor(Color.WHITE);
                UiUtils.ellipsizeSnackbar(snackbar);
                snackbar.show();
            } else {
                final LayoutInflater factory = LayoutInflater.from(view.getContext());
                final View v = factory.inflate(R.layout.javascript_dialog, null);

                final AppDialog.DialogBuilder builder = new AppDialog.DialogBuilder(browser);

                builder.customView(v, false);

                LinearLayout mainContent = (LinearLayout) v.findViewById(R.id.javascript_dialog_content);

                View content = factory.inflate(R.layout.javascript_dialog_content_alert, null);
                mainContent.addView(content);

                AppCompatTextView titleTextView = (AppCompatTextView) content.findViewById(R.id.javascript_dialog_title);
                titleTextView.setText(browser.getString(R.string.javascript_alert_dialog_title));

                AppCompatTextView jsDescription = (AppCompatTextView) content.findViewById(R.id.javascript_description);

                jsDescription.setText(message);

                final Button submitButton = (AppCompatButton) v.findViewById(R.id.javascript_dialog_right_button);

                submitButton.setText(browser.getString(R.string.ok_dialog_button));

                //No cancel button for this one
                v.findViewById(R.id.javascript_dialog_left_button).setVisibility(View.GONE);

                final AppCompatCheckBox noMoreCB = (AppCompatCheckBox) v.findViewById(R.id.block_future_js_dialogs);
                View noMoreTextView = v.findViewById(R.id.block_future_js_dialogs_label);
                noMoreTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        noMoreCB.toggle();
                    }
                });

                builder.dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (noMoreCB.isChecked()) {
                            AppSettings.saveBoolean(browser, browser.getString(R.string.pref_key_javascript_alert_block_key), true);
                        }
                    }
                });

                final AppDialog d = builder.build();

                DialogUtils.showDialogSafely(d, browser);

                submitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (d != null && d.isShowing()) {
                            d.dismiss();
                        }
                    }
                });
            }
        } catch (final Throwable  e) {
            Log.w(TAG, "Unable to show js alert.", e);
            AppSupport.logException(e);
            UiUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rethrowUnchecked(e);
                }
            });
        }
        // The alert is confirmed as soon as the dialog is shown or blocked, so page scripts never
        // wait for the user; even after an error the method confirms and returns true.
        result.confirm();
        return true;
    }

    /**
     * A blocked confirm is cancelled at once, so the page sees "false". In the dialog, OK
     * confirms, while Cancel or backing out cancels; an error falls back to super's handling.
     */
    @Override
    public boolean onJsConfirm(WebView view, String url, final String message, final JsResult result) {
        if (debugLogging) {
            Log.w(TAG, "JS confirm " + message);
        }
        try {
            if (AppSettings.getJavascriptConfirmBlock()) {
                result.cancel();

                Snackbar snackbar = Snackbar.make(browser.findViewById(R.id.coordinator), R.string.blocked_javascript_confirm, Snackbar.LENGTH_LONG)
                        .setAction(R.string.disable_js_block, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AppSettings.setJavascriptConfirmBlock(false);
                            }
                        })
                        .setActionTextColor(ColorResolver.getColor(browser, R.color.color_accent));
                View snackbarView = snackbar.getView();
                // We'll get more control over the TextView by using its own reference
                TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
                textView.setTextColor(Color.WHITE);
                UiUtils.ellipsizeSnackbar(snackbar);
                snackbar.show();
            } else {
                final LayoutInflater factory = LayoutInflater.from(view.getContext());
                final View v = factory.inflate(R.layout.javascript_dialog, null);

                final AppDialog.DialogBuilder builder = new AppDialog.DialogBuilder(browser);

                builder.customView(v, false);

                LinearLayout mainContent = (LinearLayout) v.findViewById(R.id.javascript_dialog_content);

                View content = factory.inflate(R.layout.javascript_dialog_content_alert, null);
                mainContent.addView(content);

                AppCompatTextView jsDescription = (AppCompatTextView) content.findViewById(R.id.javascript_description);
                jsDescription.setText(message);

                AppCompatTextView titleTextView = (AppCompatTextView) content.findViewById(R.id.javascript_dialog_title);
                titleTextView.setText(browser.getString(R.string.javascript_confirm_dialog_title));

                final Button submitButton = (AppCompatButton) v.findViewById(R.id.javascript_dialog_right_button);
                submitButton.setText(browser.getString(R.string.ok_dialog_button));

                final Button noButton = (AppCompatButton) v.findViewById(R.id.javascript_dialog_left_button);
                noButton.setText(browser.getString(R.string.cancel_dialog_button));

                builder.cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        result.cancel();
                    }
                });

                final AppCompatCheckBox noMoreCB = (AppCompatCheckBox) v.findViewById(R.id.block_future_js_dialogs);
                View noMoreTextView = v.findViewById(R.id.block_future_js_dialogs_label);
                noMoreTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        noMoreCB.toggle();
                    }
                });

                builder.dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (noMoreCB.isChecked()) {
                            AppSettings.saveBoolean(browser, browser.getString(R.string.pref_key_javascript_confirm_block_key), true);
                        }
                    }
                });

                final AppDialog d = builder.build();

                DialogUtils.showDialogSafely(d, browser);

                submitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (d != null && d.isShowing()) {
                            // The result is confirmed only while the dialog is still showing, so a
                            // late tap cannot answer a dialog that is already gone.
                            result.confirm();
                            d.dismiss();
                        }
                    }
                });
                noButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        result.cancel();
                        d.dismiss();
                    }
                });
            }
            return true;
        } catch (final Throwable e) {
            Log.w(TAG, "Unable to show js confirm.", e);
            AppSupport.logException(e);
            UiUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rethrowUnchecked(e);
                }
            });
        }
        return super.onJsConfirm(view, url, message, result);
    }

    /**
     * A blocked prompt is answered with its default value, as if the user had accepted it. In the
     * dialog, Submit returns the typed text and Cancel or backing out cancels; an error falls back
     * to super's handling.
     */
    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
        try {
            if (AppSettings.getJavascriptPromptBlock()) {
                result.confirm(defaultValue);

                Snackbar snackbar = Snackbar.make(browser.findViewById(R.id.coordinator), R.string.blocked_javascript_prompt, Snackbar.LENGTH_LONG)
                        .setAction(R.string.disable_js_block, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AppSettings.setJavascriptPromptBlock(false);
                            }
                        })
                        .setActionTextColor(ColorResolver.getColor(browser, R.color.color_accent));
                View snackbarView = snackbar.getView();
                // We'll get more control over the TextView by using its own reference
                TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
                textView.setTextColor(Color.WHITE);
                UiUtils.ellipsizeSnackbar(snackbar);
                snackbar.show();
            } else {

                final LayoutInflater factory = LayoutInflater.from(view.getContext());
                final View v = factory.inflate(R.layout.javascript_dialog, null);

                final AppDialog.DialogBuilder builder = new AppDialog.DialogBuilder(browser);

                builder.customView(v, false);

                LinearLayout mainContent = (LinearLayout) v.findViewById(R.id.javascript_dialog_content);

                View content = factory.inflate(R.layout.javascript_dialog_content_prompt, null);
                mainContent.addView(content);

                AppCompatTextView jsDescription = (AppCompatTextView) content.findViewById(R.id.javascript_description);
                jsDescription.setText(message);
                AppCompatTextView titleTextView = (AppCompatTextView) content.findViewById(R.id.javascript_dialog_title);
                titleTextView.setText(browser.getString(R.string.javascript_prompt_dialog_title));

                final AppCompatEditText input = (AppCompatEditText) content.findViewById(R.id.javascript_prompt);
                if (!TextUtils.isEmpty(defaultValue)) {
                    input.setText(defaultValue);
                }
                final Button submitButton = (AppCompatButton) v.findViewById(R.id.javascript_dialog_right_button);
                submitButton.setText(browser.getString(R.string.submit_dialog_button));
                final Button noButton = (AppCompatButton) v.findViewById(R.id.javascript_dialog_left_button);
                noButton.setText(browser.getString(R.string.cancel_dialog_button));

                builder.cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        result.cancel();
                    }
                });

                final AppCompatCheckBox noMoreCB = (AppCompatCheckBox) v.findViewById(R.id.block_future_js_dialogs);
                View noMoreTextView = v.findViewById(R.id.block_future_js_dialogs_label);
                noMoreTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        noMoreCB.toggle();
                    }
                });

                builder.dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (noMoreCB.isChecked()) {
                            AppSettings.saveBoolean(browser, browser.getString(R.string.pref_key_javascript_prompt_block_key), true);
                        }
                    }
                });

                final AppDialog d = builder.build();

                DialogUtils.showDialogSafely(d, browser);

                submitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (d != null && d.isShowing()) {
                            String value = input.getText().toString();
                            result.confirm(value);
                            d.dismiss();
                        }
                    }
                });
                noButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        result.cancel();
                        d.dismiss();
                    }
                });
            }
            return true;
        } catch (final Throwable e) {
            Log.w(TAG, "Unable to show js prompt.", e);
            AppSupport.logException(e);
            UiUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rethrowUnchecked(e);
                }
            });
        }
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }

    /**
     * Every request, protected media ones included, goes to WebChromeClient's default handling,
     * which denies it.
     */
    @Override
    public void onPermissionRequest(PermissionRequest request) {
        try {
            if (Arrays.asList(request.getResources()).contains(PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID)) {
                // Protected media requests are left to the default handling
            }
            super.onPermissionRequest(request);
        } catch (final Throwable e) {
            Log.w(TAG, e);
            AppSupport.logException(e);
            UiUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rethrowUnchecked(e);
                }
            });
        }
    }

    /**
     * The page must report progress 0 before the flags reset. Below 100, if no video was detected,
     * scripts are injected at the first report of 50 or more, and at a later report of 80 or more;
     * since this is an else-if, a jump from 40 to 90 injects only once and the 80 step waits for
     * the next report. At 100 the progress bar is hidden, the check script is reinjected if no
     * video was found, and the flags are reset.
     */
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        try {
            super.onProgressChanged(view, newProgress);

            if (newProgress == 0) {
                resetProgressFlags();
            }

            if (newProgress < 100) {
                tab.getBrowser().onProgress(view, newProgress);
                if (!videoDetected) {
                    if (newProgress >= 50 && !progress50Reported) {
                        tab.getWebClient().injectScripts();
                        progress50Reported = true;
                    } else if (newProgress >= 80 && !progress80Reported) {
                        tab.getWebClient().injectScripts();
                        progress80Reported = true;
                    }
                }
            } else {
                tab.getBrowser().hideProgressBar(view);
                if (!videoDetected) {
                    //Reinject script
                    tab.getWebClient().injectCheckScript();
                }
                resetProgressFlags();
            }

        } catch (final Throwable e) {
            Log.w(TAG, e);
            AppSupport.logException(e);
            UiUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rethrowUnchecked(e);
                }
            });
        }
    }

    /**
     * Passes the page icon to the tab's web client when there is one.
     */
    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        try {
            super.onReceivedIcon(view, icon);
            BrowserWebClient webClient = tab.getWebClient();
            if (webClient != null) {
                webClient.setFavicon(icon);
            }
        } catch (final Throwable e) {
            Log.w(TAG, e);
            AppSupport.logException(e);
            UiUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rethrowUnchecked(e);
                }
            });
        }
    }

    /**
     * Only adds a debug log of the focused child before the default handling.
     */
    @Override
    public void onRequestFocus(WebView view) {
        try {
            if (debugLogging) {
                Log.w(TAG, "focus " + view + " child " + view.getFocusedChild());
            }
            super.onRequestFocus(view);
        } catch (Throwable e) {
            Log.w(TAG, e);
            AppSupport.logException(e);
            UiUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rethrowUnchecked(e);
                }
            });
        }
    }

    /**
     * Shows the page's fullscreen view in the browser's container with the screen kept on. A
     * second view while one is showing is refused through its own callback. When fullscreen video
     * is not allowed, it also tries to read the video URI by reflection, lists that video and
     * reports it to the browser.
     */
    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        try {
            // if a view already exists then immediately terminate the new one
            if (customView != null) {
                callback.onCustomViewHidden();
                return;
            }
            customView = view;
            browser.enterFullScreen();
            FrameLayout l = browser.getFullScreenContainer();
            l.setVisibility(View.VISIBLE);
            l.addView(view);
            customViewCallback = callback;
            browser.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            if (!PermissionUtils.fullscreenVideoAllowed && view instanceof FrameLayout) {
                FrameLayout container = (FrameLayout) view;
                View focusedChild = container.getFocusedChild();
                String fullScreenVideoUri = getFullScreenVideoUri(focusedChild);
                if (fullScreenVideoUri != null) {
                    WebVideo webVideo = new WebVideo(MediaInfo.MediaType.getTypeFromMimeTypeOrFilename(null, fullScreenVideoUri),
                            null,
                            true, tab.getCurrentUrl(), tab.fetchTitle(true), "onShowCustomView");
                    webVideo.addSource(fullScreenVideoUri, null, -1);
                    showVideo(webVideo);
                    browser.onVideoFound(webVideo);
                }
            }
        } catch (final Throwable e) {
            browser.getCastApplication().reportException(e);
            Log.w(TAG, "Error showing custom view", e);
            UiUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rethrowUnchecked(e);
                }
            });
        }
    }
}
