/*
 * Adds the stored row's id and its added and updated timestamps to a QueueItem, and passes the
 * shared values to the superclass constructor.
 */
package com.gardelia.video.castitall.db;

public class DbQueueItem extends QueueItem {

    /**
     * The -1 initializers are overwritten by the constructor, so getId and getUpdated return
     * whatever the caller supplied.
     */
    private long id = -1;
    private long updated = -1;
    private final long added;

    public DbQueueItem(String name, long position, String address, String mimeType, String poster, String unusedText, String userAgent, long added, long id, long updated, CastDatabase.VideoSize sourceType, String webPageAddress, boolean unusedFlag, String referrer, String pageTitle, String originHeader, boolean secureURI) {
        super(name, position, address, mimeType, poster, unusedText, userAgent, sourceType, webPageAddress, referrer, pageTitle, originHeader, secureURI);
        this.id = id;
        this.added = added;
        this.updated = updated;
    }

    public long getUpdated() {
        return updated;
    }

    public long getAdded() {
        return added;
    }

    public long getId() {
        return id;
    }
}
