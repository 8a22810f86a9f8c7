// Stand-in for the Connect SDK (com.connectsdk), not served by any registry: plain data of a media item to cast (URL, MIME type, kind, title, images, subtitle, request headers).
package com.connectsdk.core;

import com.connectsdk.service.capability.MediaPlayer;

import java.util.List;
import java.util.Locale;

import unnamed.HlsPlaylistParser;

/**
 * Holds the fields of one item to cast, set through the constructors and setters and read back
 * unchanged. The nested MediaType picks a type in one of two ways. It can match a name
 * case-insensitively, giving UNKNOWN for null or an unknown name. It can also go by the MIME
 * type's top-level type, then by the file extension after any query is cut off, with VIDEO as the
 * default: "clip.MP3?x=1" gives AUDIO. It then maps IMAGE, AUDIO and everything else to the
 * matching MediaPlayer capability.
 */
public class MediaInfo {
    public enum MediaType {
        VIDEO, AUDIO, IMAGE, UNKNOWN;

        public static MediaType getTypeFromString(String type) {
            if (type != null) {
                for (MediaType value : values()) {
                    if (value.name().equalsIgnoreCase(type)) {
                        return value;
                    }
                }
            }
            return UNKNOWN;
        }

        /** By the MIME type's top-level type, else by the file name's extension; anything else is VIDEO. */
        public static MediaType getTypeFromMimeTypeOrFilename(String mimeType, String filename) {
            String mime = mimeType == null ? "" : mimeType.toLowerCase(Locale.US);
            if (mime.startsWith("image/")) {
                return IMAGE;
            } else if (mime.startsWith("audio/")) {
                return AUDIO;
            } else if (mime.startsWith("video/")) {
                return VIDEO;
            }
            String name = filename == null ? "" : filename.toLowerCase(Locale.US);
            int query = name.indexOf('?');
            if (query >= 0) {
                name = name.substring(0, query);
            }
            String extension = name.substring(name.lastIndexOf('.') + 1);
            switch (extension) {
                case "jpg": case "jpeg": case "png": case "gif": case "bmp": case "webp": case "heic":
                    return IMAGE;
                case "mp3": case "m4a": case "aac": case "wav": case "ogg": case "oga": case "flac": case "wma": case "opus":
                    return AUDIO;
                default:
                    return VIDEO;
            }
        }

        /** The MediaPlayer capability a device needs to play this item. */
        public static String convertTypeToCapability(MediaInfo mediaInfo) {
            switch (mediaInfo.getType()) {
                case IMAGE:
                    return MediaPlayer.Display_Image;
                case AUDIO:
                    return MediaPlayer.Play_Audio;
                default:
                    return MediaPlayer.Play_Video;
            }
        }
    }

    private String url;
    private String mimeType;
    private MediaType type;
    private String title;
    private String description;
    private List<ImageInfo> images;
    private SubtitleInfo subtitleInfo;
    private HlsPlaylistParser.HlsAnalysis hlsAnalysis;
    private boolean corsOn;
    private String corsIP;
    private String userAgent;
    private String referrer;
    private String originHeader;
    private String originalImageURL;

    public MediaInfo(String url, String mimeType, MediaType type, String title, String description) {
        this(url, mimeType, type, title, description, null);
    }

    public MediaInfo(String url, String mimeType, MediaType type, String title, String description, List<ImageInfo> images) {
        this.url = url;
        this.mimeType = mimeType;
        this.type = type;
        this.title = title;
        this.description = description;
        this.images = images;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public MediaType getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<ImageInfo> getImages() {
        return images;
    }

    public void setImages(List<ImageInfo> images) {
        this.images = images;
    }

    public SubtitleInfo getSubtitleInfo() {
        return subtitleInfo;
    }

    public void setSubtitleInfo(SubtitleInfo subtitleInfo) {
        this.subtitleInfo = subtitleInfo;
    }

    public HlsPlaylistParser.HlsAnalysis getHlsAnalysis() {
        return hlsAnalysis;
    }

    public void setHlsAnalysis(HlsPlaylistParser.HlsAnalysis hlsAnalysis) {
        this.hlsAnalysis = hlsAnalysis;
    }

    public boolean isCorsOn() {
        return corsOn;
    }

    public String getCorsIP() {
        return corsIP;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public String getReferrer() {
        return referrer;
    }

    public void setReferrer(String referrer) {
        this.referrer = referrer;
    }

    public String getOriginHeader() {
        return originHeader;
    }

    public void setOriginHeader(String originHeader) {
        this.originHeader = originHeader;
    }

    public String getOriginalImageURL() {
        return originalImageURL;
    }

    public void setOriginalImageURL(String originalImageURL) {
        this.originalImageURL = originalImageURL;
    }
}
