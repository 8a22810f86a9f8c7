/*
 * Builds a Playlist tree from a parsed W3U playlist by acting as its element visitor.
 * buildPlaylist dispatches each top-level element; a group pushes a new ChannelGroup on a stack
 * and exitGroup pops it. A station becomes a channel in the group on top of the stack, or in the
 * root playlist when the stack is empty. Nesting relies on elements calling visitGroup and
 * exitGroup in matched pairs, and calling buildPlaylist again on the same instance adds to the
 * same root.
 */
package com.garvelin.utils.iptv.m3uparser.w3u;

import java.util.LinkedList;
import java.util.List;

import unnamed.ChannelContainer;
import unnamed.Channel;
import unnamed.ChannelGroup;
import unnamed.ChannelParent;
import unnamed.Playlist;
import unnamed.ResolvedUrl;

class PlaylistBuilder implements W3UElementVisitor {

    final Playlist root;
    /**
     * The head of the list is the innermost open group, since push and getFirst both work on the
     * front.
     */
    final LinkedList<ChannelGroup> groupStack = new LinkedList<>();

    public PlaylistBuilder(String playlistName) {
        root = new Playlist(playlistName);
    }

    /**
     * A station image, when present, is added to the channel as an extra ResolvedUrl built with
     * the root playlist's base url.
     */
    private Channel buildChannel(W3UStation station, ChannelParent parent) {
        Channel channel = new Channel(station.getName(), station.getUrl(), parent);
        if (station.getImage() != null) {
            channel.addUrl(new ResolvedUrl(root.getBaseUrl(), station.getImage()));
        }
        return channel;
    }

    /**
     * A null playlist gives an empty root, and null elements are skipped.
     */
    public Playlist buildPlaylist(W3UPlaylist w3UPlaylist) {
        if (w3UPlaylist != null) {
            List<W3UElement> children = w3UPlaylist.getElements();
            for (W3UElement w3UElement : children) {
                if (w3UElement != null) {
                    w3UElement.accept(this);
                }
            }
        }
        return root;
    }

    private void log(String message) {
    }

    @Override
    public void visitGroup(W3UGroup group) {
        ChannelGroup current;
        // An empty stack means the group is top-level and hangs directly off the root.
        if (groupStack.isEmpty()) {
            current = root.addGroup(group.getName());
        } else {
            current = groupStack.getFirst().addGroup(group.getName());
        }

        groupStack.push(current);
        log("--- Enter group: " + current);
    }

    @Override
    public void exitGroup() {
        // An exitGroup without a matching open group is ignored instead of throwing.
        if (!groupStack.isEmpty()) {
            ChannelGroup left = groupStack.pop();
            log("--- Exit group: " + left);
        }
    }

    @Override
    public void visitStation(W3UStation station) {

        // The same object serves as the channel's parent and as the container it is added to.
        ChannelContainer container = root;
        ChannelParent parent = root;
        if (!groupStack.isEmpty()) {
            container = groupStack.getFirst();
            parent = groupStack.getFirst();
        }

        Channel channel = buildChannel(station, parent);

        container.addChannel(channel);
        log(String.format("Channel added to Container <%s>: %s", container.getName(), channel));

    }
}
