/*
 * Checks one URL for a playable video off the main thread and publishes any hit on the main
 * thread. A task is built with the browser, page tag, page URL, referer, origin, cookies and
 * request headers. checkUrl runs known-site handling through the chrome client, if it is still
 * reachable, and then WebBrowser.detectVideoUrl on a background executor. A found video is added
 * to the page tag's cache entry, or to the proxy list when there is no tag, and is then handed to
 * the browser to play or list. The browser and chrome client are held through weak references, so
 * a pending check does not keep them reachable.
 */
package com.gardelia.video.castitall;

import android.text.TextUtils;
import android.util.Log;

import com.gardelia.video.castitall.videolist.VideoCache;
import com.gardelia.video.castitall.videolist.WebVideo;
import com.garvelin.android.utils.AppSupport;
import com.garvelin.android.utils.PermissionUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableEmitter;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observer;
import unnamed.BackgroundExecutor;
import unnamed.MainThreadScheduler;

public class HeaderCheckTask {
	private static final String TAG = "com.gardelia.video.castitall." + "v1";

	/**
	 * One executor shared by every instance, so all checks run on the same background executor.
	 */
	private static final BackgroundExecutor scheduler;
	
	private WeakReference<WebBrowser> browserRef;

	private WeakReference<VideoWebChromeClient> chromeClientRef;
	
	private String cookies = null;
	
	private String origin = null;
	
	private String referer = null;
	
	private VideoCache.PageTag tabTag = null;
	
	private String pageUrl = null;
	
	private Map<String, String> headers = new HashMap<String, String>();
	
	static {
		scheduler = new BackgroundExecutor();
	}
	
	/**
	 * The delegated constructor stores the userAgent argument first, and putAll then runs, so a
	 * User-Agent entry in the caller's map replaces it. When no chrome client is given, the
	 * browser's current tab's client is used if there is one.
	 */
	public HeaderCheckTask(WebBrowser browser, VideoWebChromeClient videoWebChromeClient, Map<String, String> headers, final VideoCache.PageTag tabTag, String pageUrl, String referer, String origin, String cookies, String userAgent) {
		this(browser, userAgent, tabTag, pageUrl, referer, origin, cookies);
		this.headers.putAll(headers);
		if (videoWebChromeClient == null) {
			if (browser == null) {
				videoWebChromeClient = null;
			} else {
				videoWebChromeClient = browser.getCurrentTab() == null ? null : browser.getCurrentTab().getChromeClient();
			}
		}
		if (videoWebChromeClient != null) {
			chromeClientRef = new WeakReference<>(videoWebChromeClient);
		}
	}

	/**
	 * This constructor sets no chrome client reference, so checkUrl skips known-site handling. The
	 * User-Agent header is stored only when the argument is non-empty.
	 */
	public HeaderCheckTask(WebBrowser browser, String userAgent, final VideoCache.PageTag tabTag, String pageUrl, String referer, String origin, String cookies) {
		if (PermissionUtils.isDebugBuild()) {
			String title = ("HeaderCheckTask" + " - " + pageUrl);
		}
		browserRef = new WeakReference<>(browser);
		if (!TextUtils.isEmpty(userAgent)) {
			headers.put("User-Agent", userAgent);
		}
		this.tabTag = tabTag;
		this.pageUrl = pageUrl;
		this.referer = referer;
		this.origin = origin;
		this.cookies = cookies;
	}

	public void checkUrl(final String url) {
		// An empty or null URL is only logged; nothing is scheduled.
		if (TextUtils.isEmpty(url)) {
			Log.w(TAG, "Url is empty");
		} else {
			Observable.create(new ObservableOnSubscribe<WebVideo>() {
				@Override
				public void subscribe(ObservableEmitter<WebVideo> e) {
					// Exceptions are caught here rather than passed to the emitter, so a failed
					// detection still ends with onComplete and never reaches onError.
					try {
						if (chromeClientRef != null) {
							VideoWebChromeClient videoWebChromeClient = chromeClientRef.get();
							if (videoWebChromeClient != null) {
								WebResourceHelper.handleKnownVideoSite(url, videoWebChromeClient, referer, headers.get("User-Agent"), cookies);
							}
						}
						WebVideo detectVideoUrl = WebBrowser.detectVideoUrl(pageUrl, url, headers, referer, origin, cookies);
						if (detectVideoUrl != null) {
							e.onNext(detectVideoUrl);
						}
					} catch (Exception ex) {
						Log.w(TAG, "Error checking if video should be played.", ex);
						AppSupport.logMessage("Error checking if video should be played " + url);
						AppSupport.logException(ex);
					}
					e.onComplete();
				}
			}).subscribeOn(scheduler).observeOn(MainThreadScheduler.instance()).subscribe(new Observer<WebVideo>() {

				@Override
				public void onNext(WebVideo detectVideoUrl) {
					if (detectVideoUrl != null) {
						try {
							// Without a page tag the video goes to the proxy list instead of a
							// tab's entry.
							if (tabTag == null) {
								VideoCache.getInstance().addProxyVideo(detectVideoUrl);
							} else {
								VideoCache.getInstance().addVideoToTag(tabTag, detectVideoUrl);
							}
							// The browser may already be collected; the video stays cached even
							// when nothing plays it.
							WebBrowser b = browserRef.get();
							if (b != null) {
								b.playVideoOrShowList(detectVideoUrl);
							}
						} catch (Exception e1) {
							AppSupport.logException(e1);
							Log.w(TAG, "Error publishing result for url " + detectVideoUrl, e1);
						}
					}
				}

				@Override
				public void onSubscribe(Disposable d) {

				}

				@Override
				public void onComplete() {
					// Don't care
				}

				@Override
				public void onError(Throwable e) {
					Log.w(TAG, "Got error ", e);
					AppSupport.logException(new Exception("header", e));
				}
			});
		}
	}
}
