/*
 * Looks up playable stream links for a video id from a remote JSON service and caches them per id
 * for two hours. The static initialiser builds the request base URL, including the country of the
 * default locale, and fills a table from numeric tags to container names. getVideoLinksFromService
 * serves from the cache when it can. Otherwise it issues a GET with the caller's user agent and
 * headers and maps each returned link to a mime type. serviceStatus is a shared static recording
 * which path the latest call took, and YoutubeVideoExtractor reads it right after calling.
 */
package com.garvelin.android.utils;

import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.Proxy;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YoutubeServiceClient {
	private static final String TAG = YoutubeServiceClient.class.getSimpleName();

	/**
	 * Pairs a link map with its creation time; the name argument is not stored.
	 */
	public static class CacheEntry {
		Map<String, String> urls = null;
		long timestamp = -1;

		public CacheEntry(String name, Map<String, String> aUris, long timeStamp) {
			urls = aUris;
			timestamp = timeStamp;
		}

		public boolean isExpired() {
			// Two hours is 60*60*1000*2 = 7,200,000 ms, which fits in an int. The entry expires
			// once that much time has passed since timestamp.
			return timestamp + (60 * 60 * 1000 * 2) < System
					.currentTimeMillis();
		}
	}

	/**
	 * Keyed by video id and shared by all callers.
	 */
	private static Map<String, CacheEntry> cache = new ConcurrentHashMap<String, CacheEntry>();
	private static Map<Integer, String> itagFormats = new HashMap<Integer, String>();
	private static String baseUrl;
	static {
		try {
			Locale locale = Locale.getDefault();
			String gl = "";
			if (locale != null) {
				// The device country becomes a geo parameter; with no locale, nothing is added.
				gl = "&geo=" + locale.getCountry();
			}
			// The base is two decoded parts, then the optional geo parameter, then a trailing
			// "id=" to which the video id is appended.
			baseUrl = StringUtils.base64Decode("aHR0cDovL3l0YXBpLmdpdG5vbC5jb20vZ2V0LnBocD9hcGlrZXk9Cg==")
					+ StringUtils.base64Decode("ZTIxOW15b3V3d3czMGN6Mgo=") + gl + "&id=";
		} catch (UnsupportedEncodingException e) {
			AppSupport.logException(e);
		}

		// Container names become the mime subtype, so tag 22 maps to "MP4" and then to
		// "video/mp4".
		itagFormats.put(36, "3GP");
		itagFormats.put(13, "3GP");
		itagFormats.put(17, "3GP");

		itagFormats.put(5, "FLV");
		itagFormats.put(6, "FLV");
		itagFormats.put(34, "FLV");
		itagFormats.put(35, "FLV");

		itagFormats.put(18, "MP4");
		itagFormats.put(22, "MP4");
		itagFormats.put(37, "MP4");
		itagFormats.put(160, "MP4");
		itagFormats.put(133, "MP4");
		itagFormats.put(134, "MP4");
		itagFormats.put(135, "MP4");
		itagFormats.put(136, "MP4");
		itagFormats.put(137, "MP4");
		itagFormats.put(139, "M4A");
		itagFormats.put(140, "M4A");
		itagFormats.put(141, "M4A");
		itagFormats.put(38, "MP4");
		itagFormats.put(83, "MP4");
		itagFormats.put(82, "MP4");
		itagFormats.put(85, "MP4");
		itagFormats.put(84, "MP4");

		itagFormats.put(43, "WEBM");
		itagFormats.put(44, "WEBM");
		itagFormats.put(45, "WEBM");
		itagFormats.put(46, "WEBM");

		itagFormats.put(100, "WEBM");
		itagFormats.put(101, "WEBM");
		itagFormats.put(102, "WEBM");

		itagFormats.put(248, "WEBM");
		itagFormats.put(264, "MP4");
		itagFormats.put(271, "WEBM");
		itagFormats.put(266, "MP4");
		itagFormats.put(138, "MP4");
		itagFormats.put(313, "WEBM");
	}

	protected static String serviceStatus = null;

	public static Map<String, String> getVideoLinksFromService(String aId, Map<String,String> extraParams, String userAgent, boolean isOnLAN) {
		// Reset first so a status from an earlier call cannot survive this one.
		serviceStatus = null;
		String id = aId;

		CacheEntry cacheEntry = cache.get(id);
		if (cacheEntry != null) {
			// Only non-empty, unexpired entries are served; any other entry is removed so the id
			// is fetched again.
			if (cacheEntry.urls != null && !cacheEntry.urls.isEmpty()
					&& !cacheEntry.isExpired()) {
				serviceStatus = "serviceCache";
				return cacheEntry.urls;
			} else {
				cache.remove(id);
			}
		}
		String videoId = id;
		
		// The id length is always logged, and the id itself only when it is not 11 characters
		// long.
		AppSupport.logEvent("yt_with_service_only", "" + id.length(),
				id.length() != 11 ? id : null);

		String url = baseUrl + videoId;
		OkHttpClient.Builder builder = new OkHttpClient.Builder();
		// On a LAN the system proxy is bypassed.
		if (isOnLAN) {
			builder.proxy(Proxy.NO_PROXY);
		}
		OkHttpClient client = builder.build();
		Request.Builder request = new Request.Builder().get().url(url);
		if (!TextUtils.isEmpty(userAgent)) {
			request.header("User-Agent", userAgent);
		}
		// extraParams must be non-null. addHeader keeps any value already set, such as the
		// User-Agent.
		for (String header : extraParams.keySet()) {
			request.addHeader(header, extraParams.get(header));
		}
		Call call = client.newCall(request.build());
		try {
			Response response = call.execute();

			String result = response.body().string();
			JSONObject jsonObject = new JSONObject(result);
			// A response without "link" falls through to status "serviceFailed" and a null result.
			if (jsonObject.has("link")) {
				Map<String, String> videoUrls = new HashMap<String, String>();
				jsonObject = jsonObject.getJSONObject("link");
				JSONArray tagNames = jsonObject.names();
				if (tagNames == null) {
					throw new JSONException("No links for " + id);
				}
				for (int i = 0; i < tagNames.length(); i++) {
					String currentTag = tagNames.getString(i);
					// Each key under "link" is a tag whose value is an array holding the stream
					// URL first.
					JSONArray urlArray = jsonObject.getJSONArray(currentTag);
					String link = urlArray.getString(0);
					int tag = -1;
					try {
						// A non-numeric tag leaves tag at -1 and, below, an empty mime type.
						tag = Integer.parseInt(currentTag);
					} catch (NumberFormatException e) {
						Log.w(TAG, "Unable to convert number " + currentTag, e);
					}
					String mimeType = "";
					if (tag >= 0 && itagFormats.containsKey(tag)) {
						mimeType = "video/"
								+ itagFormats.get(tag).toLowerCase();
					}
					// A link is kept if its tag is numeric, even if the tag is missing from the
					// table (then with mime ""), or if its array has a non-empty second element.
					// So tag "22" with ["u"] gives u→"video/mp4", while tag "hd" with ["u", ""] is
					// dropped.
					if (tag >= 0
							|| (urlArray.length() > 1 && !TextUtils
									.isEmpty(urlArray.getString(1)))) {
						// Keyed by link, so the same link under two tags keeps the last tag's mime
						// type.
						videoUrls.put(link, mimeType);
					}
				}
				// Even an empty map is cached, but the check above treats an empty entry as a miss
				// on the next call.
				cache.put(id,
						new CacheEntry(id, videoUrls,
								System.currentTimeMillis()));
				serviceStatus = "serviceNoCache";
				return videoUrls;
			}
		} catch (IOException | JSONException e) {
			Log.w(TAG, "Error making call for " + id, e);
		}
		serviceStatus = "serviceFailed";
		return null;
	}

}
