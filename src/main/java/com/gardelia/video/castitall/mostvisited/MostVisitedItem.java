package com.gardelia.video.castitall.mostvisited;

/**
 * Value holder for one most-visited entry. Its fields never change after construction.
 */
public class MostVisitedItem {

    private final int id;
    private final long timestamp;
    private final String url;
    private final String title;

    public MostVisitedItem(long timestamp, String url, String title,
                           int id, long timestamp2, long lastTimestamp) {
        super();
        this.url = url;
        this.title = title;
        this.id = id;
        this.timestamp = timestamp;

    }

    /**
     * Creates an item for the given url and title with default values.
     *
     * @param url The url that was opened
     */
    public MostVisitedItem(String url, String title) {
        // Items built this way return -1 from both getId and getTimestamp.
        this(-1, url, title, -1, System.currentTimeMillis(), System.currentTimeMillis());
    }

    /**
     * @return the id
     */
    public int getId() {
        return id;
    }

    /**
     * @return the timestamp
     */
    public long getTimestamp() {
        return timestamp;
    }

    public String getTitle() {
        return title;
    }

    /**
     * @return the url
     */
    public String getUrl() {
        return url;
    }
}
