/*
 * Owns one WebView tab. The constructor configures the settings, installs a VideoWebChromeClient
 * and a BrowserWebClient, and wires a download listener. It then enables cookies, on the shared
 * cached executor when cookies are handled off the main thread. Page callbacks (onPageStarted,
 * onFavicon, onUrlChanged, assignTag) reset per-page state and forward to the browser and clients.
 * A download with a video MIME type is cached and played directly; any other download goes to a
 * HeaderCheckTask for detection. Page actions such as finding, pausing or ad-skipping videos are
 * sent as javascript: URLs through loadUrl on the UI thread.
 */
package com.gardelia.video.castitall;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.gardelia.video.castitall.videolist.VideoCache;
import com.gardelia.video.castitall.videolist.WebVideo;
import com.connectsdk.core.MediaInfo;
import com.garvelin.android.utils.AppSupport;
import com.garvelin.android.utils.PermissionUtils;
import com.garvelin.android.utils.UiUtils;

import java.io.File;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableEmitter;
import io.reactivex.observers.DisposableObserver;
import unnamed.IoScheduler;
import unnamed.MainThreadScheduler;
import unnamed.TabSwitcher;

/**
 * Sets up one WebView (settings, clients, cookies, downloads) and keeps its tab state: titles,
 * referer, last URL, autoplay, pause and force-play flags. After release() most methods do nothing
 * or return null. It is the tab's row in the tab switcher.
 */
public class WebViewController implements TabSwitcher.TabItem {
	private static final String TAG = "com.gardelia.video.castitall." + "v2";

	private WebView webView = null;

	private BrowserWebClient webClient;
	
	private VideoWebChromeClient chromeClient;
	
	private WebBrowser browser;

	private boolean autoPlay = false;

	private boolean paused = false;

	private String userAgentOverride = null;

	private String customTitle = null;

	private String referer = null;

	private String title = null;

	private String lastUrl = null;

	private boolean forcePlay = false;

	/**
	 * Final and kept after release; it decides the attachTab mode and whether the switcher hides
	 * the address.
	 */
	private final boolean incognito;
	
	@SuppressLint("ValidFragment")
	public WebViewController(WebBrowser browser, WebView v, boolean incognito, boolean autoPlay, String userAgent) {
		super();
		this.browser = browser;
		webView = v;
		this.autoPlay = autoPlay;
		userAgentOverride = userAgent;
		this.incognito = incognito;
		setup(incognito);
	}

	private void setup(boolean incognito) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && PermissionUtils.isDebugBuild()) {
			// This switch is static in WebView, so it affects every WebView in the process, not
			// just this one.
			WebView.setWebContentsDebuggingEnabled(true);
		}
		// The settings are configured before the clients are installed, because BrowserWebClient
		// receives the same WebSettings object.
		WebSettings webSettings = configureSettings(webView, browser);

		chromeClient = new VideoWebChromeClient(browser, this);
		webView.setWebChromeClient(chromeClient);

		webClient = new BrowserWebClient(this, webSettings);
		webView.setWebViewClient(webClient);
		if (PermissionUtils.cookiesOffMainThread) {
			// Off the main thread, setupCookies may run after release; it checks webView for null
			// before using it.
			CastItAllApplication.cachedExecutor.execute(new Runnable() {
				@Override
				public void run() {
					setupCookies();
				}
			});
		} else {
			setupCookies();
		}
	}

	private void applyScript(String script) {
		if (webClient != null) {
			webClient.applyUserAgent(script);
		}
	}

	/**
	 * Any failure here, including on older platforms, is logged and leaves cookie settings partly
	 * applied.
	 */
	private void setupCookies() {
		try {
			CookieManager c = CookieManager.getInstance();
			CookieManager.setAcceptFileSchemeCookies(true);
			if (PermissionUtils.isLollipopOrLater) {
				if (webView != null) {
					CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
				}
			}
			c.setAcceptCookie(true);
			c.removeExpiredCookie();
		} catch (Throwable e) {
			Log.w(TAG, "error setting cookie stuff.", e);
		}
	}
	
	/**
	 * If getSettings returns null, only a report is logged, the download listener is still
	 * installed, and null is returned to the caller.
	 */
	public WebSettings configureSettings(WebView view, WebBrowser b) {
		WebSettings webSettings = view.getSettings();
		if (webSettings == null) {
			AppSupport.logException(new NullPointerException("Web settings is null"));
		} else {
			webSettings.setJavaScriptEnabled(true);
			webSettings.setSupportZoom(true);
			webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
			webSettings.setBuiltInZoomControls(true);
			if (AppSettings.getShowZoomControls()) {
				webSettings.setDisplayZoomControls(true);
			} else {
				webSettings.setDisplayZoomControls(false);
			}
			// The same cache directory serves as both the app cache path and the geolocation
			// database path; if it is null, each feature is enabled without a path.
			File cacheDir = b.getCacheDir();
			if (AppSettings.getAppCache()) {
				webSettings.setAppCacheEnabled(true);
				if (cacheDir != null) {
					webSettings.setAppCachePath(cacheDir.getAbsolutePath());
				} else {
					AppSupport.logException(new Exception("Cachedir is null"));
					Log.w(TAG, "Cachedir is null");
				}
			}
			webSettings.setDatabaseEnabled(true);
			webSettings.setSupportMultipleWindows(true);
			webSettings.setLoadWithOverviewMode(true);
			webSettings.setUseWideViewPort(true);
			webSettings.setDomStorageEnabled(true);
			webSettings.setAllowContentAccess(true);
			webSettings.setAllowFileAccess(true);
			webSettings.setSaveFormData(true);
			
			if (PermissionUtils.isJellyBeanMr1OrLater) {
				webSettings.setMediaPlaybackRequiresUserGesture(AppSettings.getUserGesturePlay());
			}
			if (PermissionUtils.isLollipopOrLater) {
				webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			}
			
			
			System.out.println("encoding " + webSettings.getDefaultTextEncodingName());
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				// Pages loaded from file URLs may not read other files or other origins, although
				// plain file access stays enabled above.
				webSettings.setAllowUniversalAccessFromFileURLs(false);
				webSettings.setAllowFileAccessFromFileURLs(false);
			}

			if (PermissionUtils.allowGeolocation) {
				webSettings.setGeolocationEnabled(true);
				if (cacheDir != null) {
					webSettings.setGeolocationDatabasePath(cacheDir.getAbsolutePath());
				} else {
					AppSupport.logException(new Exception("Cachedir is null"));
					Log.w(TAG, "Cachedir is null");

				}
			} else {
				webSettings.setGeolocationEnabled(false);
			}
		}
		view.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				// The page tag is read from the view at download time, so it reflects the latest
				// assignTag call.
				Object tag = view.getTag();
				VideoCache.PageTag t = null;
				if (tag == null) {
					AppSupport.logException(new Exception("WebView without tag"));
				} else {
					// A tag that is not a PageTag throws ClassCastException here.
					t = (VideoCache.PageTag) tag;
				}
				// Example: "video/mp4" is cached and played directly; "application/octet-stream"
				// or a null type goes to the background header check instead.
				if (mimetype != null && mimetype.toLowerCase().startsWith("video")) {
					String fetchTitle = fetchTitle(true);
					WebVideo webVideo = new WebVideo(MediaInfo.MediaType.getTypeFromMimeTypeOrFilename(mimetype, url), null, false, view.getUrl(), fetchTitle, "downloadclickonpage");
					webVideo.setUserAgent(userAgent);
					webVideo.setReferrer(view.getUrl());
					webVideo.setPoster(getReferer());
					webVideo.addSource(url, mimetype, contentLength);
					if (t != null) {
						VideoCache.getInstance().addVideoToTag(t, webVideo);
						
					} else {
						VideoCache.getInstance().addProxyVideo(webVideo);
					}
					PlaybackLauncher.playVideo(b, webVideo, url, AppSettings.getProxyVideosAlways(), view.getUrl(), fetchTitle);
				} else {
					// The check runs with the WebView's own user agent string and the resolved
					// tag.
					HeaderCheckTask task = new HeaderCheckTask(b, 
							view.getSettings().getUserAgentString(), t, "WebViewTabFragment.Download", fetchTitle(true), getReferer(), getCurrentUrl());
					task.checkUrl(url);
				}
			}
		});
		return webSettings;
	}

	/**
	 * Uses only cached values and never reads the WebView; a custom title wins only when asked for
	 * and non-empty.
	 */
	public String resolveTitle(boolean userCustom) {
		String toUse = title;
		if (userCustom && !TextUtils.isEmpty(customTitle)) {
			toUse = customTitle;
		}
		return toUse;
	}
	
	public void attachTo() {
		if (browser != null) {
			browser.attachTab(this, incognito);
		}
	}

	/**
	 * The custom title and referer are cleared before the browser is notified, so the browser sees
	 * the new page without the old page's overrides.
	 */
	public void onPageStarted(WebView view, String url) {
		customTitle = null;
		referer = null;
		if (browser != null) {
			browser.onPageStarted(view, url);
		}
		lastUrl = url;
		title = view.getTitle();
	}

	// Resets the chrome client and tags the web view with the page's tag
	void assignTag(VideoCache.PageTag tag, BrowserWebClient client) {
		VideoWebChromeClient client1 = chromeClient;
		if (client1 != null) {
			// Clearing the chrome client's state first keeps results from the previous page apart
			// from those of the newly tagged page.
			client1.clearState();
		}
		WebView view = getWebView();
		if (view != null) {
			view.setTag(tag);
		}
	}

	/**
	 * The favicon arrival is forwarded only as a load-started signal for the URL; the icon itself
	 * is not used.
	 */
	public void onFavicon(String url, Bitmap icon) {
		if (chromeClient != null) {
			chromeClient.onPageLoadStarted(url);
		}
	}

	public String fetchTitle(boolean preferCustom) {
		// Must run on the UI thread; the fallback through readPageTitle also refreshes the cached
		// title.
		UiUtils.checkUiThread();
		String r = null;
		if (preferCustom && !TextUtils.isEmpty(customTitle)) {
			r = customTitle;
		} else {
			r = readPageTitle();
		}
		return r;
	}

	public void setReferer(String ref) {
		this.referer = ref;
	}

	public boolean canClose() {
		// Returns false after release or when the browser does not hold this tab.
		boolean canGoBack = false;
		if (browser != null) {
			canGoBack = browser.hasTab(this);
		}
		return canGoBack;
	}

	public void release() {
		// Drops references only; the WebView is not destroyed here. Afterwards loadUrl, getters
		// and most callbacks do nothing or return null.
		webView = null;
		chromeClient = null;
		webClient = null;
		browser = null;
	}

	public void setCustomTitle(String title) {
		customTitle = title;
	}

	public void setAutoplayEnabled(boolean b) {
		if (webClient != null) {
			// Only notifies the web client; the autoPlay field is not changed.
			webClient.onTabStateChanged(b);
		}
	}

	public void attachVideoEvents() {
		if (webView != null) {
			String url = webView.getUrl();
			String msg = "Attaching to video events for " + url;
			// The client's scripts are injected first, then ibFindAllVideos is invoked through a
			// javascript: URL.
			webClient.injectScripts();
			loadUrl("javascript: ibFindAllVideos();");
		}
	}
	
	public void setLastUrl(String url) {
		lastUrl = url;
	}
	
	public void setPaused(boolean p) {
		paused = p;
	}
	
	public VideoWebChromeClient getChromeClient() {
		return chromeClient;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public void setAutoPlay(boolean autoPlay) {
		this.autoPlay = autoPlay;
	}
	
	public String getReferer() {
		return referer;
	}
	
	public void onUrlChanged(String newUrl) {
		if (webClient != null) {
			webClient.setCurrentUrl(newUrl);
		}
		if (chromeClient != null) {
			chromeClient.onVideoDetected(newUrl);
		}
	}

	public void setForcePlay(boolean b) {
		forcePlay = b;
	}
	
	public String getLastUrl() {
		return lastUrl;
	}
	
	public void setUserAgent(String userAgent) {
		userAgentOverride = userAgent;
	}

	public String getCurrentUrl() {
		// Reads the live URL from the WebView, unlike getLastUrl, which returns the URL recorded
		// at the last page start or set call.
		return webView == null ? null : webView.getUrl();
	}
	
	public String getUserAgent() {
		return userAgentOverride;
	}
	
	public String getShortTitle() {
		// Titles longer than 10 characters are cut to their first 9, so "Hello World!" becomes
		// "Hello Wor"; a title of exactly 10 is kept, and a null title becomes "No Title".
		String title = fetchTitle(false);
		if (title != null) {
			if (title != null && title.length() > 10 ) {
				title = title.substring(0,9);
			}
		} else {
			title = "No Title";
		}
		return title;
	}
	
	public String getClientInfo() {
		return webClient != null ? webClient.getDefaultUserAgent() : null;
	}
	
	public WebBrowser getBrowser() {
		return browser;
	}
	
	public BrowserWebClient getWebClient() {
		return webClient;
	}
	
	public WebView getWebView() {
		return webView;
	}
	
	protected String readPageTitle() {
		// Overwrites the cached title, with null once the view is released.
		title = webView == null ? null : webView.getTitle();
		return title;
	}
	
	public boolean isPaused() {
		return paused;
	}
	
	public boolean isIncognito() {
		return incognito;
	}

	@Override
	public String getTitle() {
		return fetchTitle(true);
	}

	/** An incognito tab shows its title without its address. */
	@Override
	public boolean hidesAddress() {
		return incognito;
	}

	@Override
	public String getDisplayName() {
		return getShortTitle();
	}

	@Override
	public String getUrl() {
		return getCurrentUrl();
	}

	@Override
	public Bitmap getFavicon() {
		return webView == null ? null : webView.getFavicon();
	}

	@Override
	public int getIconResId() {
		return R.drawable.ic_language_white_24dp;
	}
	
	public boolean isAutoPlay() {
		return autoPlay;
	}

	public boolean isForcePlay() {
		return forcePlay;
	}
	
	protected void loadUrl(final String url) {
		// Posted to the UI thread; webView is checked when the task runs, so a release in between
		// turns it into a no-op.
		UiUtils.runOnUiThreadSafely(new Runnable() {
			@Override
			public void run() {
				try {
					if (webView != null) {
						webView.loadUrl(url);
					}
				} catch (Throwable e) {
					AppSupport.logException(e);
					Log.w(TAG, "error loading url " + url, e);
				}
			}
		});
	}

	protected void applyPlaybackPolicy() {
		// Mode 2 does nothing, 1 skips ads, and 3 pauses only when no media is playing. Any other
		// value, including -1 when there is no browser, pauses all videos.
		int videoAdMode = browser == null ? -1 : browser.getVideoAdMode(); 
		if (videoAdMode == 2) {
			//do nothing
		} else if (videoAdMode == 1) {
			loadUrl("javascript:ibSkipAds();");
		} else if (videoAdMode == 3) {
			Observable.create(new ObservableOnSubscribe<Boolean>() {
				@Override
				public void subscribe(ObservableEmitter<Boolean> e) {
					// Runs on the IO scheduler; browser is read again here and counts as not
					// playing if it was released in the meantime.
					boolean playing = browser == null ? false : browser.isMediaPlaying();
					e.onNext(playing);
				}
			}).subscribeOn(IoScheduler.instance()).observeOn(MainThreadScheduler.instance()).subscribe(new DisposableObserver<Boolean>() {
				@Override
				public void onNext(Boolean playingMedia) {
					if (!playingMedia) {
						loadUrl("javascript:ibPauseAllVideos();");
					}
				}

				@Override
				public void onComplete() {
					
				}

				@Override
				public void onError(Throwable e) {
					AppSupport.logException(new Exception("pauseplaying", e));
				}
			});
			
		} else {
			loadUrl("javascript:ibPauseAllVideos();");
		}
	}

	public void refreshScripts() {
		// Looks up the user agent for this web view and passes it to the web client's
		// applyUserAgent; does nothing once the client is released.
		applyScript(UserAgentManager.getUserAgentForUrl(webView, null));
	}
}
