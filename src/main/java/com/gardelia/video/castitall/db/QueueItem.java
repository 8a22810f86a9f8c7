/*
 * Holds one video entry: title, stream address, MIME type, poster, request headers (user agent,
 * referrer, origin), source page, source type, a secure-URI flag and a position. All values come
 * from the constructor and are read only through getters. No method here changes them afterwards,
 * though only webPageAddress and secureURI are declared final.
 */
package com.gardelia.video.castitall.db;

public class QueueItem {

    private String title = null;
    private long position;
    private String address = null;
    private String mimeType = null;
    private String poster = null;
    private String userAgent = null;
    private CastDatabase.VideoSize sourceType;
    private final String webPageAddress;
    private String referrer = null;
    private String originHeader = null;
    private String pageTitle = null;
    private final boolean secureURI;

    // unusedText is accepted but not stored
    public QueueItem(String name, long position, String address, String mimeType, String poster, String unusedText, String userAgent, CastDatabase.VideoSize sourceType, String webPageAddress, String referrer, String pageTitle, String originHeader, boolean secureURI) {
        // The name argument becomes the title. pageTitle is stored separately as its own argument.
        this.title = name;
        this.position = position;
        this.address = address;
        this.mimeType = mimeType;
        this.poster = poster;
        this.userAgent = userAgent;
        this.sourceType = sourceType;
        this.webPageAddress = webPageAddress;
        this.referrer = referrer;
        this.pageTitle = pageTitle;
        this.originHeader = originHeader;
        this.secureURI = secureURI;
    }

    public String getAddress() {
        return address;
    }

    public long getPosition() {
        return position;
    }

    public String getPoster() {
        return poster;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public String getOriginHeader() {
        return originHeader;
    }

    public String getPageTitle() {
        return pageTitle;
    }

    public CastDatabase.VideoSize getSourceType() {
        return sourceType;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getTitle() {
        return title;
    }

    public String getReferrer() {
        return referrer;
    }

    public String getWebPageAddress() {
        return webPageAddress;
    }

    public boolean getSecureURI() {
        return secureURI;
    }

    @Override
    public String toString() {
        // Prints only the page address, title and stream address, so two items that differ only in
        // headers, type or position look the same in logs.
        return "QueueItem{" +
                "webPageAddress='" + webPageAddress + '\'' +
                ", title='" + title + '\'' +
                ", address='" + address + '\'' +
                '}';
    }
}
