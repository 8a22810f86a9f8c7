/*
 * Resolves a video id to an ordered map from stream URL to mime type, with mp4 links first.
 * getVideoLinks tries a per-id cache first, then the info endpoint parsed by getVideoStreams, then
 * YoutubeServiceClient. Results from the first two sources are only used once verifyLinks gets a
 * successful HEAD on one of their links. fetchVideoInfo builds the info request using a locale
 * captured once in static fields. getVideoStreams prefers the JSON player response and uses the
 * older stream map only when that yields nothing. Whichever map is chosen goes through
 * sortLinksByMime, and the path taken is logged as an event.
 */
package com.garvelin.android.utils;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class YoutubeVideoExtractor {
	
	/**
	 * Keeps only the URL and mime type; the other constructor arguments are accepted and dropped.
	 */
	public static class VideoStream {
		
		private String mimeType;
		private String url;

		public VideoStream(int format, String url, String mimeType,
				String title, long contentLength, String thumbnail,
				boolean isHLS, boolean isLive, int width, int height) {
			super();
			this.mimeType = mimeType;
			this.url = url;
		}

		public String getMimeType() {
			return mimeType;
		}
		
		public String getUrl() {
			return url;
		}
		
	}

	/**
	 * Filled from the default locale on the first fetchVideoInfo call and reused for every later
	 * request.
	 */
	private static String lastCountry = null;
	private static String lastLanguage = null;
	public static final ArrayList<String> preferredParams = new ArrayList<>();
	private static final String TAG = YoutubeVideoExtractor.class.getName();

	static {
		new AbstractMarker() {};
		preferredParams.add("stereo3d");
		preferredParams.add("type");
		preferredParams.add("fallback_host");
		preferredParams.add("quality");
	}

	private static String extractMimeType(Uri currentUri) {
		// Checks the ipbits parameter first, then mime, then defaults to "video/mp4". For ipbits
		// "x,type=video/webm;codecs", the text from after ",type=" up to the next ";" gives
		// "video/webm".
		String mimes = currentUri.getQueryParameter("ipbits");

		if (mimes != null && mimes.indexOf(",type=") != -1) {
			int start = mimes.indexOf(",type=") + 6;
			int end = mimes.indexOf(";", start);
			return mimes.substring(start, end != -1 ? end : mimes.length());
		}

		mimes = currentUri.getQueryParameter("mime");

		return mimes != null ? mimes : "video/mp4";
	}

	private static String parseMimeType(JSONObject streamFormat) {
		// optString gives "" for a missing key. "video/mp4; codecs=x" is cut at the semicolon to
		// "video/mp4".
		String type = streamFormat.optString("mimeType");
		int semi = type != null ? type.indexOf(";") : -1;
		return semi != -1 ? type.substring(0, semi) : type;
	}

	private static HttpURLConnection openConnection(String strUrl,
			String userAgent) throws IOException {
		URL url = new URL(strUrl);
		HttpURLConnection urlConnection;
		// Premium hosts bypass the system proxy.
		if (AppSupport.getHost().isPremium()) {
			urlConnection = (HttpURLConnection) url
					.openConnection(Proxy.NO_PROXY);
		} else {
			urlConnection = (HttpURLConnection) url.openConnection();
		}
		urlConnection.setRequestProperty("User-Agent", userAgent);

		return urlConnection;
	}

	public static LinkedHashMap<String, String> sortLinksByMime(
			Map<String, String> videoLinks) {

		// Sorting the mime types so that mp4 links come first.
		final List<String> links = new ArrayList<String>(videoLinks.keySet());
		List<String> types = new ArrayList<>(videoLinks.values());
		// mp4 types sort before all others; within each group, types are in string order.
		Collections.sort(types, new Comparator<String>() {

			@Override
			public int compare(String lhs, String rhs) {
				if (lhs.equals(rhs)) {
					return 0;
				} else if (lhs.endsWith("mp4") && rhs.endsWith("mp4")) {
					return lhs.compareTo(rhs);
				} else if (lhs.endsWith("mp4")) {
					return Integer.MIN_VALUE;
				} else if (rhs.endsWith("mp4")) {
					return Integer.MAX_VALUE;
				} else {
					return lhs.compareTo(rhs);
				}
			}
		});
		LinkedHashMap<String, String> sortedmap = new LinkedHashMap<String, String>();
		// For each sorted type, takes the first unclaimed link carrying that type and removes it
		// from the list, so equal types map to distinct links. For example, {a:"video/webm",
		// b:"video/mp4"} gives b, then a.
		for (String type : types) {
			for (Iterator<String> iterator = links.iterator(); iterator
					.hasNext();) {
				String link = (String) iterator.next();
				String str = videoLinks.get(link);
				if (str.equals(type)) {
					iterator.remove();
					sortedmap.put(link, type);
					break;
				}
			}

		}
		return sortedmap;
	}

	public static List<VideoStream> getVideoStreams(
			String videoId, Map<String,String> additionalHeaders, String userAgent) {
		InputStream responseInputStream = fetchVideoInfo(videoId, additionalHeaders, userAgent);
		// Null signals a failed fetch, which is distinct from an empty list.
		if (responseInputStream == null) {
			return null;
		}
		List<VideoStream> streams = null;
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					responseInputStream, "UTF-8"));
			streams = new ArrayList<VideoStream>();
			StringBuilder youtubeInfo = new StringBuilder();
			String line;
			// Lines are joined without separators into one form-encoded body.
			while ((line = reader.readLine()) != null) {
				youtubeInfo.append(line);
			}
			if (debugEnabled) {
				String dMsg = "Got response " + youtubeInfo;
			}
			String playerResponse = null;
			String streamMap = null;
			// The body is split into key=value pairs. The stream map is URL-decoded here, while
			// player_response is decoded further down.
			String params[] = youtubeInfo.toString().split("&");
			for (String param : params) {
				int indexOfEquals = param.indexOf('=');
				if (indexOfEquals == -1) {
					continue;
				}
				String key = param.substring(0, indexOfEquals);
				String val = param.substring(indexOfEquals + 1);
				if ("player_response".equals(key)) {
					playerResponse = val;
				} else if ("url_encoded_fmt_stream_map".equals(key)) {
					if (val != null) {
						val = URLDecoder.decode(val);
					}
					streamMap = val;
				} else if ("adaptive_fmts".equals(key)) {
					if (val != null) {
						val = URLDecoder.decode(val);
					}
				}
			}
			
			String title = null;
			String thumbnail = null;
			boolean isLive = false;
			if (playerResponse != null) {
				String decodedPLayerResponse = URLDecoder.decode(playerResponse);
				if (debugEnabled) {
					String dMsg = "Player response " + decodedPLayerResponse;
				}
				JSONObject playerResponseObject = new JSONObject(decodedPLayerResponse);
				if (debugEnabled) {
					String dMsg = "Player response "
							+ playerResponseObject.toString(3);
				}
				// Picks the thumbnail with the largest width×height, so 480×360 wins over 120×90.
				int maxDim = 0;
				if (playerResponseObject.has("videoDetails")) {
					JSONObject videoDetails = playerResponseObject.getJSONObject("videoDetails");
					isLive = videoDetails.optBoolean("isLiveContent", false);
					title = videoDetails.optString("title");
					if (videoDetails.has("thumbnail")) {
						JSONObject jsonThumbnail = videoDetails
								.getJSONObject("thumbnail");
						JSONArray thumbnails = jsonThumbnail
								.optJSONArray("thumbnails");
						if (thumbnails != null) {
							for (int i = 0; i < thumbnails.length(); i++) {
								JSONObject t = thumbnails.getJSONObject(i);
								int cur = t.optInt("width", -1)
										* t.optInt("height", -1);
								if (maxDim < cur) {
									thumbnail = t.optString("url");
									maxDim = cur;
								}
							}
						}
					}
				}
				if (playerResponseObject.has("streamingData")) {
					JSONObject streamingData = playerResponseObject
							.getJSONObject("streamingData");
					if (streamingData.has("formats")) {
						JSONArray formats = streamingData
								.getJSONArray("formats");
						for (int i = 0; i < formats.length(); i++) {
							JSONObject streamFormat = formats.getJSONObject(i);
							// Formats lacking a url or an itag are skipped.
							if (!streamFormat.has("url")
									|| !streamFormat.has("itag")) {
								continue;
							}

							String format_url = streamFormat.getString("url");
							int format_itag = streamFormat.getInt("itag");
							// contentLength is -1 when absent; width and height default to 0.
							streams.add(new VideoStream(format_itag,
									format_url, parseMimeType(streamFormat),
									title, streamFormat.optLong(
											"contentLength", -1), thumbnail,
									false, isLive, streamFormat.optInt("width"),
									streamFormat.optInt("height")));
						}
					}
					String hlsManifestUrl = streamingData
							.optString("hlsManifestUrl");
					// A non-empty HLS manifest is added as one more stream of type
					// application/x-mpegurl.
					if (!TextUtils.isEmpty(hlsManifestUrl)) {
						streams.add(new VideoStream(-1, hlsManifestUrl,
								"application/x-mpegurl", title, -1, thumbnail,
								true, isLive, -1, -1));
					}
				}
			}

			// The older stream map is used only when the JSON path added nothing. Only its "url"
			// entries are kept, each URL-decoded once more.
			if (streams.isEmpty() && !TextUtils.isEmpty(streamMap)) {
				String[] splitStreams = streamMap.split("&");
				for (String param : splitStreams) {
					int indexOfEquals = param.indexOf('=');
					if (indexOfEquals == -1) {
						continue;
					}
					String key = param.substring(0, indexOfEquals);
					String val = param.substring(indexOfEquals + 1);
					if ("url".equals(key)) {
						String url = URLDecoder.decode(val);
						String mimeType = extractMimeType(Uri.parse(url));
						streams.add(new VideoStream(-1, url, mimeType, title,
								-1, thumbnail, false, isLive, -1, -1));
					}
				}
			}
		} catch (Exception e) {
			AppSupport.logException(e);
			Log.w(TAG, "Error processing videos ", e);
			return null;
		} finally {
			// The response stream is closed on every exit path.
			try {
				responseInputStream.close();
			} catch (IOException e) {
				Log.w(TAG, e);
			}
		}
		return streams;
	}

	public static Map<String, String> getVideoLinks(
			String aId, Map<String,String> additionalHeaders, String userAgent, boolean isOnLAN) {
		final String id = aId;
		String apiUse = "none";
		try {
	
			Map<String,String> spLinks = new HashMap<String, String>();
			
			// A cached entry is still checked by verifyLinks, because being unexpired does not
			// prove its links respond.
			YoutubeServiceClient.CacheEntry cacheEntry = infoCache.get(id);
			if (cacheEntry != null) {
				if (cacheEntry.urls != null && !cacheEntry.urls.isEmpty()
						&& !cacheEntry.isExpired()) {
					spLinks = cacheEntry.urls;
				} else {
					infoCache.remove(id);
				}
			}
			boolean succeeded = false;
			if (spLinks != null && !spLinks.isEmpty()) {
				succeeded = verifyLinks(additionalHeaders, userAgent, isOnLAN,
						spLinks, false, id);
			}
			
			if (succeeded) {
				String message = "Returning from cache for " + id;
				apiUse = "getInfoCache";
			} else {
				try {
					// A fresh map ensures links from a failed cache entry are not mixed in.
					spLinks = new HashMap<String, String>();
					List<VideoStream> videoLinks = getVideoStreams(id, additionalHeaders, userAgent);
					if (videoLinks != null) {
						for (VideoStream vs : videoLinks) {
							spLinks.put(vs.getUrl(), vs.getMimeType());
						}
					} else {
						Log.w(TAG, "List null for " + id);
					}
				} catch (RuntimeException e) {
					Log.w(TAG, e);
				}
	
				succeeded = verifyLinks(additionalHeaders, userAgent, isOnLAN, spLinks,
						true, id);
				if (succeeded) {
					String message = "Returning from info for " + id;
					apiUse = "getInfo";
					// Only verified results from the info path are cached.
					infoCache.put(id, new YoutubeServiceClient.CacheEntry(id, spLinks, System.currentTimeMillis()));
				} else {
					String message = "Info failed for " + id;
					AppSupport.logException(new Exception(
							"Failed on youtube for " + id));
					try {
						// Results from the service are not verified. If the service returns
						// nothing, the unverified info links are what get returned.
						Map<String,String> links = YoutubeServiceClient
								.getVideoLinksFromService(id, additionalHeaders, userAgent, isOnLAN);
						if (links != null && !links.isEmpty()) {
							// Reads the status set by the service call just made.
							if (YoutubeServiceClient.serviceStatus == null) {
								apiUse = "serviceNull";
							} else {
								apiUse = YoutubeServiceClient.serviceStatus;
							}
							String serviceMessage = "returning from service for " + id;
							spLinks = links;
						}
					} catch (Throwable e) {
						Log.w(TAG, "Error getting youtube addresses for " + id, e);
						AppSupport.logException(e);
					}
				}
			}
			// Sorted whatever the outcome, so the result may be empty but is not null.
			return sortLinksByMime(spLinks);
		} finally {
			// Logged in finally so every exit, including an exception, records the path taken.
			AppSupport.logEvent("yt_serv", apiUse, null);
		}
		
	}

	private static boolean verifyLinks(Map<String,String> additionalHeaders, String userAgent,
			boolean isOnLAN, Map<String, String> spLinks, boolean reportIt,
			String id) {
		boolean succeeded = false;
		// Only the first key in the map's iteration order is checked with HEAD, and for a HashMap
		// that order is not defined.
		if (!spLinks.isEmpty()) {
			Iterator<String> iterator = spLinks.keySet().iterator();
			String mostPopular = iterator.next();
			OkHttpClient.Builder builder = new OkHttpClient.Builder();
			if (isOnLAN) {
				builder.proxy(Proxy.NO_PROXY);
			}
			// 60-second connect and read timeouts; HTTP and HTTPS redirects are followed.
			builder.connectTimeout(60, TimeUnit.SECONDS).readTimeout(60,
					TimeUnit.SECONDS);
			builder.followRedirects(true);
			builder.followSslRedirects(true);
			OkHttpClient client = builder.build();
			Request.Builder request = new Request.Builder().head()
					.url(mostPopular);
			if (!TextUtils.isEmpty(userAgent)) {
				request.header("User-Agent", userAgent);
			}
			for (String header : additionalHeaders.keySet()) {
				request.addHeader(header, additionalHeaders.get(header));
			}
			Call headCall = client.newCall(request.build());
			try {
				Response response = headCall.execute();
				// Success means a 2xx code after redirects.
				succeeded = response.isSuccessful();
				if (!succeeded) {
					AppSupport.logException(new Exception("Failed on youtube "
							+ id + " with code " + response.code()));
				}

			} catch (IOException e) {
				Log.w(TAG, e);
				if (reportIt) {
					AppSupport
							.logException(new Exception(
									"Unable to get youtube video with getinfo for id "
											+ id, e));
				}
			}

		}
		return succeeded;
	}

	private static Locale locale = null;

	/**
	 * Plain HashMap shared by every caller of getVideoLinks.
	 */
	private static Map<String, YoutubeServiceClient.CacheEntry> infoCache = new HashMap<String, YoutubeServiceClient.CacheEntry>();
	/**
	 * Read once when the class is initialised.
	 */
	private static final boolean debugEnabled = PermissionUtils.isDebugMode();
	
	public static InputStream fetchVideoInfo(String videoId,
			Map<String,String> additionalHeaders, String userAgent) {
		try {
			// Captured only once, so later changes to the default locale are not picked up.
			if (locale == null) {
				locale = Locale.getDefault();
				if (locale != null) {
					lastCountry = locale.getCountry();
					lastLanguage = locale.getISO3Language();
				}
			}
			String baseYoutubeUrl = StringUtils.base64Decode("aHR0cHM6Ly93d3cueW91dHViZS5jb20vZ2V0X3ZpZGVvX2luZm8/dmlkZW9faWQ9Cg==");
			// trim removes whitespace around the decoded prefix before the id is appended.
			String strUrl = baseYoutubeUrl.trim() + videoId;
			strUrl += "&asv=3" + "&el=detailpage";
			if (lastCountry != null) {
				strUrl += "&gl=" + lastCountry;
			}
			if (lastLanguage != null) {
				strUrl += "&hl=" + lastLanguage;
			}
			HttpURLConnection urlConnection = openConnection(strUrl, userAgent);
			urlConnection.setRequestMethod("GET");
			// Null headers are allowed here, unlike in verifyLinks.
			if (additionalHeaders != null) {
				for (String key : additionalHeaders.keySet()){
					urlConnection.setRequestProperty(key, additionalHeaders.get(key));
				}
			}
			// The caller owns the returned stream and must close it.
			return urlConnection.getInputStream();
		} catch (Exception e) {
			AppSupport.logException(e);
			Log.w(TAG, e);
		}
		return null;
	}

	/**
	 * Empty type; the static initialiser creates one anonymous instance of it.
	 */
	public abstract static class AbstractMarker {

	}
}
