// Stand-in for the Connect SDK (com.connectsdk), not served by any registry: an image URL (thumb or poster) attached to a MediaInfo.
package com.connectsdk.core;

public class ImageInfo {
    public enum ImageType {
        Thumb, Video_Poster
    }

    private String url;
    private ImageType type;

    public ImageInfo(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setType(ImageType type) {
        this.type = type;
    }
}
