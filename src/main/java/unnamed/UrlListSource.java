/*
 * Tree node that holds a loader, a parser, a state and a lazily created list of resolved URLs, and
 * labels itself with one of those URLs.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

abstract class UrlListSource implements TreeNode {
    private static final SourceState DEFAULT_STATE = SourceState.UNKNOWN;
    private final StreamSource parser;
    private final SourceLoader loader;
    private List<ResolvedUrl> urls;
    private SourceState state = DEFAULT_STATE;
    protected UrlListSource(ChannelParent channel, SourceLoader loader, StreamSource parser) {
        this.loader = loader;
        this.parser = parser;
    }

    public void setState(final SourceState state) {
        // Null falls back to UNKNOWN, so getState never returns null.
        this.state = state == null ? DEFAULT_STATE : state;
    }

    public void addUrl(ResolvedUrl url) {
        // The list is created on first add; until then getLabel returns null.
        if (urls == null) {
            urls = new ArrayList<>(1);
        }
        urls.add(url);
    }

    // Returns the longest resolved URL.
    @Override
    public String getLabel() {
        if (urls == null || urls.isEmpty()) {
            return null;
        }
        if (urls.size() == 1) {
            return urls.get(0).resolve();
        }
        Iterator<ResolvedUrl> urlIterator = urls.iterator();
        String biggestUrl = urlIterator.next().resolve();
        while (urlIterator.hasNext()) {
            String nextUrl = urlIterator.next().resolve();
            // The comparison is strict, so of equally long URLs the earliest one wins; for a/b and
            // a/bc the label is a/bc.
            if (nextUrl.length() > biggestUrl.length()) {
                biggestUrl = nextUrl;
            }
        }
        return biggestUrl;
    }

    public final SourceLoader getLoader() {
        return loader;
    }

    public final StreamSource getParser() {
        return parser;
    }

    public SourceState getState() {
        return state;
    }
}
