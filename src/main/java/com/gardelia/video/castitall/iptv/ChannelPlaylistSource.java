package com.gardelia.video.castitall.iptv;

import com.gardelia.video.castitall.videolist.WebVideo;

import java.util.List;

import kotlin.coroutines.Continuation;
import unnamed.Channel;
import unnamed.ChannelType;
import unnamed.TreeNode;

/**
 * The playlist of a channel: the channels before and after it in the list it was picked from.
 * Groups and channels that are not cast (web pages, nested lists) are skipped.
 */
class ChannelPlaylistSource implements WebVideo.Playlist {
    private final List<TreeNode> items;
    private final int position;
    private final String sourceName;

    ChannelPlaylistSource(List<TreeNode> items, int position, String sourceName) {
        this.items = items;
        this.position = position;
        this.sourceName = sourceName;
    }

    /**
     * The index of the nearest castable channel in the given direction (1 or -1), or -1.
     */
    private int findChannel(int direction) {
        for (int i = position + direction; i >= 0 && i < items.size(); i += direction) {
            TreeNode item = items.get(i);
            if (item instanceof Channel) {
                ChannelType type = ((Channel) item).getParser().getType();
                if (type != ChannelType.HTML && type != ChannelType.PLAYLIST_RSS) {
                    return i;
                }
            }
        }
        return -1;
    }

    private WebVideo videoAt(int index) {
        return index < 0 ? null : ChannelAdapter.createVideoItem((Channel) items.get(index), index, sourceName, items);
    }

    @Override
    public Object getPreviousVideo(Continuation<? super WebVideo> continuation) {
        return videoAt(findChannel(-1));
    }

    @Override
    public Object getNextVideo(boolean autoPlay, Continuation<? super WebVideo> continuation) {
        WebVideo video = videoAt(findChannel(1));
        if (video != null) {
            video.setAutoPlay(autoPlay);
        }
        return video;
    }

    @Override
    public Object hasPrevious(Continuation<? super Boolean> continuation) {
        return findChannel(-1) >= 0;
    }

    @Override
    public Object hasNext(Continuation<? super Boolean> continuation) {
        return findChannel(1) >= 0;
    }
}
