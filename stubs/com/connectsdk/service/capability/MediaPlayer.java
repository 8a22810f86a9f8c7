// Stand-in for the Connect SDK (com.connectsdk), not served by any registry: capability of a service that plays media and shows images on a TV.
package com.connectsdk.service.capability;

import com.connectsdk.core.MediaInfo;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceSubscription;
import com.connectsdk.service.sessions.LaunchSession;

public interface MediaPlayer extends CapabilityMethods {
    String Display_Image = "MediaPlayer.Display.Image";
    String Play_Video = "MediaPlayer.Play.Video";
    String Play_Audio = "MediaPlayer.Play.Audio";
    String Subtitle_WebVTT = "MediaPlayer.Subtitle.WebVTT";

    String[] Capabilities = {Display_Image, Play_Video, Play_Audio, "MediaPlayer.Close",
            "MediaPlayer.MediaInfo.Get", "MediaPlayer.MediaInfo.Subscribe"};

    MediaPlayer getMediaPlayer();

    CapabilityPriorityLevel getMediaPlayerCapabilityLevel();

    void getMediaInfo(MediaInfoListener listener);

    ServiceSubscription<MediaInfoListener> subscribeMediaInfo(MediaInfoListener listener);

    void displayImage(MediaInfo mediaInfo, LaunchListener listener);

    void displayImage(String url, String mimeType, String title, String description, String iconSrc, LaunchListener listener);

    void playMedia(MediaInfo mediaInfo, boolean shouldLoop, LaunchListener listener);

    void playMedia(MediaInfo mediaInfo, long startPosition, long endPosition, boolean shouldLoop, LaunchListener listener);

    void playMedia(String url, String mimeType, MediaInfo.MediaType mediaType, String title, String description, String iconSrc, boolean shouldLoop, LaunchListener listener);

    void closeMedia(LaunchSession launchSession, ResponseListener<Object> listener);

    void setSubtitleOnTheFly(String url);

    void removeSubtitlesOnTheFly();

    void setStyleOnSubtitles(int backgroundColor, int textColor, float textSize, boolean bold, int italic, int textFontFamilyID, int textEdge, int textEdgeColor);

    void setPlaybackRate(double rate, ResponseListener<Object> listener);

    void rotateImage(int orientation);

    void zoom(float scale);

    boolean canZoomVideo();

    boolean canRotateVideo();

    boolean canSetSubtitlesOnTheFly();

    boolean isSubtitleStyleSupported();

    boolean isSubtitleTextEdgeColorSupported();

    boolean canChangePlayRate();

    boolean canZoomImage();

    boolean canRotateImage();

    ServiceSubscription<MessageReceivedListener> subscribeMessageReceived(MessageReceivedListener listener);

    void sendMessage(String message, ResponseListener<Object> listener);

    interface LaunchListener extends ResponseListener<MediaLaunchObject> {
    }

    interface MediaInfoListener extends ResponseListener<MediaInfo> {
    }

    interface MessageReceivedListener extends ResponseListener<String> {
    }

    class MediaLaunchObject {
        public LaunchSession launchSession;
        public MediaControl mediaControl;

        public MediaLaunchObject(LaunchSession launchSession, MediaControl mediaControl) {
            this.launchSession = launchSession;
            this.mediaControl = mediaControl;
        }
    }
}
