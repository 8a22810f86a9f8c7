package unnamed;

/**
 * An address visited in this run of the browser, with the time it was visited in epoch
 * milliseconds. Entries are equal when their addresses are.
 */
public class HistoryEntry {
    private final String url;
    private final long timestamp;

    public HistoryEntry(String url, long timestamp) {
        this.url = url;
        this.timestamp = timestamp;
    }

    public String getUrl() {
        return url;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        HistoryEntry that = (HistoryEntry) o;
        return url != null ? url.equals(that.url) : that.url == null;
    }

    @Override
    public int hashCode() {
        return url != null ? url.hashCode() : 0;
    }
}
