package com.gardelia.video.castitall.mostvisited;

/**
 * Value holder for one most-visited entry. Its fields never change after construction.
 */
public class MostVisitedItem {

    private final int count;
    private final long id;
    private final String url;
    private final String title;

    public MostVisitedItem(long id, String url, String title,
                           int count, long added, long updated) {
        super();
        this.url = url;
        this.title = title;
        this.count = count;
        this.id = id;

    }

    /**
     * Creates an item for the given url and title with default values.
     *
     * @param url The url that was opened
     */
    public MostVisitedItem(String url, String title) {
        // Items built this way return -1 from both getCount and getId.
        this(-1, url, title, -1, System.currentTimeMillis(), System.currentTimeMillis());
    }

    /**
     * @return the count
     */
    public int getCount() {
        return count;
    }

    /**
     * @return the id
     */
    public long getId() {
        return id;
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
