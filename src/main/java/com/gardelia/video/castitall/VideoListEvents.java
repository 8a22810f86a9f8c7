package com.gardelia.video.castitall;

/**
 * Point reached each time a page's video list message has been turned into videos. Nothing in
 * the app listens to it, so it does nothing.
 */
public class VideoListEvents {

    public static void onVideoListProcessed() {
    }
}
