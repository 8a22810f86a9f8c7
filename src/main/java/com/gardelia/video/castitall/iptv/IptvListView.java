/*
 * Callbacks a view implements, on top of VideoItemListener, to show IPTV tree items, follow the
 * navigation path and react to a selected channel.
 */
package com.gardelia.video.castitall.iptv;

import com.gardelia.video.castitall.videolist.VideoItemListener;

import java.util.List;
import java.util.Stack;

import unnamed.Channel;
import unnamed.TreeNode;

public interface IptvListView extends VideoItemListener {

    void showItems(List<TreeNode> items, boolean clearFirst);

    void onPathChanged(Channel current, Stack<List<TreeNode>> path);

    void onItemSelected(Channel selectedItem);

}
