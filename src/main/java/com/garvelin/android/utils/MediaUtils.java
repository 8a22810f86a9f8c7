/*
 * Classifies media by MIME type, file extension and URL, rewrites URL query parameters, and reads
 * video dimensions through MediaMetadataRetriever. The extension arrays feed isVideoFile,
 * isAudioFile and isImageFile, which fall back to the platform MimeTypeMap through
 * getMimeFromExtension; isVideoOrStream combines MIME checks with those extension checks.
 * getVideoDimensions creates a retriever, sets its data source (with a cookie header for http
 * paths), extracts width and height, and releases the retriever in a finally block. The URL
 * helpers parse with Uri and rebuild with Uri.Builder, resolving values that start with "/"
 * against the URL's own scheme and authority.
 */
package com.garvelin.android.utils;

import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.net.Uri.Builder;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Media helper class. Add any media related functions here
 */
public class MediaUtils {
    private static final String tag = MediaUtils.class.getName();
    /**
     * Lowercase extensions without a dot, matched exactly by isVideoFile after trimming and
     * lowercasing; the list also holds stream manifests ("m3u8", "mpd") and segments ("ts"), so
     * those count as video. The array elements can be reassigned, which changes every check that
     * reads them.
     */
    public static final String[] videoExtensions =
            {"mp4", "mkv", "avi", "3gp", "m4v", "webm", "flv",
                    "ogv", "ogg", "mov", "qt", "wmv", "asf", "m4p",
                    "mpeg", "mpg", "mp2", "mpv", "3g2", "m3u8", "ts", "vob",
                    "mpd"
            };
    /**
     * Checked by isAudioFile before it falls back to MimeTypeMap.
     */
    public static final String[] audioExtensions =
            {"mp3", "wav", "aac", "flac", "m4a", "oga", "wma"
            };
    /**
     * Checked by isImageFile before it falls back to MimeTypeMap.
     */
    public static final String[] imageExtensions =
            {"bmp", "jpg", "jpeg", "png", "tiff", "gif", "webp", };

    /**
     * Only static members are used, so no instances are made.
     */
    private MediaUtils() {
    }

    /**
     * Each call returns a new retriever, which the caller hands to releaseRetriever when done.
     */
    public static MediaMetadataRetriever createRetriever() {
        return new MediaMetadataRetriever();
    }

    /**
     * Returns null when mmr is null, when either key has no value, or when extraction throws; the
     * values stay raw metadata strings and are not parsed as numbers. Any Throwable is logged and
     * reported rather than rethrown.
     */
    public static MediaUtils.WidthHeight extractWidthHeight(MediaMetadataRetriever mmr) {
        MediaUtils.WidthHeight res = null;
        try {
            if (mmr != null) {
                String width = mmr.
                        extractMetadata(
                                MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                String height = mmr.
                        extractMetadata(
                                MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                if (width != null && height != null) {
                    res = new MediaUtils.WidthHeight(width, height);
                }
            }
        } catch (Throwable e) {
            Log.w(tag, "Unable to get width or height", e);
            AppSupport.logException(e);
        }
        return res;
    }

    public static String forceVttFormat(String url) {
        Uri uri = Uri.parse(url);
        Set<String> params = uri.getQueryParameterNames();
        Builder builder = new Builder();
        builder.scheme(uri.getScheme()).encodedAuthority(uri.getEncodedAuthority()).encodedPath(uri.getEncodedPath());
        Iterator iter = params.iterator();

        while (iter.hasNext()) {
            String key = (String) iter.next();
            if (!key.toLowerCase().equals("fmt")) {
                builder.appendQueryParameter(key, uri.getQueryParameter(key));
            }
        }
        builder.appendQueryParameter("fmt", "vtt");
        url = builder.build().toString();
        return url;
    }

    public static String getResolvedQueryParameter(String url, String query) {
        Uri uri = Uri.parse(url);
        String queryParam = uri.getQueryParameter(query);
        if (queryParam != null && queryParam.startsWith("/")) {
            Builder builder = new Builder();
            builder.scheme(uri.getScheme()).encodedAuthority(uri.getEncodedAuthority()).path(queryParam);
            queryParam = builder.build().toString();
        }

        return queryParam;
    }

    /**
     * Returns -1 for null, empty or non-numeric input; surrounding whitespace is trimmed first, so
     * " 1024 " gives 1024. A parse failure is logged and reported, not thrown.
     */
    public static long parseContentLength(String contentLength) {
        long res = -1;
        if (contentLength != null && !TextUtils.isEmpty(contentLength)) {
            try {
                res = Long.parseLong(contentLength.trim());
            } catch (NumberFormatException ex) {
                Log.w(tag, "Unable to parse content length", ex);
                AppSupport.logException(new Exception("Unable to parse " + contentLength, ex));
            }
        }
        return res;
    }

    /**
     * Does nothing for null; an error while releasing is logged and reported, never thrown.
     */
    public static void releaseRetriever(MediaMetadataRetriever mmr) {
        if (mmr != null) {
            try {
                mmr.release();
            } catch (Throwable e) {
                Log.w(tag, "Error releasing media retriever", e);
                AppSupport.logException(e);
            }
        }
    }

    /**
     * True only when contentType is non-null and either starts, ignoring case, with one of three
     * HLS MIME types or the URL's extension ends with "m3u8". A null contentType gives false even
     * for a .m3u8 URL, because the null check guards the whole expression.
     */
    public static boolean isHlsContent(String contentType, String url) {
        return (contentType != null && (contentType.toLowerCase().startsWith("application/x-mpegurl") || contentType.toLowerCase().startsWith("application/vnd.apple.mpegurl") || contentType.toLowerCase().startsWith("audio/x-mpegurl") || (FileUtils.getFileExtension(url) != null) && (FileUtils.getFileExtension(url).toLowerCase().endsWith("m3u8"))));
    }

    /**
     * Returns null for null input and the input unchanged unless its lowercase form contains
     * "video", "vnd", "dash" or "mpeg". Known HLS types map to "m3u8" and DASH types to "mpd".
     * Otherwise the subtype after the first slash, in its original case, is cut to four
     * characters: the first four if it starts with "dash", else the last four. "video/x-matroska"
     * gives "oska", while "video/mp4" stays "mp4".
     */
    public static String getFormatFromMime(String mimeType) {
        String format = mimeType;
        if (mimeType != null) {
            String lowerMime = mimeType.toLowerCase();
            if (lowerMime.contains("video") || lowerMime.contains("vnd") || lowerMime.contains("dash") || lowerMime.contains("mpeg")) {
                switch (lowerMime) {
                    case "application/x-mpegurl":
                    case "application/vnd.apple.mpegurl":
                    case "application/octet-stream-m3u8":
                    case "audio/x-mpegurl":
                        format = "m3u8";
                        break;
                    case "application/dash+xml":
                    case "video/vnd.mpeg.dash.mpd":
                        format = "mpd";
                        break;
                    default:
                        // keep the subtype part and shorten it to a four character format
                        int slashIndex = mimeType.indexOf("/");
                        // Nothing is stripped when no slash exists or nothing follows it.
                        if (slashIndex >= 0 && mimeType.length() > slashIndex + 1) {
                            mimeType = mimeType.substring(slashIndex + 1);
                        }

                        format = mimeType;
                        if (mimeType != null && mimeType.length() > 4) {
                            // This prefix test is case-sensitive because it runs on the original
                            // string.
                            if (mimeType.startsWith("dash")) {
                                format = mimeType.substring(0, 4);
                            } else {
                                format = mimeType.substring(mimeType.length() - 4);
                            }
                        }
                }
            }
        }

        return format;
    }

    /**
     * A null MIME type gives false whatever the URL. Otherwise this is true for any audio type,
     * any type containing "video" except ones starting with video/mp2t, HLS and DASH types, or a
     * URL extension that isVideoFile or isAudioFile accepts. So "video/mp2t" still gives true when
     * the extension found for the URL is "ts", since "ts" is in videoExtensions.
     */
    public static boolean isVideoOrStream(String mimeType, String url) {
        if (mimeType == null) {
            return false;
        }
        boolean isVideo = false;
        mimeType = mimeType.toLowerCase();
        String extension = FileUtils.getFileExtension(url);
        boolean isVideoStream = mimeType.contains("video") && !mimeType.startsWith("video/mp2t");
        if (isVideoStream || mimeType.startsWith("audio") || mimeType.contains("application/vnd.apple.mpegurl") || mimeType.contains("video/vnd.mpeg.dash.mpd") || mimeType.contains("x-mpegurl") || mimeType.contains("application/dash+xml") || mimeType.contains("application/octet-stream-m3u8") || mimeType.contains("m3u8") || isVideoFile(extension) || isAudioFile(extension)) {
            isVideo = true;
        }

        return isVideo;
    }

    /**
     * Prefix tests are case-sensitive, and everything after the slash is kept, so "video/mp4;
     * codecs=x" gives "mp4; codecs=x". "audio/x-mpegurl" takes the first branch and gives
     * "x-mpegurl", not "m3u8". Other HLS types give "m3u8"; anything else gives null.
     */
    public static String getMediaSubtype(String contentType) {
        String res = null;
        if (contentType != null) {
            if (contentType.contains("/") && (contentType.startsWith("video") || contentType.startsWith("image") || contentType.startsWith("audio"))) {
                String[] types = contentType.split("/");
                // "video/" splits to a single element because trailing empty strings are dropped,
                // so the result stays null.
                if (types.length >= 2) {
                    res = types[1];
                }
            } else if (isHlsMime(contentType)) {
                res = "m3u8";
            }
        }
        return res;
    }

    /**
     * "m3u8" in any case maps to application/x-mpegurl; every other extension is looked up in the
     * platform MimeTypeMap, which returns null for an unknown one.
     */
    public static String getMimeFromExtension(String extension) {
        if (extension != null && extension.toLowerCase().equals("m3u8")) {
            return "application/x-mpegurl";
        } else {
            return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
    }

    public static String unwrapSubtitleUrl(String url) {
        String sub = url;
        if (url.contains("&sub=http") || url.contains("?sub=http") || url.contains("&sub=http") || url.contains("?sub=http")) {
            Uri uri = Uri.parse(url);
            sub = uri.getQueryParameter("sub");
            if (TextUtils.isEmpty(sub)) {
                sub = uri.getQueryParameter("linksub");
            }

            if (!TextUtils.isEmpty(sub) && sub.startsWith("http")) {
                if (PermissionUtils.isDebug()) {
                    String message = "Replacing sub  " + url + " with " + sub;
                }
                url = sub;
            }
        }

        return url;
    }

    public static List<String> getChildFileUrls(String url) {
        Uri uri = Uri.parse(url);
        List<String> list = new ArrayList<>();

        for (int i = 1; i < 10; ++i) {
            String file = uri.getQueryParameter("c" + i + "_file");
            String fileUrl;
            if (file != null && file.startsWith("/")) {
                Builder builder = new Builder();
                builder.scheme(uri.getScheme()).encodedAuthority(uri.getEncodedAuthority()).path(file);
                fileUrl = builder.build().toString();
            } else if (file == null) {
                break;
            } else {
                fileUrl = file;
            }

            if (!TextUtils.isEmpty(fileUrl)) {
                list.add(fileUrl);
            }
        }

        return list;
    }

    /**
     * Returns null when the source cannot be opened or lacks width and height. An error while
     * setting the source is only logged, so extraction still runs and yields null; the retriever
     * is released in the finally block either way.
     */
    public static MediaUtils.WidthHeight getVideoDimensions(String videoPath) {
        MediaMetadataRetriever mmr = null;

        try {
            mmr = createRetriever();
            // Also matches https. Cookies from HttpClientUtils are sent as a Cookie header unless
            // PermissionUtils.cookiesDisabled is set.
            if (videoPath.startsWith("http")) {
                HashMap<String, String> array = new HashMap<>();
                if (!PermissionUtils.cookiesDisabled) {
                    String file = HttpClientUtils.getCookies(videoPath);
                    if (!TextUtils.isEmpty(file)) {
                        array.put("Cookie", file);
                    }
                }

                mmr.setDataSource(videoPath, array);
            } else {
                mmr.setDataSource(videoPath);
            }
        } catch (Throwable ex) {
            Log.w(tag, "Unable to get size for " + videoPath, ex);
        }

        MediaUtils.WidthHeight dimensions;
        try {
            dimensions = extractWidthHeight(mmr);
        } finally {
            releaseRetriever(mmr);
        }

        return dimensions;
    }

    public static boolean isSubtitleUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        } else {
            url = url.toLowerCase().trim();
            return url.endsWith(".srt") || url.contains(".srt&") || url.endsWith(".vtt") || url.contains(".vtt&");
        }
    }

    /**
     * Looser than isSubtitleUrl: the extension may appear anywhere, so "a.vtt?x=1" gives true.
     */
    public static boolean containsSubtitleExtension(String url) {
        boolean result = false;
        if (url != null) {
            url = url.toLowerCase();
            result = url.contains(".vtt") || url.contains(".srt");
        }
        return result;
    }

    /**
     * Expects an extension, not a path. "MP3 " matches the list after trimming and lowercasing;
     * otherwise a MimeTypeMap type starting with "audio/" decides.
     */
    public static boolean isAudioFile(String file) {
        if (file == null) {
            return false;
        } else {
            file = file.trim().toLowerCase();
            String[] audioExtensions = MediaUtils.audioExtensions;
            int count = audioExtensions.length;

            for (int i = 0; i < count; ++i) {
                String extension = audioExtensions[i];
                if (extension.equals(file)) {
                    return true;
                }
            }

            String mimeType = getMimeFromExtension(file);
            return mimeType != null && mimeType.startsWith("audio/");
        }
    }

    /**
     * Matches the two DASH types as substrings, so MIME parameters after them still match.
     */
    public static boolean isDashContent(String type) {
        if (type != null) {
            type = type.toLowerCase();
            return type.contains("application/dash+xml") || type.contains("video/vnd.mpeg.dash.mpd");
        } else {
            return false;
        }
    }

    /**
     * Same list-then-MimeTypeMap order as isAudioFile, accepting "image/" types.
     */
    public static boolean isImageFile(String file) {
        if (file == null) {
            return false;
        } else {
            file = file.trim().toLowerCase();
            String[] imageExtensions = MediaUtils.imageExtensions;
            int count = imageExtensions.length;

            for (int i = 0; i < count; ++i) {
                String extension = imageExtensions[i];
                if (extension.equals(file)) {
                    return true;
                }
            }

            String mimeType = getMimeFromExtension(file);
            return mimeType != null && mimeType.startsWith("image/");
        }
    }

    /**
     * The union of the HLS and DASH substring checks.
     */
    public static boolean isAdaptiveStreamMime(String mimeType) {
        if (mimeType == null) {
            return false;
        } else {
            mimeType = mimeType.toLowerCase();
            return mimeType.contains("application/x-mpegurl") || mimeType.contains("application/vnd.apple.mpegurl") || mimeType.contains("audio/x-mpegurl") || mimeType.contains("application/dash+xml") || mimeType.contains("video/vnd.mpeg.dash.mpd") || mimeType.contains("m3u8") || mimeType.contains("application/octet-stream-m3u8");
        }
    }

    /**
     * Uses substring tests, so a value like "text/x-m3u8-list" also counts; isHlsContent instead
     * uses prefix tests plus the URL extension.
     */
    public static boolean isHlsMime(String mimeType) {
        if (mimeType == null) {
            return false;
        } else {
            mimeType = mimeType.toLowerCase();
            return mimeType.contains("application/x-mpegurl") || mimeType.contains("application/vnd.apple.mpegurl") || mimeType.contains("audio/x-mpegurl") || mimeType.contains("m3u8") || mimeType.contains("application/octet-stream-m3u8");
        }
    }

    /**
     * "ts" matches directly; any other extension needs MimeTypeMap to return video/mp2t.
     */
    public static boolean isMpegTsFile(String file) {
        if (file == null) {
            return false;
        } else {
            file = file.trim().toLowerCase();
            if (file != null && "ts".equalsIgnoreCase(file)) {
                return true;
            }

            String mimeType = getMimeFromExtension(file);
            return mimeType != null && mimeType.equalsIgnoreCase("video/mp2t");
        }
    }

    /**
     * A raw, case-sensitive suffix test without a dot, so "M4S" gives false.
     */
    public static boolean isSegmentFile(String file) {
        return file != null && (file.endsWith("ts") || file.endsWith("m4s"));
    }

    /**
     * "text/vtt" and "application/x-subrip" both give true.
     */
    public static boolean isSubtitleMime(String mimeType) {
        if (TextUtils.isEmpty(mimeType)) {
            return false;
        } else {
            mimeType = mimeType.toLowerCase();
            return mimeType.endsWith("/srt") || mimeType.endsWith("/vtt") || mimeType.contains("subrip");
        }
    }

    /**
     * No dot is required, so a bare "srt" or a URL ending in "vtt" both match.
     */
    public static boolean isSubtitleExtension(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        } else {
            url = url.toLowerCase();
            return url.endsWith("srt") || url.endsWith("vtt");
        }
    }

    /**
     * Same list-then-MimeTypeMap order as isAudioFile; the list includes "m3u8", "mpd" and "ts".
     */
    public static boolean isVideoFile(String file) {
        if (file == null) {
            return false;
        } else {
            file = file.trim().toLowerCase();
            String[] videoExtensions = MediaUtils.videoExtensions;
            int count = videoExtensions.length;

            for (int i = 0; i < count; ++i) {
                String extension = videoExtensions[i];
                if (extension.equals(file)) {
                    return true;
                }
            }

            String mimeType = getMimeFromExtension(file);
            return mimeType != null && mimeType.startsWith("video/");
        }
    }

    /**
     * Keeps width and height as the strings the metadata gave; callers parse them if they need
     * numbers.
     */
    public static class WidthHeight {
        private String width;
        private String height;

        public WidthHeight(String width, String height) {
            this.width = null;
            this.height = null;
            this.width = width;
            this.height = height;
        }

        public String getWidth() {
            return this.width;
        }

        public String getHeight() {
            return this.height;
        }

        /**
         * Example output: WidthHeight{width='1920', height='1080'}.
         */
        @Override
        public String toString() {
            return "WidthHeight{width='" + this.width + '\'' + ", height='" + this.height + '\'' + '}';
        }
    }

    /** The MIME type for the extension of url's file name, or null. */
    public static String getMimeType(String url) {
        // FileUtils extracts the extension, and getMimeFromExtension then applies the m3u8 mapping
        // before MimeTypeMap.
        return getMimeFromExtension(FileUtils.getFileExtension(url));
    }
}
