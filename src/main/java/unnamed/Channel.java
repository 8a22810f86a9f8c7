/*
 * A leaf entry in the channel tree, holding a name, url, optional logo and any groups it belongs
 * to. equals and hashCode use name, url and getLoader(); ordering uses getLoader() alone.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

public class Channel extends UrlListSource implements Comparable<Channel> {
    private String url;
    private String name;
    private String logoUrl;
    /**
     * Stays null until the first addGroup call; getGroups treats null as no groups.
     */
    private LinkedHashSet<ChannelGroup> groups; // insertion-ordered

    /**
     * Gives a channel with no logo and no location, and a StreamSource built with 0.
     */
    public Channel(String name, String url, ChannelParent sibling){
        this(name, url, sibling, null, null, new StreamSource(0));
    }

    public Channel(String name, String url, ChannelParent sibling,
                   String logoUrl, ChannelLocation location, StreamSource logoAsUrlString) {
        super(sibling, location, logoAsUrlString);
        this.name = name;
        this.url = url;
        this.logoUrl = logoUrl;
    }

    public void addGroup(ChannelGroup group) {
        // Allocated lazily; adding a group already present leaves the set unchanged.
        if (groups == null) {
            groups = new LinkedHashSet<>(1); // insertion-ordered
        }
        groups.add(group);
    }

    @Override
    public int compareTo(Channel another) {
        // Ordering depends only on getLoader(); name and url play no part.
        return this.getLoader().compareTo(another.getLoader());
    }

    @Override
    public List<TreeNode> getChildren() {
        return Collections.emptyList();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Channel)) {
            return false;
        }

        Channel another = (Channel) o;

        // name and url must be non-null, or equals throws NullPointerException.
        return this.name.equals(another.name)
                && this.url.equals(another.url)
                && this.getLoader().equals(another.getLoader());
    }

    public List<ChannelGroup> getGroups() {
        // Returns a snapshot: later addGroup calls are not reflected, and callers cannot modify
        // it.
        return Collections.unmodifiableList(
                groups != null ? new ArrayList<>(groups) : Collections.emptyList()
        );
    }

    @Override
    public String getName() {
        return name;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    @Override
    public int hashCode() {
        // Combines the same three fields as equals, so equal channels get equal hashes.
        int result = name.hashCode();

        result = 31 * result + url.hashCode();
        result = 31 * result + this.getLoader().hashCode();

        return result;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return "Channel{" +
                "name='" + getName() + '\'' +
                ", url='" + getUrl() + '\'' +
                ", logoAsUrlString=" + getLabel() +
                ", state=" + getState() +
                ", groups=" + getGroups() +
                ", location=" + getLoader() +
                '}';
    }
}
