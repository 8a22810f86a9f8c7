/*
 * An immutable record for one history row: its database id, URL, title and visit time in epoch
 * milliseconds.
 */
package com.gardelia.video.castitall.history;

public class HistoryItem {
    private final String url;
    private final String title;
    private final long time;
    private final long id;

    public HistoryItem(long id, String url, String title, long time) {
        this.url = url;
        this.title = title;
        this.time = time;
        this.id = id;
    }


    /**
     * Uses id -1 and the current time, which suits an item that has no database row yet.
     */
    public HistoryItem(String url, String title) {
        this(-1, url, title, System.currentTimeMillis());
    }


    public long getTime() {
        return time;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
