/*
 * Intercepts web view resource requests in order to find playable media and subtitles, serve
 * bundled script assets, drop ad-host requests, and fetch some HTML pages itself so they reach the
 * page through an injecting or sniffing stream. shouldInterceptRequest is the entry point. It
 * works out a user agent, parses the URL, applies the sorted adBlockHosts list, serves assets, and
 * runs extension checks through checkContentAndAddVideo. It then filters by the static host lists
 * and issues an OkHttp request, either synchronously or through a ResponseWaiter on the shared
 * executor. Any media it finds goes to addVideo, which hands it to the chrome client or to
 * VideoCache. The host lists are shared static state filled once in the static initializer, while
 * charsets arrives later from a background task.
 */
package com.gardelia.video.castitall;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.gardelia.video.castitall.db.Session2;
import com.gardelia.video.castitall.db.UserAgentPreset;
import com.gardelia.video.castitall.videolist.VideoCache;
import com.gardelia.video.castitall.videolist.WebVideo;
import com.connectsdk.core.MediaInfo;
import com.google.android.material.snackbar.Snackbar;
import com.garvelin.android.utils.AppSupport;
import com.garvelin.android.utils.FileUtils;
import com.garvelin.android.utils.MediaUtils;
import com.garvelin.android.utils.HttpClientUtils;
import com.garvelin.android.utils.PermissionUtils;
import com.garvelin.android.utils.ThreadPools;
import com.garvelin.android.utils.UiUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.eclipse.jetty.http.HttpStatus;

import unnamed.ColorResolver;
import unnamed.WebViewProxy;
import unnamed.PageMatcher;

/**
 * Holds only static helpers plus the instance method shouldInterceptRequest. Apart from the script
 * cache, the static lists and flags below are read by every intercept call and by no other state.
 */
public class WebResourceHelper {
    /**
     * Host suffixes that keep being processed when blockNonAds is set. A host counts as trusted
     * when it ends with any entry.
     */
    static final List<String> trustedHosts;
    static final List<String> skipHeaderHosts;
    /**
     * Host suffixes that shouldInterceptRequest leaves to the web view, by returning null, instead
     * of fetching them itself. This is separate from the adBlockHosts blocking, which returns an
     * empty body.
     */
    static final List<String> adHosts;
    /**
     * Host suffixes checked by isNotIgnoredHost. For a matching host no Referer header is added to
     * the outgoing request, and the false flag is passed to the HTML stream.
     */
    static final List<String> ignoredHosts;

    /**
     * Host suffixes whose requests are executed synchronously on the calling thread rather than
     * through a ResponseWaiter on the executor.
     */
    static final List<String> cookieHosts;

    /**
     * Shared pool with no core threads, up to 40 threads, and a 30 second idle keep-alive. It runs
     * the one-time charset load and every asynchronous ResponseWaiter.
     */
    static final ThreadPoolExecutor executor;

    /**
     * Read once at class load. Most debug branches only build messages or log.
     */
    public static final boolean DEBUG = PermissionUtils.isDebugBuild();
    /**
     * URL prefixes, compared against the lower-cased URL, whose 403 responses are still passed on
     * for HTML handling even when the content type is not HTML.
     */
    static final List<String> forbiddenRetryUrls;

    private static final String TAG = WebResourceHelper.class.getSimpleName();

    /**
     * Exact host names to block, looked up with Collections.binarySearch. The list must therefore
     * be sorted in natural String order, or lookups can miss hosts. While it is null, ad blocking
     * is skipped entirely.
     */
    static List<String> adBlockHosts = null;

    /**
     * Incremented for each request whose host is in adBlockHosts, including requests that end up
     * allowed or not blocked.
     */
    static int blockedAdCount = 0;

    /**
     * A single host that is let through even though it is in adBlockHosts. The match is exact
     * equality with the parsed, lower-cased host.
     */
    static String allowedAdHost = null;

    /**
     * One zero-length stream shared by every blocked response. Because it holds no bytes, every
     * read reports end of stream, whichever response reads it.
     */
    static ByteArrayInputStream emptyStream;

    /**
     * When true, requests from hosts outside trustedHosts are not intercepted once asset and
     * scheme handling is done. It is volatile because intercept calls run on threads other than
     * the one that sets it.
     */
    static volatile boolean blockNonAds = false;

    /**
     * When true, every intercepted request is executed synchronously, as if its host were in
     * cookieHosts.
     */
    static boolean forceSync = false;

    /**
     * Set by the background task in the static initializer. It stays null until that task
     * finishes, or for good if the task fails, and isKnownCharset treats null as no known
     * charsets.
     */
    static Map<String, Charset> charsets;

    /**
     * The asset bytes with the MediaSource override appended. It is cached together with
     * originalScript for the file named by scriptLocation.
     */
    private static byte[] patchedScript = null;

    /**
     * The unmodified asset bytes for scriptLocation.
     */
    private static byte[] originalScript = null;

    /**
     * Asset path the two cached arrays belong to. A request for a different path reloads both
     * arrays.
     */
    private static String scriptLocation = null;

    static {
        // The pool is created first, because the charset task just below is queued on it.
        executor = ThreadPools.createThreadPool(0,40,30L,TimeUnit.SECONDS,"webclient");
        // Charset discovery runs on the pool so class loading does not wait for it. On failure it
        // is logged and reported on the UI thread, and charsets stays null, so every HTML response
        // then falls back to UTF-8.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    charsets = Charset.availableCharsets();
                } catch (Throwable t) {
                    Log.w(TAG,t);
                    AppSupport.logException(t);
                    UiUtils.runOnUiThread(new ErrorReportRunnable(t));
                }
            }
        });
        skipHeaderHosts = new ArrayList<>();
        adHosts = new ArrayList<>();
        ignoredHosts = new ArrayList<>();
        forbiddenRetryUrls = new ArrayList<>();
        trustedHosts = new ArrayList<>();
        cookieHosts = new ArrayList<>();
        // Zero-length backing array. See emptyStream.
        emptyStream = new ByteArrayInputStream(new byte[0]);

        // Each filling step is wrapped so that a failure is only logged and does not fail class
        // initialization. Any list that was partly filled keeps the entries added before the
        // error.
        try {
            skipHeaderHosts.add("vimeo.com");
            skipHeaderHosts.add("msnbc.com");

            adHosts.add("fonts.googleapis.com");
            adHosts.add(".gstatic.com");
            adHosts.add("mp4upload.com");
            adHosts.add("solvemedia.com");
            adHosts.add("smartadserver.com");
            adHosts.add("ad-sys.com");
            adHosts.add("ads.networkhm.com");
            adHosts.add("doubleclick.net");
            adHosts.add("wpadsvr.com");
            adHosts.add("travelconfidently.com");
            adHosts.add("streetsmartz.com");
            adHosts.add("rubiconproject.com");
            adHosts.add("weheartbaking.com");
            adHosts.add("flyingto.info");
            adHosts.add("ib.adnxs.com");
            adHosts.add("ads.mysupermarket.com");
            adHosts.add("cdn.doubleverify.com");
            adHosts.add("yimg.com");
            adHosts.add("redirect2719.ws");

            //trusted hosts
            trustedHosts.add("blip.tv");
            trustedHosts.add("srf.ch");

            cookieHosts.add("vk.com");

            ignoredHosts.add("vk.com");
            ignoredHosts.add("googleusercontent.com");
            ignoredHosts.add("amazonaws.com");
            ignoredHosts.add("amazon.com");

            // The retry prefix is only registered outside legacy mode. In legacy mode
            // forbiddenRetryUrls stays empty and every 403 goes through the normal content-type
            // test.
            if (!PermissionUtils.legacyMode) {
                forbiddenRetryUrls.add("http://api.video.mail.ru/");
            }
        } catch (Throwable t) {
            Log.w(TAG,t);
            AppSupport.logException(t);
        }
    }


    /**
     * Wraps a throwable with a message naming the intercepted URL, so the logged exception shows
     * which request failed. It is a non-static inner class, so it is built only from instance code
     * such as shouldInterceptRequest.
     */
    private class InterceptException extends Exception{

        public InterceptException(String s, Throwable throwable) {
            super(s,throwable);
        }
    }

    /**
     * Walks the chain of ContextWrapper base contexts from the view's context until it reaches an
     * Activity. It returns null when the chain ends without one, for example when the view was
     * built with an application context.
     */
    public static Activity findActivity(View v) {
        Context context = v.getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Serves a bundled asset as a script or stylesheet response. The third argument is compared
     * against "youtube.com/", and the intercept caller passes the current page URL in it. An
     * IOException from opening the asset goes to the caller, which logs it and returns null.
     */
    static WebResourceResponse loadScriptAsset(String url, String fileLocation,String ua) throws IOException {
        final ByteArrayInputStream bis;
        // Both arrays are filled for a file and reused while the same file is requested.
        // originalScript is copied out before the MediaSource override is appended.
        if (patchedScript == null || !fileLocation.equals(scriptLocation)) {
            // The whole asset is read into memory in 4096-byte chunks. The result is cached, so a
            // file is read only once while it stays the most recently requested asset.
            InputStream in = AppSupport.getInstance().getContext().getAssets().open(fileLocation);
            byte buf[] = new byte[4096];
            int offset;
            ByteArrayOutputStream tmpOut = new ByteArrayOutputStream();
            while ((offset = in.read(buf)) >= 0) {
                tmpOut.write(buf, 0, offset);
            }
            in.close();
            // Copied out before the override is written, so originalScript never contains the
            // appended text, while patchedScript holds both the original and the appended text.
            originalScript = tmpOut.toByteArray();
            // patched copy reports MediaSource as unavailable
            tmpOut.write(
                    "\nwindow.MediaSource = null;window.MediaSource= new Object(); window.MediaSource.isTypeSupported = function(mime){return false;};".getBytes("UTF-8"));
            patchedScript = tmpOut.toByteArray();
            // Set only after both arrays are filled. If reading throws, the old location and
            // arrays stay as a consistent pair.
            scriptLocation = fileLocation;
        }
        // The patched copy is served only when the disable-DASH setting is on and the passed
        // string is null or lacks "youtube.com/". For example, a page URL containing
        // "youtube.com/watch" always gets the original script.
        if (AppSettings.getDisableDash() && (ua == null || !ua.contains("youtube.com/"))) {
            // Each response gets its own stream over the shared array, so concurrent responses
            // keep separate read positions.
            bis = new ByteArrayInputStream(patchedScript);
        } else {
            bis = new ByteArrayInputStream(originalScript);
        }
        final WebResourceResponse webResourceResponse;

        // In CORS mode the response carries an explicit 200 status, no-cache headers and
        // permissive Access-Control headers. The other branch uses the constructor without status
        // or headers.
        if (PermissionUtils.corsEnabled) {
            HashMap<String, String> headers = new HashMap<>();
            addNoCacheHeaders(headers);
            headers.put("Access-Control-Allow-Origin", "*");
            headers.put("Access-Control-Allow-Methods", "GET,HEAD,PUT,PATCH,POST,DELETE,OPTIONS");
            headers.put("Access-Control-Allow-Headers", "*");
            // The type is picked from the URL suffix alone. "a.min.js" gets text/javascript, and
            // anything not ending in "js", such as "style.css", gets text/css.
            webResourceResponse = new WebResourceResponse(url.endsWith("js") ? "text/javascript" : "text/css", "utf-8", 200,
                    "OK", headers, bis);
        } else {
            webResourceResponse = new WebResourceResponse(url.endsWith("js") ? "text/javascript" : "text/css", "utf-8",
                    bis);
        }
        return webResourceResponse;
    }

    /**
     * Returns the raw Content-Type header, including any parameters such as a charset, or null
     * when the header is absent.
     */
    static String getContentType(Response x) {

        return x.header("Content-Type");
    }

    /**
     * Touches views, so it must run on the main thread. The intercept path posts it through
     * UiUtils.runOnUiThread. The activity's layout must contain R.id.coordinator to anchor the
     * snackbar.
     */
    static void showAdBlockedSnackbar(final Activity a) {
        final Snackbar s = Snackbar.make(a.findViewById(R.id.coordinator), R.string.blocked_video_ad, Snackbar.LENGTH_LONG).setActionTextColor(ColorResolver.resolveColor(a, R.color.color_accent));
        s.getView();
        s.show();
    }

    /**
     * Routes a URL to a site-specific handler by matching on its lower-cased form, and at most one
     * branch runs. The first branch needs the player path, under either scheme, while the other
     * two only need a substring. wcc may be null when no controller is available.
     */
    public static void handleKnownVideoSite(String url, VideoWebChromeClient wcc, String referer, String userAgent, String webPageUrl) {
        String l = url.toLowerCase();
        if (l.startsWith("http://player.vimeo.com/video/") || l.startsWith("https://player.vimeo.com/video/")) {
            VideoWebChromeClient.handleVimeoVideo(wcc, url, url, null, false, referer, false, userAgent, url, webPageUrl);
        } else if (l.contains("youtube.com/") || l.contains("youtube.be/")) {
            VideoWebChromeClient.handleYoutubeVideo(wcc, url, url, null, false, referer, false, userAgent);
        } else if (l.contains("https://www.dailymotion.com/")) {
            VideoWebChromeClient.handleDailymotionVideo(wcc, url, url, null, false, referer,
                    false, userAgent, url, webPageUrl);
        }
    }


    /**
     * Gathers the chrome client, resolved title, user agent and last page URL from the controller,
     * each left null when bc is null. It falls back to the request's User-Agent header when the
     * controller has none, then passes everything to handleKnownVideoSite.
     */
    public static void handleVideoUrl(String url, WebViewController bc, Map<String, String> headers) {
        url.toLowerCase();
        VideoWebChromeClient wcc = null;
        String referer = null;
        String webPageUrl = null;
        String userAgent = null;
        if (bc != null) {
            wcc = bc == null ? null : bc.getChromeClient();
            referer = bc == null ? null : bc.resolveTitle(true);
            userAgent = bc.getUserAgent();
            webPageUrl = bc == null ? null : bc.getLastUrl();
        }
        // An empty controller user agent counts as missing, the same as null.
        if (TextUtils.isEmpty(userAgent) && headers != null) {
            userAgent = headers.get("User-Agent");
        }
        handleKnownVideoSite(url, wcc, referer, userAgent, webPageUrl);
    }

    /**
     * Registers a media URL with the chrome client, or with the proxy list in VideoCache when
     * there is no client. contentLength -1 is passed by callers that do not know the size.
     */
    static void addVideo(String url, String mimeType, long contentLength, Map<String, String> headers, VideoWebChromeClient wcc, String referer, String userAgent, String title) {
        if (DEBUG) {
            String msg = "Adding video " + url;
            new Exception("trace");
        }
        // Ranged fetches of the same stream would otherwise be registered once per chunk, so URLs
        // carrying a range parameter are dropped before any registration.
        if (url.contains("googlevideo.com") && url.toLowerCase().contains("range=")) {
            //ignore range request
            return;
        }
        // The MIME type is lower-cased and its parameters are stripped before use. A null type
        // stays null, and the media type is then worked out from the URL alone.
        String mimeToUse;
        if (mimeType != null) {
            String tmpMime = mimeType.toLowerCase();
            mimeToUse = HttpClientUtils.stripContentTypeParams(tmpMime);
        } else {
            mimeToUse = mimeType;
        }
        String ua = null;
        String refererToUse = null;
        String originToUse = null;
        // The per-request User-Agent, Referer and Origin header values are passed on separately
        // from the page-level referer and user agent.
        if (headers != null) {
            ua = headers.get("User-Agent");
            refererToUse = headers.get("Referer");
            originToUse = headers.get("Origin");
        }
        if (wcc != null) {
            wcc.playVideoDetailed(url, mimeToUse, contentLength, true, ua, refererToUse, originToUse, referer, userAgent, title);
        } else {
            // Without a chrome client the source is wrapped in a WebVideo whose media type comes
            // from the MIME type or, failing that, the file name. That video is then added to the
            // cache's proxy list.
            WebVideo v = new WebVideo(MediaInfo.MediaType.getTypeFromMimeTypeOrFilename(mimeToUse, url), null, true, referer, userAgent, title);
            v.addSource(url, mimeToUse, contentLength);
            VideoCache.getInstance().addProxyVideo(v);
        }
    }

    /**
     * A true result tells shouldInterceptRequest to stop and let the web view load the request
     * itself. That happens for image, script and stylesheet extensions, for recognized playback
     * paths, and for subtitles whose original URL should be kept. With a null pathToCheck it does
     * nothing and returns false.
     */
    static boolean checkContentAndAddVideo(String url, Map<String, String> headers, String fullUrl, String pathToCheck,
                                           String host, VideoWebChromeClient wcc, String referer, String userAgent, String title) {
        if (pathToCheck != null) {
            String extension = FileUtils.getFileExtension(pathToCheck);
            boolean isVideo = false;
            if (!TextUtils.isEmpty(extension)) {
                // Images, scripts and stylesheets end the check early. The HLS derivation still
                // runs first, because some listed hosts carry the video id on such requests.
                if (isNonHtmlType(extension)) {
                    if (DEBUG) {
                        String msg = "Ignoring url because is probably not html  " + url;
                    }
                    addHlsFromReferer(headers, fullUrl, host, wcc, referer, userAgent, title);
                    return true;
                }
                // Media extensions are registered directly. Transport-stream segments are excluded
                // because they are pieces of a playlist and not standalone videos.
                if ((MediaUtils.isVideoFile(extension) || MediaUtils.isAudioFile(extension))
                        && !MediaUtils.isMpegTsFile(extension)) {
                    addVideo(url, null, -1, headers, wcc, referer, userAgent, title);
                    isVideo = true;
                }
            }

            // Any request that was not registered as a file still gets the host-based HLS
            // derivation. Registering nothing there is harmless.
            if (!isVideo) {
                addHlsFromReferer(headers, fullUrl, host, wcc, referer, userAgent, title);
            }

            // A /videoplayback path on one of these host suffixes is registered as a video unless
            // the URL marks it as audio-only. In that case the method also returns true.
            if (host != null && (host.endsWith("google.com") || host.endsWith("googlevideo.com") || host.endsWith("googleusercontent.com"))
                    && pathToCheck.startsWith("/videoplayback") && !fullUrl.contains("mime=audio")) {
                //assume youtube
                addVideo(url, null, -1, headers, wcc, referer, userAgent, title);
                return true;
            }

            // checkSubtitle records any subtitle it finds in the browsing history. A true result
            // here means the original URL was recorded as is, so no further checks are needed.
            if (checkSubtitle(url, null)) {
                logAssetRequest("Found subtitle, ignoring all other checks " + url);
                return true;
            }
        }
        return false;
    }

    /**
     * Cookies are stored under the URL passed in. The intercept caller passes the URL of the
     * response's final request, so cookies set after a redirect are stored for the redirect
     * target.
     */
    static void storeCookies(final String url, Response response) {
        List<String> cookieList = response.headers("Set-Cookie");
        if (cookieList != null && !cookieList.isEmpty()) {
            setCookies(cookieList, url);
        }
    }

    /**
     * Each Set-Cookie value is handed to the web view's CookieManager one at a time. Any failure
     * stops the remaining values and is only logged in debug builds.
     */
    private static void setCookies(List<String> cookieList, final String url) {

        try {
            for (String cookie : cookieList) {
                CookieManager.getInstance().setCookie(url, cookie);
            }
        } catch (Throwable t) {
            if (DEBUG) {
                Log.w(TAG, "Exception setting cookies for " + url, t);
            }
        }
    }

    /**
     * True for image extensions and for the exact, lower-case strings "js" and "css".
     */
    private static boolean isNonHtmlType(String extension) {
        return (MediaUtils.isImageFile(extension) || extension.equals("js") || extension.equals("css"));
    }

    private static void addHlsFromReferer(Map<String, String> headers, String fullUrl, String host, VideoWebChromeClient wcc,
                                          String referer, String userAgent, String title) {
        if (host != null) {
            if (host.endsWith("vanlong.stream") || host.contains("openloadpremium") ||
                    host.endsWith("kevinstreams.info") || host.endsWith("vidcloud.to") ||
                    host.endsWith("sfplayer.net")) {
                //grab id and build url
                Uri uri = Uri.parse(fullUrl);
                // The "id" query parameter is preferred, and "mid" is used when it is missing or
                // empty. With neither, nothing is registered.
                String id = uri.getQueryParameter("id");
                if (TextUtils.isEmpty(id)) {
                    id = uri.getQueryParameter("mid");
                }
                if (!TextUtils.isEmpty(id)) {
                    Uri.Builder builder = new Uri.Builder();
                    builder.scheme(uri.getScheme());
                    builder.encodedAuthority(uri.getEncodedAuthority());
                    builder.path("/hls/" + id + "/" + id + ".playlist.m3u8");
                    String hlsUrl = builder.build().toString();
                    addVideo(hlsUrl, "application/x-mpegurl", -1, headers, wcc, referer, userAgent, title);
                }
            } else if (host.endsWith(".hdsto.me") && host.contains("slave")) {
                // For this host family the id is taken from the Referer header's query instead of
                // the request URL. The playlist URL is then built on the referer's scheme and
                // authority, not on the requesting host's.
                if (headers != null) {
                    //take the id from the referer
                    String referer1 = headers.get("Referer");
                    if (referer1 != null) {
                        Uri uri = Uri.parse(referer1);
                        String id = uri.getQueryParameter("id");
                        if (!TextUtils.isEmpty(id)) {
                            Uri.Builder builder = new Uri.Builder();
                            builder.scheme(uri.getScheme());
                            builder.encodedAuthority(uri.getEncodedAuthority());
                            builder.path("/hls/" + id + "/" + id + ".playlist.m3u8");
                            String hlsUrl = builder.build().toString();
                            addVideo(hlsUrl, "application/x-mpegurl", -1, headers, wcc, referer, userAgent, title);
                        }
                    }
                }
            }
        }
    }

    /**
     * Detects subtitle URLs by MIME type, extension, URL pattern, an "/externsub/" path, or a
     * timed-text query that carries fmt. It records the subtitle URL in the browsing history. It
     * returns true only when a subtitle was found and its URL was recorded unchanged, and false
     * when the URL was rewritten, expanded into child files, or not a subtitle.
     */
    static boolean checkSubtitle(String url, Response headersCall) {
        String mime = null;
        if (headersCall != null) {
            // Without a response, only the URL-based tests can match, because mime stays null.
            mime = WebResourceHelper.getContentType(headersCall);
        }
        String extension = FileUtils.getFileExtension(url);
        boolean isYouTubeTimedText = url.contains("/timedtext?");
        if (MediaUtils.isSubtitleMime(mime) || MediaUtils.isSubtitleExtension(extension) || MediaUtils.isSubtitleUrl(url) ||
                url.contains("/externsub/") || (isYouTubeTimedText && url.contains("fmt="))) {
            if (DEBUG) {
                String msg = "Found subtitles " + mime + " : " + extension + " : " + url;
            }
            // A timed-text URL is rewritten to the VTT format before it is recorded, so the
            // original form is not the one kept.
            boolean addOriginalUrlToHistory = !isYouTubeTimedText;
            if (isYouTubeTimedText) {
                url = MediaUtils.forceVttFormat(url);
            }
            // A nested srt or vtt query parameter that resolves to a non-empty URL replaces the
            // URL being recorded. If both are present, the vtt value wins because it is applied
            // second.
            if (url.contains("&srt=") || url.contains("?srt=")) {
                String newSub = MediaUtils.getResolvedQueryParameter(url, "srt");
                if (!TextUtils.isEmpty(newSub)) {
                    url = newSub;
                    addOriginalUrlToHistory = false;
                }
            }
            if (url.contains("&vtt=") || url.contains("?vtt=")) {
                String newSub = MediaUtils.getResolvedQueryParameter(url, "vtt");
                if (!TextUtils.isEmpty(newSub)) {
                    url = newSub;
                    addOriginalUrlToHistory = false;
                }
            }

            // A URL listing child files records each child in the history instead of itself, and
            // returns false. If no children are found, it falls through and records the URL
            // itself.
            if (url.contains("&c1_file=") || url.contains("?c1_file=")) {
                List<String> childFiles = MediaUtils.getChildFileUrls(url);

                if (!childFiles.isEmpty()) {
                    for (String childFile : childFiles) {
                        BrowsingHistory.addToHistory(childFile);
                    }
                    return false;
                }
            }


            // The recorded entry is the unwrapped form of the possibly rewritten URL.
            BrowsingHistory.addToHistory(MediaUtils.unwrapSubtitleUrl(url));
            return addOriginalUrlToHistory;
        } else {
            return false;
        }
    }

    /**
     * Reads the Content-Length header and hands the raw string, which may be null, to
     * MediaUtils.parseContentLength.
     */
    static long getContentLength(Response headersCall) throws IOException {
        long contentLength;
        String lengthHeader = headersCall.header("Content-Length");
        contentLength = MediaUtils.parseContentLength(lengthHeader);
        return contentLength;
    }

    /**
     * Throws any Throwable, checked ones included, without declaring it. The generic call fixes T
     * to RuntimeException, so the compiler asks for no throws clause.
     */
    static void rethrowUnchecked(Throwable throwable) {
        WebResourceHelper.<RuntimeException>rethrow(throwable);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    private static void addNoCacheHeaders(Map<String, String> headers) {
        headers.put("Cache-Control", "no-cache, no-store, must-revalidate");
        headers.put("Expires", "-1");
        headers.put("Pragma", "no-cache");
    }

    /**
     * Copies every request header from the web view into the OkHttp builder. A header the builder
     * rejects with IllegalArgumentException, such as one with illegal characters, is logged and
     * skipped. Locale.toLanguageTag needs API 21, hence the annotation.
     */
    @TargetApi(21)
    static void addRequestHeaders(Map<String, String> headers, Request.Builder builder, String frameUrl) {

        if (headers != null) {
            //copy all the headers
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                try {
                    builder.addHeader(entry.getKey(), entry.getValue());
                } catch (IllegalArgumentException iae) {
                    Log.w(TAG, iae);
                }
            }

            // Accept-Language is added from the default locale only when a header map was given
            // and has no key spelled exactly "Accept-Language". A locale such as French (Canada)
            // gives "fr-CA".
            if (!headers.containsKey("Accept-Language")) {
                Locale locale = Locale.getDefault();
                if (locale != null) {
                    String languageString = locale.toLanguageTag();
                    if (!TextUtils.isEmpty(languageString)) {
                        builder.addHeader("Accept-Language", languageString);
                    }
                }
            }
        }
    }

    /**
     * True when interception or injection is turned off in the settings. The intercept path then
     * returns null instead of fetching the request itself.
     */
    static boolean needsInterception() {
        return WebBrowser.isInterceptDisabled() || AppSettings.getInjectDisabled();
    }

    /**
     * A plain substring test on the host. A null host gives false.
     */
    static boolean isKissAnimeUrl(String host) {
        return (host != null && host.contains("kissanime."));
    }

    /**
     * Also a substring test, so any host containing either fragment anywhere matches.
     */
    protected static boolean isOpenLoadUrl(String host) {
        return (host != null && (host.contains("openload") || host.contains("oload")));
    }

    /**
     * Only builds a message in debug builds and writes nothing.
     */
    private static void logAssetRequest(String logMessage) {
        if (DEBUG) {
            String msg = "Going to return asset for " + logMessage;
        }
    }

    /**
     * False when the host ends with any entry of ignoredHosts, so every subdomain of an entry is
     * excluded too. The host must not be null.
     */
    public static boolean isNotIgnoredHost(String host) {
        for (String ignoredHost : ignoredHosts) {
            if (host.endsWith(ignoredHost)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Exact key lookup in the charset map. It returns false while charsets is still loading or
     * failed to load, and callers then use UTF-8.
     */
    static boolean isKnownCharset(String enc) {
        return (charsets != null && charsets.containsKey(enc));
    }

    /**
     * Hands a URL to a HeaderCheckTask, together with the controller's browser, chrome client,
     * page tag, title, referer, last URL and user agent. Each of these is null when bc is null. A
     * null URL does nothing. A missing web view tag is reported and the check still runs with a
     * null tag.
     */
    public static void runHeaderCheck(Map<String, String> headers, String url,
                                      WebViewController bc, String userAgent) {
        if (url == null) {
            return;
        }
        Object tag = bc == null ? null : bc.getWebView().getTag();
        if (tag == null) {
            AppSupport.logException(new Exception("Tag is null on webclient "));
        }


        // A null header map is replaced with a fresh one. A non-null map belongs to the caller,
        // and the User-Agent entry below is written into it.
        if (headers == null) {
            headers = new HashMap<>();
        }

        if (!headers.containsKey("User-Agent")) {
            // An existing User-Agent entry is kept. Only a missing key is filled with the given
            // agent.
            headers.put("User-Agent", userAgent);
        }

        HeaderCheckTask headerCheck =
                new HeaderCheckTask(bc == null ? null : bc.getBrowser(), bc == null ? null : bc.getChromeClient(), headers,
                        tag == null ? null : (VideoCache.PageTag) tag,
                        "WebClient.runHeaderCheckTask", bc == null ? null : bc.resolveTitle(true),
                        bc == null ? null : bc.getReferer(),
                        bc == null ? null : bc.getLastUrl(),
                        bc == null ? null : bc.getUserAgent());
        // Surrounding whitespace is trimmed before the check.
        headerCheck.checkUrl(url.trim());
    }

    /**
     * Looks at a HEAD or GET response to decide whether the requested URL is media, and registers
     * it with addVideo. It can also register an HLS playlist derived from a redirect target. A
     * 301–399 response with a Location header starts a header check that follows the redirect. An
     * IOException while reading the response is only logged.
     */
    static void checkResponseForVideo(String frameUrl, Response headersCall, Map<String, String> headers, VideoWebChromeClient bcwc,
                                      String referer, String title, String tag, WebViewController bc, String userAgent) {

        try {
            //get the mime type and size of the actual file from the response

            if (headersCall != null) {
                // Playlist segments are skipped by extension before any header is read, so each
                // segment of a stream is not added as its own video.
                if (frameUrl != null) {
                    String extension = FileUtils.getFileExtension(frameUrl);
                    if (extension != null && MediaUtils.isSegmentFile(extension)) {
                        if (DEBUG) {
                            String msg = "Video is segment, ignoring: " + frameUrl;
                        }
                        return;
                    }
                }
                String fileMimeType = getContentType(headersCall);
                long contentLength = getContentLength(headersCall);

                if (fileMimeType != null) {
                    // A video or stream content type is registered with that type. Otherwise a URL
                    // that looks like a video file is registered with a null type, and addVideo
                    // then works the type out from the URL.
                    if (MediaUtils.isVideoOrStream(fileMimeType, frameUrl)) {
                        addVideo(frameUrl, fileMimeType, contentLength, headers, bcwc, referer, title, tag);
                    } else if (WebBrowser.isVideoFileUrl(frameUrl)) {
                        //try to add url
                        addVideo(frameUrl, null, contentLength, headers, bcwc, referer, title, tag);
                    } else {
                        // The URL of the response's own request can differ from frameUrl after
                        // redirects. If that URL looks like a video file, frameUrl is the one
                        // registered.
                        String urlFromResponse = headersCall.request().url().toString();
                        if (!TextUtils.isEmpty(urlFromResponse) && WebBrowser.isVideoFileUrl(urlFromResponse)) {
                            addVideo(frameUrl, null, contentLength, headers, bcwc, referer, title, tag);
                        }
                        String location = headersCall.header("location");
                        if (!TextUtils.isEmpty(location)) {
                            // A relative Location is first resolved against frameUrl, so that a
                            // target such as "/v/a.mp4" can be recognized as a video file.
                            location = HttpClientUtils.resolveUrl(frameUrl, location);
                            if (WebBrowser.isVideoFileUrl(location)) {
                                addVideo(frameUrl, null, contentLength, headers, bcwc, referer, title, tag);
                            } else {
                                //do we have a hls in referer
                                String hclAlt = location.toLowerCase();
                                // The host is taken with java.net.URL first, with Android's Uri
                                // parser as the fallback when URL rejects the string.
                                String hostAlt;
                                try {
                                    URL hclURL = new URL(hclAlt);
                                    hostAlt = hclURL.getHost();
                                } catch (MalformedURLException ex) {
                                    Log.w(TAG, ex);
                                    Uri uri = Uri.parse(hclAlt);
                                    hostAlt = uri.getHost();
                                }

                                addHlsFromReferer(headers, hclAlt, hostAlt, bcwc, referer, title, tag);
                                if (hclAlt.startsWith("https://kiripiliarload.com/embed/") && bcwc != null) {
                                    // For this embed prefix the chrome client is asked to load the
                                    // embedded page, using the original-case location and the
                                    // request headers.
                                    bcwc.loadEmbeddedPayload(location, frameUrl, headers);
                                }
                            }
                        }

                        // An octet-stream body from a URL containing "akamai" is registered as an
                        // HLS playlist.
                        if (fileMimeType != null && (fileMimeType.equals("application/octet-stream") || fileMimeType.equals("binary/octet-stream"))
                                && frameUrl.contains("akamai")) {
                            addVideo(frameUrl, "application/x-mpegurl", contentLength, headers, bcwc, referer, title, tag);
                        }
                    }
                }

                // 301–399 with a non-empty Location header triggers a fresh header check of
                // frameUrl, which follows the redirect.
                if (headersCall.code() > 300 && headersCall.code() < 400 && !TextUtils.isEmpty(headersCall.header("Location"))) {
                    runHeaderCheck(headers, frameUrl, bc, userAgent);
                }
            }
        } catch (IOException ioe) {
            Log.w(TAG, ioe);
            AppSupport.logException(ioe);
        }
    }

    /**
     * Decides for one web view request whether to return null, so the web view loads it normally,
     * an empty or generated response, or a response fetched here and wrapped in an HTML stream.
     * Along the way it registers any media or subtitles it sees. Errors are logged and end in
     * null, and runtime failures are also rethrown on the UI thread.
     */
    public WebResourceResponse shouldInterceptRequest(final WebView webView, WebViewController bc, String source,
                                                      OkHttpClient client, OkHttpClient kissAnimeClient,
                                                      final String url, Map<String, String> headers) {
        long start = DEBUG ? System.currentTimeMillis() : -1L;
        String referer = bc == null ? null : bc.resolveTitle(true);
        VideoWebChromeClient wcc = null;
        String webPageUrl = null;
        String userAgent = null;
        if (bc != null) {
            wcc = bc.getChromeClient();
            webPageUrl = bc.getLastUrl();
            userAgent = bc.getUserAgent();
        }
        // The user agent falls back in order to the controller's, the current profile's, the
        // default session's, and finally a fixed Chrome preset, so it is never left empty past
        // this block.
        if (TextUtils.isEmpty(userAgent)) {
            Session2 selected = UserAgentManager.getCurrentProfile();
            Session2 defaultAgent = Session2.getInstance();
            if (selected != null) {
                userAgent = selected.getUrl();
            } else if (defaultAgent != null) {
                userAgent = defaultAgent.getUrl();
            } else {
                userAgent = UserAgentPreset.CHROME_61_WIN_10.getUserAgent();
            }
        }
        try {
            if (url != null) {
                try {
                    if (DEBUG) {
                        String msg = "Should intercept  " + url;
                    }
                    if (url.startsWith("intent://")) {
                        Log.w(TAG, "Not looking at " + url);
                        return null;
                    }
                    // Site-specific video handling runs before any filtering, so it also sees URLs
                    // that are skipped below.
                    handleVideoUrl(url, bc, headers);
                    String lowerUrl = url.toLowerCase();
                    // Captcha and static Google script requests are never fetched here.
                    if (lowerUrl.contains("/recaptcha/") || lowerUrl.contains("google.com/js/")
                            || lowerUrl.contains("captcha.anime4you.one") || lowerUrl.contains("gstatic.com")) {
                        if (DEBUG) {
                            String msg = "Ignoring captcha " + url;
                        }
                        return null;
                    }
                    String host;
                    String scheme;
                    String path;
                    String query;
                    try {
                        // The lower-cased URL is parsed, so host, path and query are lower-case
                        // from here on. java.net.URI is tried first and java.net.URL is the
                        // fallback. When both fail, the request is left to the web view.
                        URI uri = new URI(lowerUrl);
                        host = uri.getHost();
                        scheme = uri.getScheme();
                        path = uri.getPath();
                        query = uri.getQuery();
                    } catch (URISyntaxException use) {
                        if (DEBUG) {
                            Log.w(TAG, "Url malformed " + url, use);
                        }
                        try {
                            URL parsedUrl = new URL(lowerUrl);
                            host = parsedUrl.getHost();
                            scheme = parsedUrl.getProtocol();
                            path = parsedUrl.getPath();
                            query = parsedUrl.getQuery();
                        } catch (MalformedURLException mue) {
                            if (DEBUG) {
                                Log.w(TAG, "Url malformed " + url, use);
                            }
                            return null;
                        }
                    }
                    // Player pages are served as HTML even when their content type says otherwise.
                    boolean forceHtml = PageMatcher.isPlayerPage(path, query, url);

                    // Ad blocking matches the exact host against the sorted list. Subdomains of a
                    // listed host are only matched if they are listed themselves.
                    if (adBlockHosts != null && host != null && Collections.binarySearch(adBlockHosts, host) >= 0) {
                        blockedAdCount++;
                        // The one allowed host passes untouched.
                        if (allowedAdHost != null && host.equals(allowedAdHost)) {
                            if (AppSettings.getLogAdBlock()) {
                                Log.w(TAG, "AdBlock: User allowed ad site to load: " + url);
                            }
                            return null;
                        }
                        // Blocking needs both the user setting and the application's permission. A
                        // blocked request gets an empty text/plain body instead of being loaded.
                        if (AppSettings.getAdBlock() && CastItAllApplication.isAdBlockAllowed(AppSupport.getInstance().getContext())) {
                            if (AppSettings.getLogAdBlock()) {
                                Log.w(TAG, "AdBlock: Blocking site " + url);
                            }
                            String extension = FileUtils.getFileExtension(path);
                            // A blocked request whose path has a video extension also shows a
                            // snackbar. The snackbar is posted to the UI thread because it touches
                            // views.
                            if (!TextUtils.isEmpty(extension) && MediaUtils.isVideoFile(extension)) {
                                UiUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (webView != null) {
                                            Activity activity = findActivity(webView);
                                            if (activity != null) {
                                                showAdBlockedSnackbar(activity);
                                            }
                                        }
                                    }
                                });
                            }
                            return new WebResourceResponse("text/plain", "UTF-8", emptyStream);
                        }
                        // A listed host that is not blocked still returns null, so the web view
                        // loads it without any of the checks below.
                        if (AppSettings.getLogAdBlock()) {
                            Log.w(TAG, "AdBlock: Would have blocked site if ad block was on: " + url);
                        }
                        return null;
                    }
                    if (AppSettings.getLogAdBlock()) {
                        Log.w(TAG, "AdBlock: not an ad " + url);
                    }

                    boolean trusted = false;
                    if (host != null) {
                        for (String trustedHost : trustedHosts) {
                            if (host.endsWith(trustedHost)) {
                                trusted = true;
                                break;
                            }
                        }
                    }
                    // Bundled assets are served from the path after the asset prefix. The path is
                    // lower-cased, so asset names must be lower-case to be found.
                    if (path != null && path.startsWith(WebBrowser.ASSET_PREFIX)) {
                        try {
                            logAssetRequest(url);
                            return loadScriptAsset(url, path.substring(WebBrowser.ASSET_PREFIX.length()), webPageUrl);
                        } catch (IOException ioe) {
                            Log.e(TAG, "Unable to load asset for " + url, ioe);
                            return null;
                        }
                    }
                    if (url.startsWith("ibjslib")) {
                        try {
                            logAssetRequest(url);
                            return loadScriptAsset(url, url.substring(10), webPageUrl);
                        } catch (IOException ioe) {
                            Log.e(TAG, "Unable to load asset for " + url, ioe);
                            return null;
                        }
                    }
                    // Play store links are left to the web view.
                    if ("market".equals(scheme)) {
                        return null;
                    }
                    // In non-ads-only mode, untrusted hosts stop here, after ad blocking and asset
                    // serving have already run.
                    if (blockNonAds && !trusted) {
                        return null;
                    }
                    String title = "webResCheck:" + source;
                    // A true result means the URL was handled as a file, playback stream or
                    // subtitle, and the web view should load it directly.
                    if (checkContentAndAddVideo(url, headers, lowerUrl, path, host, wcc, webPageUrl, referer, title)) {
                        return null;
                    }
                    if (needsInterception()) {
                        return null;
                    }
                    // isKissAnimeUrl hosts are always served as HTML and use the separate client.
                    boolean kissAnime = isKissAnimeUrl(host);
                    if (!forceHtml) {
                        forceHtml = kissAnime;
                    }
                    boolean otherPage = webPageUrl != null && !url.startsWith(webPageUrl);
                    if (!otherPage && !kissAnime && !isOpenLoadUrl(host)) {
                        return null;
                    }
                    boolean proxyRunning = CastItAllApplication.isProxyRunning();
                    boolean httpAllowed = AppSettings.isHttpAllowedWithProxy();
                    // While the proxy runs and plain HTTP is not allowed with it, http requests
                    // are not fetched here.
                    if (proxyRunning && !httpAllowed && "http".equals(scheme)) {
                        if (DEBUG) {
                            String msg = "Running proxy, ignoring " + url;
                        }
                        return null;
                    }
                    if (host == null) {
                        return null;
                    }
                    // Suffix matches against both ad lists return null and leave the request to
                    // the web view, unlike adBlockHosts, which answers with an empty body.
                    for (String adHost : adHosts) {
                        if (host.endsWith(adHost)) {
                            return null;
                        }
                    }
                    for (String ignoredHost : WebViewProxy.ADS_HOSTS) {
                        if (host.endsWith(ignoredHost)) {
                            return null;
                        }
                    }
                    if (lowerUrl.contains("//www.bombuj.tv/prehravace/check.php")) {
                        return null;
                    }
                    // Covers any URL not starting with "https", not only the "http" scheme tested
                    // above.
                    if (!lowerUrl.startsWith("https") && !httpAllowed && proxyRunning) {
                        return null;
                    }

                    OkHttpClient httpClient = kissAnime ? kissAnimeClient : client;
                    try {
                        Request.Builder builder;
                        // OkHttp rejects URLs it cannot parse, such as ones with an unsupported
                        // scheme. Such a request is left to the web view.
                        try {
                            builder = new Request.Builder().url(url);
                        } catch (IllegalArgumentException iae) {
                            Log.w(TAG, iae);
                            return null;
                        }
                        // In CORS mode the page's own headers are copied and a GET is sent.
                        // Otherwise a HEAD request is sent with generic browser headers.
                        if (PermissionUtils.corsEnabled) {
                            addRequestHeaders(headers, builder, url);
                            builder.get();
                        } else {
                            builder.head();
                        }
                        if (!PermissionUtils.corsEnabled) {
                            WebAuthHelper.addBrowserHeaders(builder, userAgent, null);
                        }
                        boolean notIgnored = isNotIgnoredHost(host);
                        // The page URL is sent as Referer only when the host is not ignored and
                        // the request did not already carry a Referer.
                        if (webPageUrl != null && notIgnored && (headers == null || headers.get("Referer") == null)) {
                            WebAuthHelper.addHeader(builder, "Referer", webPageUrl);
                        }
                        // Cookies held by the web view are attached, except in legacy mode without
                        // CORS.
                        if (!PermissionUtils.legacyMode || PermissionUtils.corsEnabled) {
                            String cookie = CookieManager.getInstance().getCookie(url);
                            if (!TextUtils.isEmpty(cookie)) {
                                if (DEBUG) {
                                    String msg = "Setting cookie for " + url + " to " + cookie;
                                }
                                WebAuthHelper.addHeader(builder, "Cookie", cookie);
                            }
                        }
                        boolean isCookieHost = false;
                        for (String cookieHost : cookieHosts) {
                            if (host.endsWith(cookieHost)) {
                                isCookieHost = true;
                                break;
                            }
                        }
                        // A synchronous request blocks the intercept thread. It skips the media
                        // and subtitle checks that the asynchronous branch runs on the response.
                        boolean synchronous = isCookieHost || forceSync;
                        Request request = builder.build();
                        Call call = httpClient.newCall(request);
                        Response response;
                        if (synchronous) {
                            response = call.execute();
                        } else {
                            String msg = "intercept thread  " + Thread.currentThread().getName();
                            // The request runs on the shared pool while this thread waits. A null
                            // result means the wait timed out, and the header check then takes
                            // over from a separate task.
                            ResponseWaiter waiter = new ResponseWaiter(request, call);
                            executor.execute(waiter);
                            response = waiter.waitForResponse(kissAnime);
                            if (response == null) {
                                if (DEBUG) {
                                    Log.w(TAG, "Timed out getting head for " + url);
                                    Log.w(TAG, "Running header check on " + url);
                                }
                                runHeaderCheck(headers, url, bc, userAgent);
                                return null;
                            }
                            checkResponseForVideo(url, response, headers, wcc, webPageUrl, referer, source + ":checkplaying", bc, userAgent);
                            checkSubtitle(url, response);
                        }
                        // Cookies are stored under the final request URL, so those set after
                        // redirects land on the right host.
                        if (response != null && !PermissionUtils.noCookieStore) {
                            storeCookies(response.request().url().toString(), response);
                        }
                        String contentType = response != null ? getContentType(response) : null;
                        // response is non-null here. A synchronous execute returns a response or
                        // throws, and a null from the waiter has already returned.
                        int code = response.code();
                        // For isKissAnimeUrl hosts on the current page, a 301–398 redirect to a
                        // different absolute http(s) URL is handled here. The web view is told on
                        // the main thread to stop and reload the target without cache.
                        if (kissAnime && !otherPage && code > 300 && code < 399 && response.header("Location") != null) {
                            final String location = response.header("Location");
                            if (location.startsWith("http") && !location.toLowerCase().equals(lowerUrl)) {
                                if (webView != null) {
                                    UiUtils.getMainHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (webView != null) {
                                                webView.stopLoading();
                                                BrowserWebClient.loadUrlWithNoCache(location, webView, null);
                                            }
                                        }
                                    });
                                }
                                // The fetched response is dropped before answering, because the
                                // body returned is built here.
                                call.cancel();
                                response.body().close();
                                String encodedLocation = TextUtils.htmlEncode(location);
                                // A minimal page linking to the redirect target, with the location
                                // HTML-escaped, is returned in place of the original body.
                                byte[] bytes = ("<html><body><a href=\"" + encodedLocation + "\">" + encodedLocation + "</a></body></html>")
                                        .getBytes("UTF-8");
                                return new WebResourceResponse("text/html", "UTF-8", new ByteArrayInputStream(bytes));
                            }
                        }

                        // the response is closed unless it is handed to the web view
                        boolean handled = false;
                        try {
                            if (contentType != null) {
                                String lowerType = contentType.toLowerCase();
                                // A 403 on a listed prefix is still allowed through the HTML
                                // checks below.
                                boolean forbiddenRetry = false;
                                if (code == 403) {
                                    for (String retryUrl : forbiddenRetryUrls) {
                                        if (lowerUrl.startsWith(retryUrl)) {
                                            forbiddenRetry = true;
                                            break;
                                        }
                                    }
                                }
                                // A media content type registers the URL and returns null. Segment
                                // files are skipped without registering.
                                if (MediaUtils.isVideoOrStream(lowerType, url)) {
                                    String extension = FileUtils.getFileExtension(url);
                                    if (extension != null && MediaUtils.isSegmentFile(extension)) {
                                        if (DEBUG) {
                                            String msg = "Video is segment, ignoring: " + url;
                                        }
                                        return null;
                                    }
                                    addVideo(url, lowerType, getContentLength(response), headers, wcc, webPageUrl, referer,
                                            source + ":contype");
                                    return null;
                                }
                                // && binds tighter than ||, so this returns null for subtitle
                                // responses and for any non-HTML type, unless the forbiddenRetry
                                // flag keeps a 403 going.
                                if (checkSubtitle(url, response)
                                        || !lowerType.contains("application/xhtml+xml") && !lowerType.contains("text/html") && !forbiddenRetry) {
                                    return null;
                                }
                                String mime;
                                String encoding;
                                // The content type is split at its first semicolon. For example,
                                // "text/html; charset=iso-8859-1" gives mime "text/html" and
                                // encoding " charset=iso-8859-1", which becomes "iso-8859-1" after
                                // the split on "=". A type without a semicolon keeps a null
                                // encoding.
                                if (lowerType != null && lowerType.contains(";")) {
                                    String[] parts = lowerType.split(";");
                                    mime = parts[0];
                                    if (parts.length > 1) {
                                        encoding = parts[1];
                                    } else {
                                        if (!mime.trim().endsWith(";")) {
                                            AppSupport.logException(new Exception("Odd mime " + lowerType));
                                        }
                                        encoding = null;
                                    }
                                } else {
                                    mime = lowerType;
                                    encoding = null;
                                }
                                // When nothing follows "=", the split yields one part, which is
                                // logged, and the encoding keeps its "name=" form. The
                                // known-charset test below then rejects it.
                                if (encoding != null && encoding.contains("=")) {
                                    String[] parts = encoding.split("=");
                                    if (parts.length > 1) {
                                        encoding = parts[1];
                                    } else {
                                        AppSupport.logException(new Exception("Odd encoding " + encoding));
                                    }
                                }
                                // Any missing encoding, or one not found in the available
                                // charsets, is served as UTF-8.
                                if (TextUtils.isEmpty(encoding) || !isKnownCharset(encoding)) {
                                    encoding = "UTF-8";
                                }
                                if (mime.contains("application/xhtml+xml")) {
                                    mime = "text/html";
                                }
                                String htmlMime;
                                // JSON bodies are handed to the stream as text/html.
                                if (mime.contains("application/json")) {
                                    htmlMime = "text/html";
                                } else {
                                    htmlMime = mime;
                                }
                                // A type that is still not HTML is only served when the page was
                                // forced to HTML.
                                if (!htmlMime.contains("text/html") && !forceHtml) {
                                    return null;
                                }
                                // Redirects are not served, because WebResourceResponse rejects
                                // status codes from 300 to 399. They are checked for media and
                                // left to the web view.
                                if (code >= 301 && code < 400) {
                                    String redirectLocation = response.header("location");
                                    if (DEBUG) {
                                        String msg = "redirect for " + url + " to " + redirectLocation;
                                    }
                                    checkResponseForVideo(url, response, headers, wcc, webPageUrl, referer,
                                            source + ":redirect", bc, userAgent);
                                    return null;
                                }
                                InputStream stream;
                                // CORS mode uses the injecting stream and the other mode the
                                // sniffing stream. Both receive the live response and call, and so
                                // become responsible for closing them once handled is set.
                                if (PermissionUtils.corsEnabled) {
                                    stream = new HtmlInjectingInputStream(encoding, url, htmlMime, notIgnored, headers,
                                            response, call, kissAnimeClient, userAgent, webPageUrl);
                                } else {
                                    stream = new HtmlSniffingInputStream(encoding, url, htmlMime, notIgnored, headers,
                                            response, call, kissAnimeClient, userAgent, webPageUrl);
                                }
                                if (PermissionUtils.corsEnabled) {
                                    String contentEncoding = response.header("Content-Encoding");
                                    // When the body is gzip, its Content-Encoding header is
                                    // dropped from the forwarded headers.
                                    boolean gzip = contentEncoding != null && contentEncoding.toLowerCase().indexOf("gzip") >= 0;
                                    Headers responseHeaders = response.headers();
                                    Map<String, String> responseHeaderMap = new HashMap<>();
                                    for (String name : responseHeaders.names()) {
                                        String lowerName = name.toLowerCase();
                                        // skip headers that no longer match the served body
                                        if (lowerName.endsWith("content-length") || gzip && lowerName.equals("content-encoding")
                                                || lowerName.equals("content-type") || forceHtml
                                                && ("etag".equals(lowerName)
                                                || "last-modified".equals(lowerName)
                                                || "date".equals(lowerName)
                                                || "cache-control".equals(lowerName))) {
                                            continue;
                                        }
                                        for (String value : responseHeaders.values(name)) {
                                            // Chunked transfer encoding is dropped because the web
                                            // view receives the body as a plain stream.
                                            if (lowerName.equals("transfer-encoding") && value.toLowerCase().contains("chunked")) {
                                                continue;
                                            }
                                            // Every forwarded Set-Cookie value is also stored in
                                            // the web view's cookie store for this URL.
                                            if (lowerName.equals("set-cookie")) {
                                                CookieManager.getInstance().setCookie(url, value);
                                            }
                                            // Repeated Set-Cookie values are joined with "; " into
                                            // one map entry. Other repeated headers keep their
                                            // first value, and the repeat is logged.
                                            if (responseHeaderMap.containsKey(name)) {
                                                if (lowerName.equals("set-cookie")) {
                                                    String existing = responseHeaderMap.get(name);
                                                    if (!TextUtils.isEmpty(existing)) {
                                                        responseHeaderMap.put(name, existing + "; " + value);
                                                        continue;
                                                    }
                                                    responseHeaderMap.put(name, value);
                                                    continue;
                                                }
                                                AppSupport.logMessage("Multiple headers of name " + name);
                                                continue;
                                            }
                                            responseHeaderMap.put(name, value);
                                        }
                                    }
                                    // An empty reason phrase is replaced with the standard text
                                    // for the code, because WebResourceResponse rejects an empty
                                    // reason.
                                    String reason = response.message();
                                    if (TextUtils.isEmpty(reason)) {
                                        reason = HttpStatus.getMessage(code);
                                    }
                                    // Set before constructing the response so the finally block
                                    // does not close a body that the stream now owns. If
                                    // construction throws, that body is not closed by the block
                                    // below.
                                    handled = true;
                                    try {
                                        // The constructor's IllegalArgumentException is rethrown
                                        // with the MIME type, encoding, code, reason and headers
                                        // so the logged failure shows the values that were
                                        // rejected.
                                        return new WebResourceResponse(htmlMime, encoding, code, reason, responseHeaderMap, stream);
                                    } catch (IllegalArgumentException iae) {
                                        throw new RuntimeException("Bad argument " + htmlMime + ":" + encoding
                                                + ":" + code + ":" + reason + ":" + responseHeaderMap, iae);
                                    }
                                }
                                handled = true;
                                return new WebResourceResponse(htmlMime, encoding, stream);
                            }
                        } finally {
                            // Every path that does not hand the response to a stream cancels the
                            // call and closes the body here, including the early null returns
                            // above.
                            if (!handled && response != null) {
                                call.cancel();
                                response.body().close();
                            }
                        }
                    } catch (NullPointerException | IndexOutOfBoundsException | IOException e) {
                        if (DEBUG) {
                            Log.w(TAG, "Unexpected exception loading url " + url, e);
                        }
                        AppSupport.logException(e);
                    } catch (Throwable t) {
                        if (DEBUG) {
                            Log.w(TAG, "Unexpected exception loading url " + url, t);
                        }
                        AppSupport.logException(new InterceptException("Runtime exception handling intercept " + url, t));
                        final Throwable error = t;
                        UiUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                rethrowUnchecked(error);
                            }
                        });
                    }
                } catch (RuntimeException e) {
                    if (DEBUG) {
                        Log.w(TAG, "Runtime exception handling intercept " + url, e);
                    }
                    AppSupport.logException(new InterceptException("Runtime exception handling intercept " + url, e));
                    final RuntimeException error = e;
                    UiUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            throw error;
                        }
                    });
                } catch (Throwable t) {
                    if (DEBUG) {
                        Log.w(TAG, "Unexpected exception handling intercept " + url, t);
                    }
                    AppSupport.logException(new InterceptException("Unexpected exception handling intercept " + url, t));
                    final Throwable error = t;
                    UiUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            rethrowUnchecked(error);
                        }
                    });
                }
            }
            // Reached after a null URL or a caught failure, so the web view loads the request
            // itself.
            return null;
        } finally {
            // Timing is logged in debug builds for every exit path, including the early returns.
            if (DEBUG) {
                AppSupport.logTiming(start, System.currentTimeMillis(), "webclient shouldIntercept", url);
            }
        }
    }

}
