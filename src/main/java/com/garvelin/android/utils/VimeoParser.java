/*
 * Fetches Vimeo player configuration JSON over OkHttp and turns its progressive file list into
 * VimeoVideo entries, caching each list per id for 15 minutes in a static concurrent map.
 * getVimeoVideos builds the config URL from an id, while getVimeoVideosForUrl takes a full URL and
 * derives the cache key from its path through getFileNameFromUrl. Both go through
 * fetchVimeoVideos, which returns a fresh non-empty cached list or requests, parses and caches a
 * new one; on network or parse errors it logs and returns null.
 */
package com.garvelin.android.utils;

import android.graphics.Point;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VimeoParser {

    /**
     * Keys are video ids or names derived from URLs; lists are stored only after a successful
     * parse.
     */
    private static Map<String, CacheEntry> videoCache = new ConcurrentHashMap<>();
    private static final String LOG_TAG = "m0";

    /**
     * Determine the name of the video file given a vimeo url
     * @param file the vimeo url
     * @return String the file name
     * @throws MalformedURLException if the url can't be parsed
     */
    public static String getFileNameFromUrl(String file) throws MalformedURLException {
        // Throws MalformedURLException for a string with no known protocol.
        URL url = new URL(file);
        String path = url.getPath();
        String query = url.getQuery();
        // Last path segment by default, e.g. "/media/clip.mp4" gives "clip.mp4".
        String videoName = new File(path).getName();
        //Special case urls whose path is /video/<id>
        if (path.startsWith("/video/")) {
            // The leading slash gives an empty first element: "/video/12345/config" splits into
            // "", "video", "12345", "config", so index 2 is "12345" rather than the default
            // "config".
            String[] split = path.split("/");
            if (split.length > 2) {
                videoName = split[2];
            }
        }
        return videoName;
    }

    /**
     * One playable file; size is null when width or height could not be read, mime null when
     * absent, and privacyDisabled is the same for every entry of one response.
     */
    public static class VimeoVideo {
        public String url;
        public Point size;
        public String mime;
        public boolean privacyDisabled;

        public VimeoVideo(String url, Point size, String mime, boolean privacyDisabled) {
            this.url = url;
            this.size = size;
            this.mime = mime;
            this.privacyDisabled = privacyDisabled;
        }
    }

    private static class CacheEntry {
        List<VimeoVideo> videos = null;
        long fetchTime = -1;

        public CacheEntry(String id, List<VimeoVideo> fetched, long time) {
            this.videos = fetched;
            this.fetchTime = time;
        }

        /**
         * 15 minutes is 900000 ms: an entry fetched at time t expires once the clock passes t +
         * 900000.
         */
        public boolean isExpired() {
            return fetchTime + 15*60*1000 < System.currentTimeMillis();
        }
    }

    /**
     * Get a list of videos for the video id and user agent and referer.
     * @param videoId video id to process
     * @param cookie cookie header to send, if any
     * @param isComingFromExternal if true the request bypasses any proxy
     * @param userAgent user agent header to send, if any
     * @param referer referer header to send, if any
     * @return list of videos or null if there was an error fetching them
     */
    public static List<VimeoVideo> getVimeoVideos(String
                                                          videoId,
                                                  String cookie, boolean isComingFromExternal,
                                                  String userAgent, String referer) {
        // videoId itself becomes the cache key.
        return fetchVimeoVideos("http://player.vimeo.com/video/" + videoId + "/config", videoId,
                cookie, isComingFromExternal, userAgent, referer);
    }

    private static List<VimeoVideo> fetchVimeoVideos(String url, String calcId, String cookie, boolean isComingFromExternal, String userAgent, String referer) {
        CacheEntry entry = videoCache.get(calcId);
        if(entry != null){
            List<VimeoVideo> videos = entry.videos;
            // Empty, missing or expired lists are removed and fetched again, so an empty result is
            // never served from the cache.
            if(videos == null || videos.isEmpty() || entry.isExpired()){
                videoCache.remove(calcId);
            } else{
                return entry.videos;
            }
        }

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // A new client is built per call; the shared settings go in first so the NO_PROXY override
        // below replaces any proxy they set.
        HttpClientUtils.configureClient(builder);

        if (isComingFromExternal) {
            builder.proxy(Proxy.NO_PROXY);
        }

        OkHttpClient okHttpClient = builder.build();

        Request.Builder requestBuilder = new Request.Builder()
                .get()
                .url(url);
        // Each header is sent only when its value is non-empty.
        if(!TextUtils.isEmpty(userAgent)) {
            requestBuilder.header("User-Agent", userAgent);
        }

        if(!TextUtils.isEmpty(referer)) {
            requestBuilder.header("Referer", referer);
        }
        if(!TextUtils.isEmpty(cookie)) {
            requestBuilder.header("Cookie", cookie);
        }

        Call call = okHttpClient.newCall(requestBuilder.build());
        try {
            // The body is read as text whatever the HTTP status; a body that is not JSON ends in
            // JSONException and null.
            Response response = call.execute();
            String json = response.body().string();
            JSONObject jsonObject = new JSONObject(json);
            JSONObject video = jsonObject.optJSONObject("video");
            String privacy = null;
            if(video != null) {
                // Only a privacy value of exactly "disable" sets the flag on every returned video.
                privacy = video.optString("privacy");
            }
            boolean disableRefererProtection = false;
            if(!TextUtils.isEmpty(privacy)) {
                disableRefererProtection = "disable".equals(privacy);
            }
            // The list is read from request.files.progressive; if any level is missing, the whole
            // JSON is reported and null is returned.
            if (jsonObject.has("request")) {
                JSONObject request = jsonObject.getJSONObject("request");
                if (request.has("files")) {
                    JSONObject files = request.getJSONObject("files");
                    if (files.has("progressive")) {
                        JSONArray progressive = files.getJSONArray("progressive");
                        List<VimeoVideo> videos = new ArrayList<>(progressive.length());
                        for (int i = 0; i < progressive.length(); i++) {
                            JSONObject jsonObject1 = progressive.getJSONObject(i);
                            Point size = null;
                            // A missing or non-numeric width or height is reported, but the entry
                            // is still kept with a null size.
                            try {
                                int width = jsonObject1.getInt("width");
                                int height = jsonObject1.getInt("height");
                                size = new Point(width, height);
                            } catch (JSONException e) {
                                Log.w(LOG_TAG, "Unable to parse json width or height " + jsonObject1.toString());
                                AppSupport.logException(new Exception("Unable to parse json width or height " + calcId + " : " + jsonObject1.toString()));
                            }

                            String mime = null;
                            if (jsonObject1.has("mime")) {
                                mime = jsonObject1.getString("mime");
                            }
                            // Entries without a url are reported and left out of the list.
                            if(jsonObject1.has("url")) {
                                videos.add(new VimeoVideo(jsonObject1.getString("url"), size, mime, disableRefererProtection));
                            } else {
                                AppSupport.logException(new Exception("Video missing url for id " + calcId + " : " + jsonObject1.toString()));
                            }
                        }
                        // Cached even when every entry was left out; an empty list is then dropped
                        // on the next lookup.
                        videoCache.put(calcId, new CacheEntry(calcId, videos, System.currentTimeMillis()));
                        return videos;
                    }
                }
            }
            AppSupport.logException(new Exception("Json didn't work for " + calcId + " json: " + json));
            return null;
        } catch (IOException e) {
            Log.w(LOG_TAG, "Error getting vimeo video ", e);
            return null;
        } catch (JSONException e) {
            Log.w(LOG_TAG, "Error getting vimeo video ", e);
            AppSupport.logException(new Exception("Unable to parse json for " + calcId, e));
            return null;
        }
    }

    public static List<VimeoVideo> getVimeoVideosForUrl(String url, String cookie,
                                                        boolean isComingFromExternal,
                                                        String userAgent, String referer) throws MalformedURLException {
        // Cache key comes from the URL path, so "/video/12345/config" and "/video/12345" both map
        // to "12345" and share one entry.
        String fetchedId = getFileNameFromUrl(url);
        String calcId = fetchedId;
        return fetchVimeoVideos(url, calcId, cookie, isComingFromExternal, userAgent, referer);
    }

}
