/*
 * Adds download and add-to-queue callbacks, each taking a group and a source URL.
 */
package com.gardelia.video.castitall.videolist;

public interface VideoItemMenuListener extends VideoItemListener {
    void onDownload(WebVideo group, String path);

    void onAddToQueue(WebVideo group, String path);
}
