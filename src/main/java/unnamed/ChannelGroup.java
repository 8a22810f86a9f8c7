package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * A named group of channels and nested groups, in the order they were added.
 */
public class ChannelGroup implements TreeNode, ChannelContainer, ChannelParent {
    private final String name;
    private final List<TreeNode> children = new ArrayList<>();

    public ChannelGroup(String name) {
        this.name = name;
    }

    /**
     * Adds a new nested group and returns it.
     */
    public ChannelGroup addGroup(String name) {
        ChannelGroup group = new ChannelGroup(name);
        children.add(group);
        return group;
    }

    @Override
    public void addChannel(Channel channel) {
        channel.addGroup(this);
        children.add(channel);
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Groups have no image.
     */
    @Override
    public String getLabel() {
        return null;
    }

    @Override
    public List<TreeNode> getChildren() {
        return children;
    }

    @Override
    public String toString() {
        return "ChannelGroup{name='" + name + "', children=" + children.size() + "}";
    }
}
