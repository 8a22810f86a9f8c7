package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * A parsed IPTV list: its top-level groups and channels, in the order they were added. The name is
 * the list's address, or null for a local file.
 */
public class Playlist implements ChannelContainer, ChannelParent {
    private final String name;
    private final List<TreeNode> channels = new ArrayList<>();

    public Playlist(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * The address that relative paths in the list are resolved against: the name up to and
     * including its last "/", e.g. "http://host/lists/" for "http://host/lists/tv.m3u". Null when
     * the name has no "/".
     */
    public String getBaseUrl() {
        if (name == null || name.lastIndexOf('/') < 0) {
            return null;
        }
        return name.substring(0, name.lastIndexOf('/') + 1);
    }

    /**
     * Adds a new top-level group and returns it.
     */
    public ChannelGroup addGroup(String name) {
        ChannelGroup group = new ChannelGroup(name);
        channels.add(group);
        return group;
    }

    /**
     * The top-level group with this name, added first if there is none.
     */
    public ChannelGroup getGroup(String name) {
        for (TreeNode node : channels) {
            if (node instanceof ChannelGroup && node.getName().equals(name)) {
                return (ChannelGroup) node;
            }
        }
        return addGroup(name);
    }

    @Override
    public void addChannel(Channel channel) {
        channels.add(channel);
    }

    public List<TreeNode> getChannels() {
        return channels;
    }
}
