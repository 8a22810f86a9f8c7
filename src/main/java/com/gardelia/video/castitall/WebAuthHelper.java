/*
 * Static helpers for outgoing web requests: reading and writing WebView cookies, adding
 * browser-like headers to OkHttp builders, and keeping per-URL basic credentials. Credentials live
 * in one process-wide map keyed by the lowercased URL. When PermissionUtils.cookiesOffMainThread
 * is set, cookie writes are queued on a shared background executor, and reads can be skipped.
 */
package com.gardelia.video.castitall;

import android.text.TextUtils;
import android.util.AndroidRuntimeException;
import android.util.Log;
import android.webkit.CookieManager;

import com.garvelin.android.utils.AppSupport;
import com.garvelin.android.utils.PermissionUtils;

import java.util.HashMap;

import okhttp3.Request;

import org.apache.http.HttpRequest;
import org.apache.http.auth.UsernamePasswordCredentials;

import unnamed.BackgroundExecutor;

public class WebAuthHelper {
	private static final String TAG = "com.gardelia.video.castitall." + "w1";

	/**
	 * Keys are lowercased on both put and get, so lookups ignore URL case; a null URL throws in
	 * either method.
	 */
	private static HashMap<String, UsernamePasswordCredentials> credentials = new HashMap<String, UsernamePasswordCredentials>();
	
	private static final BackgroundExecutor scheduler;

	static {
		scheduler = new BackgroundExecutor();
	}

	/**
	 * With ignoreIfAsync true and cookies handled off the main thread, this returns null without
	 * reading. CookieManager errors are logged and also yield null.
	 */
	public static String getCookie2(String url, boolean ignoreIfAsync) {
		String cookie = null;
		if (!ignoreIfAsync || !PermissionUtils.cookiesOffMainThread) {
			try {
				cookie = CookieManager.getInstance().getCookie(url);
			} catch (AndroidRuntimeException ex) {
				AppSupport.logException(ex);
				Log.w(TAG, ex);
			} catch (IllegalArgumentException ex) {
				AppSupport.logException(ex);
				Log.w(TAG, ex);
			}
		}
		return cookie;
	}
	
	/**
	 * OkHttp rejects invalid header names or values with IllegalArgumentException; the builder is
	 * then returned without that header.
	 */
	public static Request.Builder addHeader(Request.Builder builder, String key, String value) {
		try {
			return builder.header(key, value);
		} catch (IllegalArgumentException ex) {
			Log.w(TAG, ex);
		}
		return builder;
	}

	public static UsernamePasswordCredentials getCredentials(String url) {
		return credentials.get(url.toLowerCase());
	}
	
	public static BackgroundExecutor getScheduler() {
		return scheduler;
	}
	
	/**
	 * In the background case the cookie may be written after this method returns, so an immediate
	 * read may not see it.
	 */
	public static void setCookie2(final String url, final String cookie) {
		if (PermissionUtils.cookiesOffMainThread) {
			scheduler.execute(new Runnable() {
				@Override
				public void run() {
					CookieManager.getInstance().setCookie(url, cookie);
				}
			});
		} else {
			CookieManager.getInstance().setCookie(url, cookie);
		}
	}
	
	/**
	 * A second call for the same URL, in any case, replaces the earlier credentials.
	 */
	public static void putCredentials(String url, String u, String p) {
		credentials.put(url.toLowerCase(), new UsernamePasswordCredentials(u, p));
	}
	
	/**
	 * User-Agent is set directly rather than through addHeader, so an invalid value throws here
	 * instead of being skipped.
	 */
	public static void addBrowserHeaders(Request.Builder b, String userAgent, String referer) {
		if (userAgent != null) {
			b.header("User-Agent", userAgent);
		}
		addHeader(b, "Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8");
		if (referer != null) {
			addHeader(b, "Referer", referer);
		}
		addHeader(b, "Accept-Language", "en-US,en;q=0.8,es;q=0.6");
		addHeader(b, "Connection", "keep-alive");
	}
	
	/**
	 * Reads the cookie synchronously, whatever the off-main-thread flag says; an empty or null
	 * cookie adds no header.
	 */
	public static void applyCookie(HttpRequest request, String url) {
		String cookie2 = CookieManager.getInstance().getCookie(url);
		Log.w(TAG, "Setting cookie for " + url);
		if (!TextUtils.isEmpty(cookie2)) {
			request.setHeader("Cookie", cookie2);
		}
	}
}
