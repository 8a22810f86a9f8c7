/*
 * Callbacks the recent videos list fires to rename, open the web page and remove, on top of the
 * shared video menu callbacks.
 */
package com.gardelia.video.castitall.recentvideos;

import com.gardelia.video.castitall.db.QueueItem;
import com.gardelia.video.castitall.videolist.VideoItemMenuListener;

public interface RecentVideosListener extends VideoItemMenuListener {
    void renameVideo(QueueItem queueItem, int i);

    void openWebPage(String str);

    void removeVideo(QueueItem queueItem, int i);
}
