/*
 * Fetches the playable stream URLs for a Dailymotion video id from the player metadata endpoint
 * and keeps the results in a process-wide cache keyed by id. fetchLinks first returns a cached
 * list that is non-empty and unexpired; otherwise it builds an OkHttp client, adds the optional
 * User-Agent, Referer and Cookie headers, runs the GET on the calling thread, and walks the
 * "qualities" object of the JSON reply to make one VideoLink per URL. Parsed results are cached
 * with the current time, while failures return null and cache nothing. All state is static behind
 * a single INSTANCE, and the cache is a ConcurrentHashMap so several threads can share it.
 */
package com.garvelin.android.utils;

import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

public final class DailymotionFetcher {
    public static final DailymotionFetcher INSTANCE;
    private static final ConcurrentHashMap<String, CacheEntry> cache;
    private static String baseUrl;
    private static final String TAG;

    /**
     * One stream URL with its MIME type, which is null when the JSON entry has none, and the
     * private flag that every link from the same reply shares.
     */
    public static final class VideoLink {
        private String url;
        private String type;
        private boolean isPrivate;

        public VideoLink(String url, String type, boolean isPrivate) {
            Intrinsics.checkNotNullParameter(url, "url");
            this.url = url;
            this.type = type;
            this.isPrivate = isPrivate;
        }

        public final String getType() {
            return type;
        }

        public final boolean isPrivate() {
            return isPrivate;
        }

        public final String getUrl() {
            return url;
        }
    }

    private DailymotionFetcher() {
    }

    static {
        // The system property "dailymotion.metadata.url" points it elsewhere (runs and tests use a server on this machine).
        baseUrl = System.getProperty("dailymotion.metadata.url", "https://www.dailymotion.com/player/metadata/video/");
        DailymotionFetcher fetcher = new DailymotionFetcher();
        INSTANCE = fetcher;
        TAG = DailymotionFetcher.class.getSimpleName();
        cache = new ConcurrentHashMap<>();
    }

    /**
     * Links for one id plus the time they were stored; the id argument is only null-checked and
     * not kept.
     */
    private static final class CacheEntry {
        private long cachedAt;
        private List<VideoLink> links;

        public CacheEntry(String id, List<VideoLink> links, long timestamp) {
            Intrinsics.checkNotNullParameter(id, "id");
            Intrinsics.checkNotNullParameter(links, "links");
            cachedAt = -1L;
            this.links = links;
            cachedAt = timestamp;
        }

        public final List<VideoLink> getLinks() {
            return links;
        }

        // Entries expire 15 minutes after they were cached
        public final boolean isExpired() {
            return cachedAt + 900000 < System.currentTimeMillis();
        }
    }

    /**
     * Blocks on the network call, so on Android it must not run on the main thread. Returns null
     * on an HTTP error, a missing body, a reply without "qualities", or an IO or JSON failure; it
     * can return an empty list.
     */
    public final List<VideoLink> fetchLinks(String id, String cookie, boolean noProxy, String userAgent, String referrer) {
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(cookie, "cookie");
        Intrinsics.checkNotNullParameter(userAgent, "userAgent");
        Intrinsics.checkNotNullParameter(referrer, "referrer");
        // Cached lists that are empty or past the expiry are removed and fetched again, so an
        // empty result never short-circuits.
        if (cache.containsKey(id)) {
            CacheEntry cacheEntry = cache.get(id);
            if (cacheEntry != null) {
                List<VideoLink> links = cacheEntry.getLinks();
                if (links != null && !links.isEmpty() && !cacheEntry.isExpired()) {
                    return links;
                }
                cache.remove(id);
            } else {
                cache.remove(id);
            }
        }
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
        // Shared client settings go first; NO_PROXY then forces a direct connection regardless of
        // proxy settings.
        HttpClientUtils.configureClient(okHttpClientBuilder);
        if (noProxy) {
            okHttpClientBuilder.proxy(Proxy.NO_PROXY);
        }
        OkHttpClient client = okHttpClientBuilder.build();
        // The id is appended to the base URL without any encoding.
        Request.Builder requestBuilder = new Request.Builder().get().url(baseUrl + id);
        // Empty values are skipped rather than sent as blank headers.
        if (!TextUtils.isEmpty(userAgent)) {
            requestBuilder.header("User-Agent", userAgent);
        }
        if (!TextUtils.isEmpty(referrer)) {
            requestBuilder.header("Referer", referrer);
        }
        if (!TextUtils.isEmpty(cookie)) {
            requestBuilder.header("Cookie", cookie);
        }
        Call call = client.newCall(requestBuilder.build());
        try {
            Response res = call.execute();
            Intrinsics.checkNotNullExpressionValue(res, "res");
            if (res.isSuccessful()) {
                ResponseBody body = res.body();
                if (body != null) {
                    // string() reads the whole body and closes it, so it can be read only once.
                    String jsonBody = body.string();
                    JSONObject json = new JSONObject(jsonBody);
                    if (json.has("qualities")) {
                        // A missing "private" field counts as public.
                        boolean isPrivate = json.optBoolean("private", false);
                        JSONObject links = json.getJSONObject("qualities");
                        Iterator<String> keys = links.keys();
                        ArrayList<VideoLink> videoLinks = new ArrayList<>();
                        Intrinsics.checkNotNullExpressionValue(keys, "keys");
                        while (keys.hasNext()) {
                            // Each key is a quality label mapping to an array of sources; a value
                            // that is not an array throws JSONException and drops the whole
                            // result.
                            JSONArray data = links.getJSONArray(keys.next());
                            // dataLength holds the last index, so the loop below visits every
                            // element.
                            int dataLength = data.length() - 1;
                            for (int i = 0; i <= dataLength; i++) {
                                JSONObject obj = data.optJSONObject(i);
                                if (obj != null) {
                                    // Entries without a non-empty url are skipped.
                                    String url = obj.optString("url", null);
                                    if (url != null && url.length() != 0) {
                                        // Example: a quality with a single HLS source keeps it; a
                                        // quality with one HLS and one MP4 source keeps only the
                                        // MP4.
                                        String type = obj.optString("type", null);
                                        // With several qualities available, HLS entries are skipped
                                        if (type != null && MediaUtils.isHlsMime(type) && data.length() > 1) {
                                            String ignored = "Ignoring " + url;
                                        } else {
                                            videoLinks.add(new VideoLink(url, type, isPrivate));
                                        }
                                    }
                                }
                            }
                        }
                        // Stored even when the list is empty; the cache check above refuses empty
                        // lists, so such an id is fetched again next time.
                        cache.put(id, new CacheEntry(id, videoLinks, System.currentTimeMillis()));
                        return videoLinks;
                    }
                    // Reached when the JSON has no "qualities" object; the raw body is reported
                    // and null returned.
                    AppSupport.logException(new Exception("Json didn't work for " + id + " json: " + jsonBody));
                }
            } else {
                // Unsuccessful responses are closed here so the connection is released.
                res.close();
                AppSupport.logException(new Exception("Unable to find details for " + id + " from " + referrer));
            }
        } catch (IOException e) {
            Log.w(TAG, "Error getting vimeo video ", e);
        } catch (JSONException e2) {
            Log.w(TAG, "Error getting vimeo video ", e2);
            AppSupport.logException(new Exception("Unable to parse json for " + id, e2));
        }
        return null;
    }
}
