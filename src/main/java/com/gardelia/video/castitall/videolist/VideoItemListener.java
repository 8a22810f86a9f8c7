/*
 * Callbacks through which a video list item hands a chosen video and source back to its host to
 * play, cast (optionally with a transition image) or share.
 */
package com.gardelia.video.castitall.videolist;

import android.widget.ImageView;

import com.mopub.nativeads.MoPubRecyclerAdapter;

public interface VideoItemListener {
    MoPubRecyclerAdapter getAdapter();

    void onPlay(WebVideo currentVideo, WebVideo.OtherSource openSource);

    void onCast(WebVideo currentVideo, String singleUrl);

    void onCastWithImage(WebVideo currentVideo, String singleUrl, ImageView transitionView);

    void onShare(WebVideo currentVideo, String singleUrl);
}
